/*
 * ORMLite table shaped like ArticleIdDao that holds read article ids from the recommendation list
 * apart from the other lists.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 推荐列表中已读文章ID
 */
@DatabaseTable
public class RecommenditionArticleIdDao {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * Stored as text, one id per row.
	 */
	@DatabaseField
	private String articleId;

	public RecommenditionArticleIdDao() {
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

}
