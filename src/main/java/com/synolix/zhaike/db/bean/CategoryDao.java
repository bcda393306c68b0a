/*
 * ORMLite table of categories holding a server id, a name, two keyword strings, a symbol and a
 * subscribed flag, with the generated id as the local key.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 分类
 */
@DatabaseTable
public class CategoryDao {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * The server id is text here, unlike the int itemId of SubscibeDao.
	 */
	@DatabaseField
	private String categoryId;
	@DatabaseField
	private String name;
	/**
	 * Both keyword columns are plain strings; this class neither splits nor checks them.
	 */
	@DatabaseField
	private String grepKeywords;
	@DatabaseField
	private String svmKeywords;
	@DatabaseField
	private String symbol;
	// 是否已订阅
	@DatabaseField
	private boolean subscibed;

	/**
	 * No-argument constructor that ORMLite uses when reading rows; subscibed starts as false.
	 */
	public CategoryDao() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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
