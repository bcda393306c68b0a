/*
 * Holds one answer to a feedback entry: its text from comments and its time from addedDate, a
 * millisecond string that must be parsed before formatting.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 反馈的回复
 */
public class Reply implements Serializable {

	private static final long serialVersionUID = 3764459937482883778L;

	// 回复内容
	@SerializedName("comments")
	private String comments;
	// 时间(毫秒)
	@SerializedName("addedDate")
	private String addedDate;

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getAddedDate() {
		return addedDate;
	}

	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}

}
