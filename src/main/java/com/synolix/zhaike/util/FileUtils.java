package com.synolix.zhaike.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	// 应用在SD卡上的目录，以"/"结尾
	public static String SDPATH = Environment.getExternalStorageDirectory()
			+ "/zhaike/";

	/**
	 * SDPATH 下的文件或目录是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public static boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 在 SDPATH 下创建目录
	 * 
	 * @param dirName
	 * @return
	 * @throws IOException
	 */
	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

}
