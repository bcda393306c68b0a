/*
 * Describes one subject group: its id and name from JSON and the SubscibeItem entries under
 * "items", plus an isAdd flag that callers toggle.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubjectItem implements Serializable {

	private static final long serialVersionUID = -399252605996327880L;
	@SerializedName("subjectId")
	private int subjectId;
	@SerializedName("subjectName")
	private String subjectName;
	@SerializedName("items")
	private List<SubscibeItem> items;
	private boolean isAdd = true;

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public List<SubscibeItem> getItems() {
		return items;
	}

	public void setItems(List<SubscibeItem> items) {
		this.items = items;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

}
