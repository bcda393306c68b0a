/*
 * Carries one notification about activity on the user's comments, either a reply or a like, as
 * parsed by Gson. It links back to the article and the comment through int IDs and keeps the
 * article title and the original comment text for display. Two sets of person fields coexist: the
 * replyUser fields describe whoever replied, while userName and avatar describe whoever liked. A
 * reader should therefore pick the set that matches the kind of notice.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 消息通知（回复与点赞）
 */
public class NoticeItem implements Serializable {

	private static final long serialVersionUID = 2905329898936159207L;

	@SerializedName("articleId")
	private int articleId;
	@SerializedName("commentId")
	private int commentId;
	@SerializedName("comment")
	private String comment;
	// 被回复/被赞的原评论
	@SerializedName("originalComment")
	private String originalComment;
	// 文章标题
	@SerializedName("title")
	private String title;
	/**
	 * Kept as an unparsed string; this class applies no format to it.
	 */
	@SerializedName("createTime")
	private String createTime;
	// 回复者
	@SerializedName("replyUserId")
	private int replyUserId;
	@SerializedName("replyUserName")
	private String replyUserName;
	@SerializedName("replyUserAvatar")
	private String replyUserAvatar;
	// 点赞者
	@SerializedName("userName")
	private String userName;
	@SerializedName("avatar")
	private String avatar;

	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getOriginalComment() {
		return originalComment;
	}

	public void setOriginalComment(String originalComment) {
		this.originalComment = originalComment;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	/**
	 * No setter pairs with this getter, so the value comes only from parsing.
	 */
	public String getReplyUserAvatar() {
		return replyUserAvatar;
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
}
