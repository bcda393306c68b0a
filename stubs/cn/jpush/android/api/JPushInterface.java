/*
 * Stand-in for JPushInterface of the JPush push service SDK (cn.jpush.android.api), which no
 * registry serves. It has only what this app uses: the constants JPushReceiver reads, init,
 * and stopPush/resumePush/isPushStopped. It receives no push and uses no network; it
 * only keeps the on/off state in SharedPreferences.
 */
package cn.jpush.android.api;

import android.content.Context;

/**
 * 推送接口（替身）：只保存推送开关
 */
public class JPushInterface {

	/** 用户打开了通知 */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** 附加字段（JSON） */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREF_NAME = "jpush_pref";
	private static final String KEY_STOPPED = "push_stopped";

	public static void init(Context context) {
	}

	/** 关闭推送 */
	public static void stopPush(Context context) {
		setStopped(context, true);
	}

	/** 恢复推送 */
	public static void resumePush(Context context) {
		setStopped(context, false);
	}

	/** 推送是否已关闭 */
	public static boolean isPushStopped(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_STOPPED, false);
	}

	private static void setStopped(Context context, boolean stopped) {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_STOPPED, stopped).commit();
	}
}
