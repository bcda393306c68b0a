/*
 * ORMLite table of subscribed columns, each row an itemId and an itemName under a generated key.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已订阅的栏目，按顺序保存
 */
@DatabaseTable
public class SubscibeDao {

	/**
	 * There is no position column, so this generated id is the only field that can carry the saved
	 * order.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int itemId;
	@DatabaseField
	private String itemName;

	public SubscibeDao() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

}
