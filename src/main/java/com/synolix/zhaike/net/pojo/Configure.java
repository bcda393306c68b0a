/*
 * Holds a user's reading settings as a plain Serializable record. Gson fills each field from the
 * JSON key named in its @SerializedName, and the getters and setters only read and write those
 * fields, with no checks or conversion. Subscribed categories and subscribed items each travel as
 * one string, the theme as an int, text and title sizes as floats, and the user profile as a
 * nested UserInfo object.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 配置类（相关信息）
 * 
 */

public class Configure implements Serializable{
	/**
	 * A fixed serial id keeps Java serialization of stored instances matching while the fields
	 * stay compatible; changing it makes older serialized copies unreadable.
	 */
	private static final long serialVersionUID = 6949210739149936927L;
	//id
	@SerializedName("id")
	private int id;
	//已订阅分类
	@SerializedName("bookedCategories")
	private String bookedCategories;
	//已订阅项
	@SerializedName("bookedSubscriptions")
	private String bookedSubscriptions;
	//主题
	@SerializedName("theme")
	private int theme;
	//字体大小
	@SerializedName("textSize")
	private float textSize;
	//标题大小
	@SerializedName("titleSize")
	private float titleSize;
	//用户信息
	@SerializedName("userInfo")
	private UserInfo userInfo;
	//日不同显示主题
	@SerializedName("isModeWhite")
	private boolean isModeWhite;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBookedCategories() {
		return bookedCategories;
	}
	public void setBookedCategories(String bookedCategories) {
		this.bookedCategories = bookedCategories;
	}
	public String getBookedSubscriptions() {
		return bookedSubscriptions;
	}
	public void setBookedSubscriptions(String bookedSubscriptions) {
		this.bookedSubscriptions = bookedSubscriptions;
	}
	public int getTheme() {
		return theme;
	}
	public void setTheme(int theme) {
		this.theme = theme;
	}
	public float getTextSize() {
		return textSize;
	}
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public boolean isModeWhite() {
		return isModeWhite;
	}
	public void setModeWhite(boolean isModeWhite) {
		this.isModeWhite = isModeWhite;
	}
	public float getTitleSize() {
		return titleSize;
	}
	public void setTitleSize(float titleSize) {
		this.titleSize = titleSize;
	}
	
	

}
