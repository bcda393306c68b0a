/*
 * Follows the same shape as SubjectItem, but with tech-prefixed keys: the id, name and
 * SubscibeItem list come from "techSubId", "techSubName" and "techItems", and isAdd starts true.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization derives one from the class shape, and any
 * field change breaks reading older serialized copies.
 */
public class techSubItem implements Serializable {

	@SerializedName("techSubId")
	private int techSubId;
	@SerializedName("techItems")
	private List<SubscibeItem> techItems;
	@SerializedName("techSubName")
	private String techSubName;
	private boolean isAdd = true;

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

	public int getTechSubId() {
		return techSubId;
	}

	public void setTechSubId(int techSubId) {
		this.techSubId = techSubId;
	}

	public List<SubscibeItem> getTechItems() {
		return techItems;
	}

	public void setTechItems(List<SubscibeItem> techItems) {
		this.techItems = techItems;
	}

	public String getTechSubName() {
		return techSubName;
	}

	public void setTechSubName(String techSubName) {
		this.techSubName = techSubName;
	}

}
