/*
 * Carries a user's profile as parsed by Gson: ID, name, account type, email, avatar and sex, each
 * with a getter and a setter. userName arrives URL-encoded twice, so it must be decoded twice for
 * display.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 360629835039953465L;

	@SerializedName("userId")
	private int userId;
	// 用户名（两次URL编码）
	@SerializedName("userName")
	private String userName;
	// LOCAL 为邮箱账号
	@SerializedName("userType")
	private String userType;
	@SerializedName("email")
	private String email;
	// 头像
	@SerializedName("avatar")
	private String avatar;
	// 性别
	@SerializedName("sex")
	private int sex;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Compare with "LOCAL" to tell an email account apart; other values are not listed in this
	 * class.
	 */
	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

}
