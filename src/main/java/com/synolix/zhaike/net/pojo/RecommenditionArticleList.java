/*
 * Wraps the JSON articleList array of recommended articles so Gson can parse it into a list of
 * Article; it stays null when the key is absent.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐文章列表
 */
public class RecommenditionArticleList implements Serializable {

	private static final long serialVersionUID = -3713946981351487861L;

	@SerializedName("articleList")
	private List<Article> articleList;

	public List<Article> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}

}
