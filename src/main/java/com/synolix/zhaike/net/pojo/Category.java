/*
 * Describes one category record from JSON: Gson fills the ID, name, two keyword strings and symbol
 * from their keys, and subscibed tells whether the user follows it. Every field has a setter, so
 * subscibed can be flipped locally after a subscribe action without fetching the record again.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 分类
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 479415055746538568L;

	/**
	 * The ID is a string here while several other records use int IDs, so compare it with equals
	 * rather than ==.
	 */
	@SerializedName("categoryId")
	private String categoryId;
	@SerializedName("name")
	private String name;
	@SerializedName("grepKeywords")
	private String grepKeywords;
	@SerializedName("svmKeywords")
	private String svmKeywords;
	@SerializedName("symbol")
	private String symbol;
	// 是否已订阅
	@SerializedName("subscibed")
	private boolean subscibed;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGrepKeywords() {
		return grepKeywords;
	}

	public void setGrepKeywords(String grepKeywords) {
		this.grepKeywords = grepKeywords;
	}

	public String getSvmKeywords() {
		return svmKeywords;
	}

	public void setSvmKeywords(String svmKeywords) {
		this.svmKeywords = svmKeywords;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public boolean isSubscibed() {
		return subscibed;
	}

	public void setSubscibed(boolean subscibed) {
		this.subscibed = subscibed;
	}

}
