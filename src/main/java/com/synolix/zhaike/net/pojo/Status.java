/*
 * Holds three independent boolean flags, mark, like and hate, which Gson fills from keys of the
 * same names; no rule here ties one flag to another.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Status implements Serializable {

	/**
	 * 标记、喜欢、厌恶状态信息
	 */
	private static final long serialVersionUID = -599143323028494002L;

	// 标记
	@SerializedName("mark")
	private boolean mark;

	// 喜欢
	@SerializedName("like")
	private boolean like;

	// 厌恶
	@SerializedName("hate")
	private boolean hate;

	public boolean getMark() {
		return mark;
	}

	public void setMark(boolean mark) {
		this.mark = mark;
	}

	public boolean getLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public boolean getHate() {
		return hate;
	}

	public void setHate(boolean hate) {
		this.hate = hate;
	}

	/**
	 * Used for logging; prints all three flags, e.g. "Status [mark=true, like=false, hate=false]".
	 */
	@Override
	public String toString() {
		return "Status [mark=" + mark + ", like=" + like + ", hate=" + hate
				+ "]";
	}
	
	

}
