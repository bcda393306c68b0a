/*
 * Holds the status string returned after sending feedback; success is the text "0", so compare it
 * with equals instead of parsing it.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 提交反馈的结果
 */
public class feedbackPost implements Serializable {

	private static final long serialVersionUID = 619020960582536419L;

	// "0"为成功
	@SerializedName("status")
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
