/*
 * Network article model that Gson fills through the @SerializedName keys. It is Serializable so it
 * can travel in Intent extras or a Bundle. Its fields match ArticleDao by name, except homeId and
 * homeName, which ArticleDao replaces with relationId and head.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 文章
 */
public class Article implements Serializable {

	/**
	 * A fixed value keeps previously serialized objects readable as long as later field changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 3841956993697670812L;

	// 文章ID
	@SerializedName("articleId")
	private int articleId;
	// 原文地址
	@SerializedName("url")
	private String url;
	// 标题
	@SerializedName("title")
	private String title;
	// 作者
	@SerializedName("writer")
	private String writer;
	// 分类
	@SerializedName("category")
	private String category;
	// 关键字
	@SerializedName("keywords")
	private String keywords;
	// 摘要
	@SerializedName("description")
	private String description;
	// 点赞数
	@SerializedName("thumbUp")
	private int thumbUp;
	// 踩数
	@SerializedName("thumbDown")
	private int thumbDown;
	// 正文(HTML)
	@SerializedName("content")
	private String content;
	// 标签，形如 "|t1|t2"
	@SerializedName("tag")
	private String tag;
	// 发布时间(毫秒)
	@SerializedName("createTime")
	private String createTime;
	// 来源
	@SerializedName("source")
	private String source;
	// 来源网站
	@SerializedName("site")
	private String site;
	// 阅读数
	@SerializedName("readed")
	private int readed;
	// 本地已读标志
	@SerializedName("haveReaded")
	private boolean haveReaded;
	// 评论数
	@SerializedName("comment")
	private int comment;
	/**
	 * A separate integer from thumbUp; this class does not link the two.
	 */
	@SerializedName("applaud")
	private int applaud;
	// 图片地址
	@SerializedName("imgSrc")
	private String imgSrc;
	// 收藏时间 yyyy-MM-dd HH:mm:ss
	@SerializedName("markTime")
	private String markTime;
	/**
	 * Both scores arrive as JSON numbers and default to 0.0 when missing.
	 */
	@SerializedName("score")
	private double score;
	@SerializedName("categoryScore")
	private double categoryScore;
	// 首页分类ID
	@SerializedName("homeId")
	private int homeId;
	// 首页分类名
	@SerializedName("homeName")
	private String homeName;

	/**
	 * An int here and in ArticleDao, but text in ArticleIdDao and TechArticleDao, as in 123 versus
	 * "123".
	 */
	public int getArticleId() {
		return articleId;
	}

	public void setArticleId(int articleId) {
		this.articleId = articleId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getThumbUp() {
		return thumbUp;
	}

	public void setThumbUp(int thumbUp) {
		this.thumbUp = thumbUp;
	}

	public int getThumbDown() {
		return thumbDown;
	}

	public void setThumbDown(int thumbDown) {
		this.thumbDown = thumbDown;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Splitting the "|t1|t2" form on "|" leaves an empty first element before the tags.
	 */
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Milliseconds as text, so turning it into a date needs Long.parseLong first.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * The read count from the reply, distinct from the haveReaded flag.
	 */
	public int getReaded() {
		return readed;
	}

	public void setReaded(int readed) {
		this.readed = readed;
	}

	/**
	 * Read from the JSON key haveReaded like the other fields, and false when the reply omits it.
	 */
	public boolean isHaveReaded() {
		return haveReaded;
	}

	public void setHaveReaded(boolean haveReaded) {
		this.haveReaded = haveReaded;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getApplaud() {
		return applaud;
	}

	public void setApplaud(int applaud) {
		this.applaud = applaud;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	/**
	 * Fixed-width "yyyy-MM-dd HH:mm:ss" text, so plain string order matches time order.
	 */
	public String getMarkTime() {
		return markTime;
	}

	public void setMarkTime(String markTime) {
		this.markTime = markTime;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public double getCategoryScore() {
		return categoryScore;
	}

	public void setCategoryScore(double categoryScore) {
		this.categoryScore = categoryScore;
	}

	/**
	 * homeId and homeName have getters but no setters: Gson sets them by reflection, and other
	 * code can only read them.
	 */
	public int getHomeId() {
		return homeId;
	}

	public String getHomeName() {
		return homeName;
	}
}
