/*
 * Wraps a list of Subject objects; the field has no @SerializedName, so Gson uses the key
 * "subscibes" exactly as spelled.
 */
package com.synolix.zhaike.net.pojo;

import java.io.Serializable;
import java.util.List;

public class Subscibes implements Serializable {

	private static final long serialVersionUID = 1846303302380408072L;
	private List<Subject> subscibes;

	public List<Subject> getSubscibes() {
		return subscibes;
	}

	public void setSubscibes(List<Subject> subscibes) {
		this.subscibes = subscibes;
	}

}
