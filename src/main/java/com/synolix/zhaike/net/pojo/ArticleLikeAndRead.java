/*
 * Holds an article's int ID with its read and like counts, filled by Gson from the keys named in
 * each @SerializedName and passed between components as a Serializable value.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文章的阅读数和点赞数
 */
public class ArticleLikeAndRead implements Serializable {

	/**
	 * A fixed stream version keeps serialized instances readable as long as the field set does not
	 * change.
	 */
	private static final long serialVersionUID = -4579274066462506421L;

	@SerializedName("articleId")
	private int articleId;
	@SerializedName("readCount")
	private int readCount;
	@SerializedName("likeCount")
	private int likeCount;

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

}
