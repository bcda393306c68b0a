/*
 * Routes a tapped JPush notification to an app screen. Every broadcast first pulls an article id
 * out of the JSON string in JPushInterface.EXTRA_EXTRA, but only the notification-opened action
 * starts an activity. The isAppFinish flag in the "zhaike.xml" preferences picks the route: false
 * opens HomeActivity with ArticleDetailActivity on top of it, and true, or no saved flag, opens
 * SplashActivity. Both routes pass the id as the "article_id" extra.
 */
package com.synolix.zhaike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.synolix.zhaike.activity.ArticleDetailActivity;
import com.synolix.zhaike.activity.HomeActivity;
import com.synolix.zhaike.activity.SplashActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义JPushReceiver 用于开启指定的应用界面
 */
public class JPushReceiver extends BroadcastReceiver {

	/**
	 * Set by readArticleId; it stays null when the payload has no "extra_key" entry or fails to
	 * parse, and that null is then passed on as the extra.
	 */
	private String articleId;

	protected SharedPreferences mSharedPreferences;

	boolean isAppFinish = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		readArticleId(bundle);

		// JPush 用户接收到通知栏消息时 ,处理自定义的动作 ,根据Intent Action进行处理
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			 mSharedPreferences = context.getSharedPreferences("zhaike.xml",
			 Context.MODE_PRIVATE);
			 isAppFinish = mSharedPreferences.getBoolean("isAppFinish", true);
             if (!isAppFinish) {
            	 jump2ArticalDetail(context);
			}
             else {
            	 jump2splash(context);
			}
		}
	}

    
	/**
	 * 
	 * App未开启状态下   跳转到splash界面
	 * @param context
	 */
	private void jump2splash(Context context) {

		Intent intent = new Intent(context, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("article_id", articleId);
		context.startActivity(intent);

	}

    
	/**
	 * App已开启状态下   跳转到文章详情界面
	 * @param context
	 */
	private void jump2ArticalDetail(Context context) {

		Intent homeIntent = new Intent(context, HomeActivity.class);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Intent detailIntent = new Intent(context, ArticleDetailActivity.class);
		detailIntent.putExtra("article_id", articleId);

		// startActivities stacks the intents in array order, so going back from the article detail
		// lands on HomeActivity; CLEAR_TOP removes any screens above an existing HomeActivity.
		Intent[] intents = { homeIntent, detailIntent };
		context.startActivities(intents);
	}

    
	//获得文章id
	private void readArticleId(Bundle bundle) {
		// An absent or empty extra reads as "", which skips parsing and leaves articleId
		// unchanged.
		boolean isEmpty = bundle.getString(JPushInterface.EXTRA_EXTRA, "")
				.isEmpty();

		try {
			if (!isEmpty) {

				JSONObject json = new JSONObject(
						bundle.getString(JPushInterface.EXTRA_EXTRA));

				@SuppressWarnings("unchecked")
				Iterator<String> it = json.keys();

				while (it.hasNext()) {
					String myKey = it.next().toString();
					if (myKey.equals("extra_key")) {
						articleId = json.optString(myKey);
					}
				}
			}

		} catch (JSONException e) {

		}
	}

}
