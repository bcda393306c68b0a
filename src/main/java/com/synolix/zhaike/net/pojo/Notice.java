/*
 * Carries two NoticeItem lists read by Gson, one from the "comment" key and one from "like"; each
 * stays null when its key is missing.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Notice implements Serializable {
	private static final long serialVersionUID = -3436830127479342093L;

	@SerializedName("comment")
	private List<NoticeItem> comment;
	@SerializedName("like")
	private List<NoticeItem> like;

	public List<NoticeItem> getComment() {
		return comment;
	}

	public void setComment(List<NoticeItem> comment) {
		this.comment = comment;
	}

	public List<NoticeItem> getLike() {
		return like;
	}

	public void setLike(List<NoticeItem> like) {
		this.like = like;
	}

}
