/*
 * Represents one node of a learning tree as a flat record. pointId identifies the node,
 * pointParentId names its parent, and leaf says whether it ends a branch. The tree can be rebuilt
 * by matching pointParentId against pointId, and every field except name is read-only after
 * parsing.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 学习树的节点
 */
public class TreePoint implements Serializable {

	private static final long serialVersionUID = 3438449031593073413L;

	@SerializedName("pointId")
	private int pointId;
	@SerializedName("name")
	private String name;
	// 父节点ID
	@SerializedName("pointParentId")
	private int pointParentId;
	// 是否叶子节点
	@SerializedName("leaf")
	private boolean leaf;

	public int getPointId() {
		return pointId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPointParentId() {
		return pointParentId;
	}

	public boolean isLeaf() {
		return leaf;
	}
}
