/*
 * Describes one subscribable item with an int ID, a name and a subscribe flag parsed by Gson; the
 * setter allows the flag to change locally after the user subscribes or unsubscribes.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 可订阅项
 */
public class SubscibeItem implements Serializable {

	private static final long serialVersionUID = -4166168479892443469L;

	@SerializedName("itemId")
	private int itemId;
	@SerializedName("itemName")
	private String itemName;
	// 是否已订阅
	@SerializedName("subscribe")
	private boolean subscribe;

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public boolean isSubscribe() {
		return subscribe;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}

}
