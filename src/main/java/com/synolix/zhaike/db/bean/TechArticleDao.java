/*
 * ORMLite table of cached tech articles. Each row holds ids, title, source site, two timestamps,
 * intro, keywords, tag, property and three counts, plus a read flag and the relationId that groups
 * rows by column. Unlike ArticleDao, the ids and counts are held as strings.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 缓存的技术文章，按 relationId（栏目）查询
 */
@DatabaseTable
public class TechArticleDao {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * A text id, not an int as in ArticleDao, so ids from the two tables compare only after
	 * conversion.
	 */
	@DatabaseField
	private String articleId;
	@DatabaseField
	private String articleTitle;
	@DatabaseField
	private String sourceSiteName;
	@DatabaseField
	private String createTime;
	/**
	 * crawlerTime and createTime are two separate text timestamps; neither is derived from the
	 * other here.
	 */
	@DatabaseField
	private String crawlerTime;
	@DatabaseField
	private String intro;
	@DatabaseField
	private String keywords;
	@DatabaseField
	private String tag;
	@DatabaseField
	private String property;
	/**
	 * The three counts are strings, so arithmetic needs parsing: Integer.parseInt("12") gives 12,
	 * while null or non-numeric text throws.
	 */
	@DatabaseField
	private String likeCount;
	@DatabaseField
	private String readCount;
	@DatabaseField
	private String commentCount;
	// 已读标志
	@DatabaseField
	private boolean haveReaded;
	// 栏目关联ID
	@DatabaseField
	private int relationId;

	/**
	 * ORMLite builds rows through this constructor.
	 */
	public TechArticleDao() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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

	/**
	 * False on a new row until it is set.
	 */
	public boolean isHaveReaded() {
		return haveReaded;
	}

	public void setHaveReaded(boolean haveReaded) {
		this.haveReaded = haveReaded;
	}

	/**
	 * Queries filter on this value to load one column's cached tech articles.
	 */
	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}

}
