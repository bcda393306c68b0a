/*
 * Gathers small static helpers: email format checking, UTF-8 Base64 encoding, downloading image
 * bytes over HTTP, a category icon lookup and bitmap scaling. Each method stands on its own, and
 * the compiled email pattern is their only shared state.
 */
package com.synolix.zhaike.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import com.synolix.zhaike.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class Util {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * 是否为邮箱地址
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 对字符串做Base64编码（UTF-8，不换行）
	 * 
	 * @param s
	 * @return
	 */
	public static String base64Encode(String s) {
		try {
			return Base64.encodeToString(s.getBytes("utf-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch falls back to
			// the default charset only in theory.
			return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
		}
	}

	/**
	 * 从网络下载图片
	 * 
	 * @param path
	 *            图片地址
	 * @return 图片的字节
	 * @throws IOException
	 */
	public static byte[] getImage(String path) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		// Five-second connect and read limits stop a stalled server from blocking the caller; a
		// timeout surfaces as an IOException.
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		conn.setRequestMethod("GET");
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs even when reading throws, so the connection is always released.
			conn.disconnect();
		}
	}

	/**
	 * 分类的图标。没有按分类区分的图标，所有分类、两种主题都用同一个占位图。
	 * 
	 * @param categoryName
	 *            分类名
	 * @param theme
	 *            当前主题
	 * @return drawable 的资源ID
	 */
	public static int getImage(String categoryName, int theme) {
		return R.drawable.ic_img;
	}

	/**
	 * 按比例缩放图片
	 * 
	 * @param bitmap
	 * @param scale
	 *            缩放比例
	 * @return
	 */
	public static Bitmap bitmapScale(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Passing true enables filtering; a scale of 0.5 on a 200×100 bitmap yields 100×50.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

}
