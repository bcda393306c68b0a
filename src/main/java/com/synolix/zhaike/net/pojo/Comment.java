/*
 * Models one comment on an article, parsed by Gson, including a nested parentComment of the same
 * type for the comment it answers. Replies therefore form a chain that ends where parentComment is
 * null. userName and comment arrive URL-encoded twice and need two rounds of decoding before
 * display. isLike is an int flag where 1 means the current user has liked it, and replyCount is a
 * string rather than an int.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 4354864187948047095L;

	// 评论ID
	@SerializedName("commentId")
	private int commentId;
	// 文章ID
	@SerializedName("articleId")
	private int articleId;
	// 用户名（两次URL编码）
	@SerializedName("userName")
	private String userName;
	// 头像
	@SerializedName("avatar")
	private String avatar;
	// 评论内容（两次URL编码）
	@SerializedName("comment")
	private String comment;
	// 时间(毫秒)
	@SerializedName("createTime")
	private String createTime;
	// 点赞数
	@SerializedName("likeCount")
	private int likeCount;
	// 当前用户是否已赞，1为已赞
	@SerializedName("isLike")
	private int isLike;
	// 回复数
	@SerializedName("replyCount")
	private String replyCount;
	// 被回复的评论
	@SerializedName("parentComment")
	private Comment parentComment;

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public String getReplyCount() {
		return replyCount;
	}

	/**
	 * Has no setter, so the parent comes only from parsing; replyCount is read-only in the same
	 * way.
	 */
	public Comment getParentComment() {
		return parentComment;
	}
}
