/*
 * ORMLite table of websites holding a server id, name, address, symbol and subscribed flag; it has
 * the shape of CategoryDao plus a url column.
 */
package com.synolix.zhaike.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 网站
 */
@DatabaseTable
public class WebsiteDao {

	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * The server id is kept as text; the generated id is the local key.
	 */
	@DatabaseField
	private String websiteId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String url;
	@DatabaseField
	private String symbol;
	// 是否已订阅
	@DatabaseField
	private boolean subscibed;

	/**
	 * No-argument constructor that ORMLite uses to build rows.
	 */
	public WebsiteDao() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getWebsiteId() {
		return websiteId;
	}

	public void setWebsiteId(String websiteId) {
		this.websiteId = websiteId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * False on a new row until it is set.
	 */
	public boolean isSubscibed() {
		return subscibed;
	}

	public void setSubscibed(boolean subscibed) {
		this.subscibed = subscibed;
	}

}
