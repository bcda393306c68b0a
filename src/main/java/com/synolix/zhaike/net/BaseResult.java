/*
 * Generic envelope that Gson fills from server replies: a success flag, an errorCode, a message
 * and a typed data payload, read only through getters.
 */
package com.synolix.zhaike.net;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器返回结果的统一格式
 * 
 * @param <T> data 的类型
 */
public class BaseResult<T> {

	// 是否成功
	@SerializedName("success")
	private boolean success;
	// 错误码
	@SerializedName("errorCode")
	private String errorCode;
	// 提示信息
	@SerializedName("msg")
	private String msg;
	// 数据
	@SerializedName("data")
	private T data;

	public boolean isSuccess() {
		return success;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Null when the reply carries no data.
	 */
	public T getData() {
		return data;
	}

}
