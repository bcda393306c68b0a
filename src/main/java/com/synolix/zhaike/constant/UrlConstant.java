/*
 * String pieces that callers join into request URLs: path segments, query prefixes ending in "=",
 * and full prefixes that a value is appended to.
 */
package com.synolix.zhaike.constant;

/**
 * Path pieces, query-parameter prefixes and URL prefixes of the server calls.
 */
public class UrlConstant {

	/** errorCode of a refused access; callers stay silent on it */
	public static final String ERROR_ACCESS_ERROR = "ACCESS_ERROR";

	/**
	 * Bare path segments with no separator; the only exception is PARAME_FEEDBACK_SENT, which
	 * already starts with "/".
	 */
	public static final String PARAME_ARTICLES = "articles";
	public static final String PARAME_ARTICLESFROMH = "head";
	public static final String PARAME_ALL_ITEMS = "allItems";
	public static final String PARAME_HAS_NEW_FEEDBACK = "hasNewFeedback";
	public static final String PARAME_HAS_MESSAGE = "hasNewMessage";
	public static final String PARAME_MESSAGE = "message";
	public static final String PARAME_INIT = "init";
	public static final String PARAME_FEEDBACK_SENT = "/feedback";
	public static final String PARAME_LOGIN = "login";
	public static final String PARAME_FORGETPWD = "forgetpwd";
	public static final String PARAME_CHANGEPWD = "changepwd";

	/**
	 * Each ends in "=", so the value goes straight after it: PARAME_USERID + 42 gives "userId=42".
	 * Separators such as "&" are not included.
	 */
	public static final String PARAME_USERID = "userId=";
	public static final String PARAME_REPLY = "reply=";
	public static final String PARAME_ITEM_TYPE = "itemType=";
	public static final String PARAME_ITEM_NAME = "itemName=";
	public static final String PARAME_ITEM_ID = "itemId=";
	public static final String PARAME_PASSWORD = "password=";
	public static final String PARAME_OLDPASSWORD = "oldPassword=";
	public static final String PARAME_NEWPASSWORD = "newPassword=";
	public static final String PARAME_KEY_NAME = "keyword=";

	/**
	 * Starts with "/", so it is appended to a host with no separator in between.
	 */
	public static final String IDENTIDYUSER = "/htnewsroom/mobileapp/identidyuser";
	/**
	 * Ends in "user-", so appending a user id completes it.
	 */
	public static final String NOTICE_NUMBER = "http://reader.example/htnewsroom/notice/user-";
	public static final String IMAGE_URL = "http://reader.example/images/";
}
