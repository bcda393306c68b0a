/*
 * Represents one entry in the feedback conversation view; the class is used locally, though its
 * fields still carry @SerializedName keys. Content, a millisecond time string, an avatar source
 * and a type are all kept as strings. Because type is a string, the "1" reply marker must be
 * compared as text with equals.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 反馈界面的一条消息（本地使用）
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 4343396167676371333L;

	// 内容
	@SerializedName("comment")
	private String comment;
	// 时间(毫秒)
	@SerializedName("addedDate")
	private String addedDate;
	// 头像
	@SerializedName("headImgSrc")
	private String headImgSrc;
	// "1"为摘客回复
	@SerializedName("type")
	private String type;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAddedDate() {
		return addedDate;
	}

	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}

	public String getHeadImgSrc() {
		return headImgSrc;
	}

	public void setHeadImgSrc(String headImgSrc) {
		this.headImgSrc = headImgSrc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
