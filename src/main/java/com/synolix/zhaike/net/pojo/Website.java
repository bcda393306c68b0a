/*
 * Describes a website source with a string ID, name, url and symbol plus a subscibed flag,
 * following the same field layout as Category.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 网站
 */
public class Website implements Serializable {

	private static final long serialVersionUID = -1807327880668911540L;

	@SerializedName("websiteId")
	private String websiteId;
	@SerializedName("name")
	private String name;
	@SerializedName("url")
	private String url;
	@SerializedName("symbol")
	private String symbol;
	// 是否已订阅
	@SerializedName("subscibed")
	private boolean subscibed;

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
	 * The setter allows the flag to change locally after a subscription action, without fetching
	 * the record again.
	 */
	public boolean isSubscibed() {
		return subscibed;
	}

	public void setSubscibed(boolean subscibed) {
		this.subscibed = subscibed;
	}

}
