/*
 * ORMLite table of notices sent to a user. Each row holds the receiver, the notice type, the
 * article and comment involved, the comment texts, the title and time, and the other user's name,
 * avatar and id.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 消息通知，type 0 回复，1 点赞
 */
@DatabaseTable
public class NoticeDao {

	@DatabaseField(generatedId = true)
	private int id;
	// 接收通知的用户
	@DatabaseField
	private int userId;
	/**
	 * Stored as given with no range check, so values other than the two documented ones are kept
	 * too.
	 */
	@DatabaseField
	private int type;
	@DatabaseField
	private int articleId;
	/**
	 * Ties the notice to one comment on articleId.
	 */
	@DatabaseField
	private int commentId;
	/**
	 * comment and originalComment are two separate texts; this class sets neither from the other.
	 */
	@DatabaseField
	private String comment;
	@DatabaseField
	private String originalComment;
	@DatabaseField
	private String title;
	/**
	 * Time kept as text, unlike the long createTime of InfoCategoryDao.
	 */
	@DatabaseField
	private String createTime;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String replyUserName;
	/**
	 * Id of the other user, paired with replyUserName; userId is the receiver.
	 */
	@DatabaseField
	private int replyUserId;

	/**
	 * ORMLite needs this constructor to build rows.
	 */
	public NoticeDao() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getReplyUserName() {
		return replyUserName;
	}

	public void setReplyUserName(String replyUserName) {
		this.replyUserName = replyUserName;
	}

	public int getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(int replyUserId) {
		this.replyUserId = replyUserId;
	}

}
