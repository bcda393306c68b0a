/*
 * Carries the product code read or written as "productCode"; a new instance starts with "ZKREAD",
 * which Gson keeps when the JSON lacks that key.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Product implements Serializable{

	private static final long serialVersionUID = 7817510731755936156L;
	
	@SerializedName("productCode")
	private String productCode = "ZKREAD";

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	
}
