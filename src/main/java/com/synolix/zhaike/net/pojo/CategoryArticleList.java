/*
 * Wraps the JSON articleList array so Gson can parse a category's article page into a list of
 * Article; the list stays null when the key is missing.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 分类下的文章列表
 */
public class CategoryArticleList implements Serializable {

	private static final long serialVersionUID = -1107086470714252799L;

	@SerializedName("articleList")
	private List<Article> articleList;

	public List<Article> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}

}
