/*
 * Holds the server's update check: updateFlag 1 means a newer appVersion exists and 0 means the
 * app is current; updateFlag has no setter.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 版本信息
 */
public class Version implements Serializable {

	private static final long serialVersionUID = -3434220364450018007L;

	// 0 已是最新，1 有更新
	@SerializedName("updateFlag")
	private int updateFlag;
	// 最新版本号
	@SerializedName("appVersion")
	private String appVersion;

	public int getUpdateFlag() {
		return updateFlag;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
