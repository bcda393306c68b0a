/*
 * ORMLite table of read article ids, one row per id, each under a generated key.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 已读文章ID
 */
@DatabaseTable
public class ArticleIdDao {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * A text column, while ArticleDao keeps articleId as an int, so 123 is stored here as "123".
	 */
	@DatabaseField
	private String articleId;

	public ArticleIdDao() {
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
