/*
 * Holds a tech section's int ID and its name from JSON; itemId has only a getter, so it is fixed
 * once Gson has filled it.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 技术栏目
 */
public class TechItem implements Serializable {

	private static final long serialVersionUID = 918751396487278948L;

	@SerializedName("itemId")
	private int itemId;
	@SerializedName("itemName")
	private String itemName;

	public int getItemId() {
		return itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

}
