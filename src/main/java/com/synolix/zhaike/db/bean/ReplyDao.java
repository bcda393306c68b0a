/*
 * ORMLite table of reply messages that stores only a generated id and a read flag.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 回复消息
 */
@DatabaseTable
public class ReplyDao {

	@DatabaseField(generatedId = true)
	private int id;
	// 是否已读
	@DatabaseField
	private boolean read;

	public ReplyDao() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * False on a new row until it is set to true.
	 */
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

}
