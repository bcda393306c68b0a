/*
 * ORMLite table that holds, for each column's relationId, its name, its type and the time it was
 * last refreshed.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 栏目的刷新时间
 */
@DatabaseTable
public class InfoCategoryDao {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * The same kind of key as relationId in ArticleDao and TechArticleDao.
	 */
	@DatabaseField
	private int relationId;
	@DatabaseField
	private String itemName;
	@DatabaseField
	private String itemType;
	// 上次刷新时间(毫秒)
	@DatabaseField
	private long createTime;

	public InfoCategoryDao() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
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

	/**
	 * Milliseconds as a long: if the current time minus this value is 60000, one minute has passed
	 * since the last refresh. A new row holds 0.
	 */
	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

}
