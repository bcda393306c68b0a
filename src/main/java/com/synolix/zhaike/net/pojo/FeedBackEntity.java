/*
 * Declares a serializable type with no fields beyond its serialVersionUID.
 */
package com.synolix.zhaike.net.pojo;

import java.io.Serializable;

/**
 * 反馈实体（转成JSON请求体）
 */
public class FeedBackEntity implements Serializable {

	private static final long serialVersionUID = 3686915409092325256L;

}
