/*
 * Sets up the Universal Image Loader singleton and supplies display options for user avatars.
 * initImageLoader must run before images load through the singleton. Calling it again does nothing
 * because isInited is checked first.
 */
package com.synolix.zhaike.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.synolix.zhaike.R;

public class InitLoaderUtil {

	/**
	 * 初始化图片加载器（已初始化时不做任何事）
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			// The application context avoids tying an Activity to the process-wide loader.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context
					.getApplicationContext()));
		}
	}

	/**
	 * 用户头像的显示选项，默认为摘客头像
	 */
	public static DisplayImageOptions headOptions() {
		// RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha; the default head
		// image covers both an empty URI and a failed load.
		return new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_default_userhead)
				.showImageOnFail(R.drawable.ic_default_userhead)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
	}
}
