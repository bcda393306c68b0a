/*
 * ORMLite table whose only column is the generated id, so each created row just receives its own
 * key.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 标签列表中已读文章ID
 */
@DatabaseTable
public class TagArticleIdDao {

	@DatabaseField(generatedId = true)
	private int id;

	public TagArticleIdDao() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
