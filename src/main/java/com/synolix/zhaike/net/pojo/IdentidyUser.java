/*
 * Holds only the int userId the server returns for an anonymous user, mapped by Gson from the
 * userId key.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 匿名用户
 */
public class IdentidyUser implements Serializable {

	private static final long serialVersionUID = 4484629037429688620L;

	@SerializedName("userId")
	private int userId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
