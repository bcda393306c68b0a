/*
 * Maps a notification's infoType code, 0 for a reply and 1 for a system message, together with a
 * readed flag that can be set after the notice is shown.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 通知
 */
public class Notification implements Serializable {

	private static final long serialVersionUID = 2098742484474011495L;

	// 0 回复，1 系统消息
	@SerializedName("infoType")
	private int infoType;
	// 是否已读
	@SerializedName("readed")
	private boolean readed;

	public int getInfoType() {
		return infoType;
	}

	public boolean isReaded() {
		return readed;
	}

	public void setReaded(boolean readed) {
		this.readed = readed;
	}
}
