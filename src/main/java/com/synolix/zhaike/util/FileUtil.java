/*
 * Saves a Bitmap into the device's shared image store through MediaStore and returns its content
 * Uri.
 */
package com.synolix.zhaike.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtil {

	/**
	 * 把图片保存到系统相册
	 * 
	 * @param cr
	 * @param bitmap
	 * @return 保存后的Uri，失败时为null
	 */
	public static Uri addImageAsApplication(ContentResolver cr, Bitmap bitmap) {
		// The millisecond time serves as both title and description, so two saves in the same
		// millisecond share a name.
		String name = String.valueOf(System.currentTimeMillis());
		String url = MediaStore.Images.Media.insertImage(cr, bitmap, name, name);
		if (url == null) {
			return null;
		}
		return Uri.parse(url);
	}

}
