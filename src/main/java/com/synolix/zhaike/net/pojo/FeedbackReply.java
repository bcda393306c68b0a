/*
 * Holds one piece of user feedback, its time as a millisecond string, and the list of Reply
 * objects answering it, all filled by Gson.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的一条反馈及其回复
 */
public class FeedbackReply implements Serializable {

	private static final long serialVersionUID = 4114262489268990225L;

	// 反馈内容
	@SerializedName("comments")
	private String comments;
	// 时间(毫秒)
	@SerializedName("addedDate")
	private String addedDate;
	// 回复
	@SerializedName("replies")
	private List<Reply> replies;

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

	/**
	 * Getter only; the list is whatever Gson parsed and is null when the JSON has no replies key.
	 */
	public List<Reply> getReplies() {
		return replies;
	}
}
