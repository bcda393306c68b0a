/*
 * Groups a home-page category's string ID and name with its articles, parsed by Gson from the id,
 * name and articleList keys.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 首页分类及其文章
 */
public class HomeCateogry implements Serializable {

	private static final long serialVersionUID = -1707845691361966799L;

	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("articleList")
	private List<Article> articleList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this object.
	 */
	public List<Article> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<Article> articleList) {
		this.articleList = articleList;
	}

}
