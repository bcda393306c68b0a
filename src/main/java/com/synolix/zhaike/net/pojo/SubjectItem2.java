/*
 * Wraps the JSON items array into a list of techSubItem entries, the grouped tech subscription
 * choices, read and replaced through its accessors.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 技术订阅项的分组列表
 */
public class SubjectItem2 implements Serializable {

	private static final long serialVersionUID = -3592290401826051463L;

	@SerializedName("items")
	private List<techSubItem> items;

	public List<techSubItem> getItems() {
		return items;
	}

	public void setItems(List<techSubItem> items) {
		this.items = items;
	}

}
