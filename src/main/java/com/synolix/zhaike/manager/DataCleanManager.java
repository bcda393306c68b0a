/*
 * Sums and deletes the files under the app's internal cache directory and, when external storage
 * is mounted, its external cache directory. Both walks recurse through subdirectories and skip
 * directories that are null or cannot be listed.
 */
package com.synolix.zhaike.manager;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存（内部缓存目录和外部缓存目录）的大小统计与清除
 */
public class DataCleanManager {

	/**
	 * 缓存大小，如 "0.0KB"、"1.2MB"
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	/**
	 * 清除缓存
	 * 
	 * @param context
	 */
	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	// 删除目录中的内容，目录本身保留
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Children are emptied first because File.delete fails on a directory that is not
				// empty.
				deleteDir(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) throws Exception {
		long size = 0;
		if (file == null) {
			return size;
		}
		File[] children = file.listFiles();
		// listFiles returns null for a plain file or an unreadable directory, which then adds 0.
		if (children == null) {
			return size;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				size += getFolderSize(child);
			} else {
				size += child.length();
			}
		}
		return size;
	}

	// 以KB、MB、GB或TB为单位，保留一位小数
	private static String getFormatSize(double size) {
		String[] units = { "KB", "MB", "GB" };
		// Each step divides by 1024. For example, 1536 bytes gives 1.5 and "1.5KB", while 5000000
		// bytes gives 4882.8 KB and then 4.77, shown as "4.8MB". Under 1024 bytes the result is a
		// fraction such as "0.5KB".
		double value = size / 1024;
		for (String unit : units) {
			if (value < 1024) {
				return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
						.toPlainString() + unit;
			}
			value /= 1024;
		}
		return new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP)
				.toPlainString() + "TB";
	}

}
