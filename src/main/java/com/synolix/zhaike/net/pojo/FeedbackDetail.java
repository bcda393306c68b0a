/*
 * Wraps the list of FeedbackReply entries that Gson reads from the "feedbacks" key; the getter
 * returns that list itself, or null when the key was absent.
 */
package com.synolix.zhaike.net.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FeedbackDetail implements Serializable{

	private static final long serialVersionUID = -7903046437813627503L;
	
	@SerializedName("feedbacks")
	private List<FeedbackReply> feedbacks;

	public List<FeedbackReply> getFeedbacks() {
		return feedbacks;
	}

	public void setFeedbacks(List<FeedbackReply> feedbacks) {
		this.feedbacks = feedbacks;
	}

}
