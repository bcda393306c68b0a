/*
 * Turns a Bitmap into a single-line Base64 string so image data can travel as text.
 */
package com.synolix.zhaike.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BASE64Util {

	/**
	 * 把图片转成Base64字符串（JPEG，不换行）
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 keeps full JPEG quality, but JPEG drops any alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

}
