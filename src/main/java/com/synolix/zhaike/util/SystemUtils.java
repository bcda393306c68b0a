package com.synolix.zhaike.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * getIdentification may write to shared preferences on its first fallback call, so it is not a
 * pure read.
 */
public class SystemUtils {

	/**
	 * 设备标识，用于匿名用户。取 ANDROID_ID；取不到时生成一个随机UUID，保存在 zhaike.xml 中，之后一直使用它。
	 * 
	 * @param context
	 * @return
	 */
	public static String getIdentification(Context context) {
		// ANDROID_ID wins whenever it is present, and the stored UUID is consulted only when it is
		// null or empty.
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null && androidId.length() > 0) {
			return androidId;
		}
		SharedPreferences sp = context.getSharedPreferences("zhaike.xml",
				Context.MODE_PRIVATE);
		String uuid = sp.getString("identification", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// Storing the UUID the first time keeps later calls returning the same value; commit
			// writes synchronously before returning.
			sp.edit().putString("identification", uuid).commit();
		}
		return uuid;
	}

}
