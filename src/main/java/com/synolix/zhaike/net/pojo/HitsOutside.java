/*
 * Holds the outer hits object of a search response: total is the match count and the hits array
 * becomes HitsInside entries, both read-only after parsing.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索结果
 */
public class HitsOutside implements Serializable {

	private static final long serialVersionUID = 3795720001524599008L;

	// 总数
	@SerializedName("total")
	private int total;
	// 命中项
	@SerializedName("hits")
	private List<HitsInside> hitsInside;

	public int getTotal() {
		return total;
	}

	public List<HitsInside> getHitsInside() {
		return hitsInside;
	}
}
