/*
 * Holds the name of a tag, used as a popular search term, mapped by Gson from the name key.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 标签（热门搜索词）
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = -3713496767018792493L;

	@SerializedName("name")
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
