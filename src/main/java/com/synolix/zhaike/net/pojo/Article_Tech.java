/*
 * Carries one technical article as received from JSON: Gson fills each field from the key in its
 * @SerializedName, and plain getters and setters expose them. Unlike the int-based records in this
 * package, the ID and the like, read and comment counts are all strings. Callers must parse them
 * before doing arithmetic and must handle null when a key is absent from the response. The
 * haveReaded flag is mapped the same way but serves as a local read mark, so it can be changed
 * after parsing.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 技术文章（id和计数均为字符串）
 */
public class Article_Tech implements Serializable {

	private static final long serialVersionUID = 4019025922699913653L;

	// 文章ID
	@SerializedName("articleId")
	private String articleId;
	// 标题
	@SerializedName("articleTitle")
	private String articleTitle;
	// 来源网站
	@SerializedName("sourceSiteName")
	private String sourceSiteName;
	// 发布时间，可被 Date.parse 解析
	@SerializedName("createTime")
	private String createTime;
	// 抓取时间
	@SerializedName("crawlerTime")
	private String crawlerTime;
	// 简介
	@SerializedName("intro")
	private String intro;
	// 关键字
	@SerializedName("keywords")
	private String keywords;
	// 标签
	@SerializedName("tag")
	private String tag;
	/**
	 * Kept as an opaque string; this class neither parses nor checks it.
	 */
	@SerializedName("property")
	private String property;
	// 点赞数
	@SerializedName("likeCount")
	private String likeCount;
	// 阅读数
	@SerializedName("readCount")
	private String readCount;
	// 评论数
	@SerializedName("commentCount")
	private String commentCount;
	// 本地已读标志
	@SerializedName("haveReaded")
	private boolean haveReaded;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getArticleTitle() {
		return articleTitle;
	}

	public void setArticleTitle(String articleTitle) {
		this.articleTitle = articleTitle;
	}

	public String getSourceSiteName() {
		return sourceSiteName;
	}

	public void setSourceSiteName(String sourceSiteName) {
		this.sourceSiteName = sourceSiteName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCrawlerTime() {
		return crawlerTime;
	}

	public void setCrawlerTime(String crawlerTime) {
		this.crawlerTime = crawlerTime;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * Returns the raw string, so a null or non-numeric value has to be handled before passing it
	 * to Integer.parseInt.
	 */
	public String getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(String likeCount) {
		this.likeCount = likeCount;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public boolean getHaveReaded() {
		return haveReaded;
	}

	public void setHaveReaded(boolean haveReaded) {
		this.haveReaded = haveReaded;
	}

}
