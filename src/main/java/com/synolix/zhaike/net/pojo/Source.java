/*
 * Holds the article data inside a search hit's _source object: ID, title, site, creation time,
 * description and image source, all as strings filled by Gson.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 搜索命中的文章
 */
public class Source implements Serializable {

	private static final long serialVersionUID = -3526307519436940996L;

	// 文章ID
	@SerializedName("id")
	private String id;
	@SerializedName("title")
	private String title;
	@SerializedName("site")
	private String site;
	// yyyy-MM-dd HH:mm:ss
	@SerializedName("createTime")
	private String createTime;
	@SerializedName("description")
	private String description;
	/**
	 * Null rather than an empty string when the hit has no imgSrc key.
	 */
	@SerializedName("imgSrc")
	private String imgSrc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	/**
	 * Unlike the millisecond strings used by comments and feedback, this value is formatted text,
	 * so it needs a date parser matching the pattern noted on the field.
	 */
	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

}
