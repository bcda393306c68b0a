package com.synolix.zhaike.constant;

/**
 * Intent and Bundle keys, and texts shared by several screens.
 */
public class StringConstant {

	public static final String PARAME_IMG_URL = "img_url";
	public static final String PARAME_ITEMID = "itemId";
	public static final String PARAME_ITEMNAME = "itemName";
	public static final String PARAME_IS_DEL = "isDel";
	public static final String PARAME_SUBSCIBEITEMIDS = "subscibeItemIds";
	public static final String PARAME_SUBSCIBEITEMIDS2 = "subscibeItemIds2";
	public static final String PARAME_INFO_TYPE = "info_type";
	public static final String PARAME_INFO_ID = "info_id";
	public static final String PARAME_INFO_TYPE_REPLY_INFO = "reply_info";
	public static final String PARAME_INFO_TYPE_SYS_INFO = "sys_info";
	/** Senders of the app's own broadcasts hold it; the manifest keeps it to apps signed like this one. */
	public static final String PERMISSION_BROADCAST = "com.synolix.zhaike.permission.BROADCAST";
	public static final String PARAME_ITEM_TYPE = "itemType";
	public static final String PARAME_ITEM_NAME = "itemName";
	public static final String PARAME_RELATION_ID = "relationId";

	public static final String PARAME_AVATAR_URL = "http://reader.example/avatars/";
	public static final String PARAME_RESOURCE = "来源：";
}
