/*
 * Unwraps one search hit by mapping its _source object to a Source; no other part of the hit is
 * kept.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 搜索命中项
 */
public class HitsInside implements Serializable {

	private static final long serialVersionUID = 4172467836129238696L;

	@SerializedName("_source")
	private Source source;

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

}
