/*
 * Starts the image loader, skin manager and push service once per process, before any activity.
 * Static maps hold each article's read and like counts and the time they were last fetched.
 */
package com.synolix.zhaike.application;

import android.app.Application;

import com.synolix.zhaike.util.InitLoaderUtil;
import com.zhy.changeskin.SkinManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * 应用：初始化图片加载、换肤和推送，保存文章阅读数、点赞数的本地缓存
 */
public class MyApplication extends Application {

	/** 文章（id）上次请求阅读数、点赞数的时间 */
	public static Map<String, Date> visitArticleReadInterfaceTimeMap = new HashMap<String, Date>();
	/** 文章（id）的阅读数 */
	public static Map<String, Integer> articleReadMap = new HashMap<String, Integer>();
	/** 文章（id）的点赞数 */
	public static Map<String, Integer> articleLikeMap = new HashMap<String, Integer>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The static maps are in memory only, so they are empty again after the process restarts.
		InitLoaderUtil.initImageLoader(this);
		SkinManager.getInstance().init(this);
		JPushInterface.init(this);
	}
}
