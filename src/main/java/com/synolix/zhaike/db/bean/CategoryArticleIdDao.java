/*
 * ORMLite table with the same columns as ArticleIdDao, kept apart so that read marks from the
 * category list stay separate from those of other lists.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 分类列表中已读文章ID
 */
@DatabaseTable
public class CategoryArticleIdDao {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String articleId;

	public CategoryArticleIdDao() {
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
