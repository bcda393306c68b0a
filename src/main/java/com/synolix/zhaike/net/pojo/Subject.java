/*
 * Pairs the full list of SubjectItem groups from "allSubjects" with the subscribed item ids from
 * "subscribeItemIds", which arrive as a single string rather than a list; any splitting is left to
 * the caller.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Subject implements Serializable {
	private static final long serialVersionUID = 2792026959346617983L;

	@SerializedName("allSubjects")
	private List<SubjectItem> allSubjects;
	@SerializedName("subscribeItemIds")
	private String subscribeItemIds;

	public List<SubjectItem> getAllSubjects() {
		return allSubjects;
	}

	public void setAllSubjects(List<SubjectItem> allSubjects) {
		this.allSubjects = allSubjects;
	}

	public String getSubscribeItemIds() {
		return subscribeItemIds;
	}

	public void setSubscribeItemIds(String subscribeItemIds) {
		this.subscribeItemIds = subscribeItemIds;
	}

}
