/*
 * Replacement of SkinManager from the ChangeSkin library (com.zhy.changeskin), which no registry
 * serves. It has only what this app uses: init, register/unregister, injectSkin and
 * changeSkin("black"|"white"). A view takes part through its android:tag
 * "skin:<resName>:<attr>" (several joined by "|", attr one of background, textColor, src,
 * divider); it then gets the resource <resName>_<suffix> of the current suffix.
 */
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 换肤管理：保存当前皮肤后缀，并把它应用到带skin标签的View上
 */
public class SkinManager {

	private static final String PREF_NAME = "skin_pref";
	private static final String KEY_SUFFIX = "skin_suffix";
	private static final String TAG_PREFIX = "skin:";

	private static SkinManager sInstance;

	private Context mContext;
	/** The current suffix; "" (nothing chosen yet) means the resource names as they are. */
	private String mSuffix = "";
	private final List<Activity> mActivities = new ArrayList<Activity>();

	private SkinManager() {
	}

	public static synchronized SkinManager getInstance() {
		if (sInstance == null) {
			sInstance = new SkinManager();
		}
		return sInstance;
	}

	/** 读取保存的皮肤后缀 */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		mSuffix = getPrefs().getString(KEY_SUFFIX, "");
	}

	/** 记住该Activity，并给它的界面应用当前皮肤 */
	public void register(Activity activity) {
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
		injectSkin(activity.getWindow().getDecorView());
	}

	public void unregister(Activity activity) {
		mActivities.remove(activity);
	}

	/** 给view及其子View应用当前皮肤 */
	public void injectSkin(View view) {
		apply(view, mSuffix);
	}

	/**
	 * 切换皮肤：保存后缀并应用到所有已注册的Activity
	 * @param suffix "black" 或 "white"
	 */
	public void changeSkin(String suffix) {
		mSuffix = suffix;
		getPrefs().edit().putString(KEY_SUFFIX, suffix).commit();
		for (Activity activity : new ArrayList<Activity>(mActivities)) {
			injectSkin(activity.getWindow().getDecorView());
		}
	}

	private SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private void apply(View view, String suffix) {
		Object tag = view.getTag();
		if (tag instanceof String && ((String) tag).startsWith(TAG_PREFIX)) {
			for (String item : ((String) tag).split("\\|")) {
				String[] parts = item.trim().split(":");
				if (parts.length == 3 && parts[0].equals("skin")) {
					String name = suffix.length() == 0 ? parts[1] : parts[1] + "_" + suffix;
					applyAttr(view, name, parts[2]);
				}
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				apply(group.getChildAt(i), suffix);
			}
		}
	}

	/** Sets one attribute; a resource that does not exist leaves the view unchanged. */
	private void applyAttr(View view, String name, String attr) {
		Context context = view.getContext();
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		int drawableId = res.getIdentifier(name, "drawable", pkg);
		int colorId = res.getIdentifier(name, "color", pkg);
		if ("background".equals(attr)) {
			if (drawableId != 0) {
				view.setBackgroundResource(drawableId);
			} else if (colorId != 0) {
				view.setBackgroundColor(res.getColor(colorId));
			}
		} else if ("textColor".equals(attr)) {
			if (view instanceof TextView && colorId != 0) {
				((TextView) view).setTextColor(res.getColorStateList(colorId));
			}
		} else if ("src".equals(attr)) {
			if (view instanceof ImageView && drawableId != 0) {
				((ImageView) view).setImageResource(drawableId);
			}
		} else if ("divider".equals(attr)) {
			if (view instanceof ListView && (drawableId != 0 || colorId != 0)) {
				ListView listView = (ListView) view;
				Drawable divider = drawableId != 0 ? res.getDrawable(drawableId)
						: new ColorDrawable(res.getColor(colorId));
				// setDivider takes the drawable's own height; the list keeps its height.
				int height = listView.getDividerHeight();
				listView.setDivider(divider);
				listView.setDividerHeight(height);
			}
		}
	}
}
