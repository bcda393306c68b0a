/*
 * Represents one tab the user has subscribed to, as parsed by Gson. itemType selects between the
 * recommendation and category kinds noted on the field, and relationId is a separate key kept for
 * local caching.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户订阅的栏目（标签页）
 */
public class CategoryItem implements Serializable {

	private static final long serialVersionUID = 3802187597443490487L;

	// 栏目ID
	@SerializedName("itemId")
	private int itemId;
	// 栏目名
	@SerializedName("itemName")
	private String itemName;
	// recommendation / category
	@SerializedName("itemType")
	private String itemType;
	// 本地缓存用的关联ID
	@SerializedName("relationId")
	private int relationId;

	/**
	 * itemId and relationId are distinct ints, so lookups against cached rows must use relationId,
	 * not itemId.
	 */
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

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}

}
