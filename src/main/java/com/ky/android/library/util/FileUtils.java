/*
 * Reports the external storage state and builds time-stamped image file names.
 */
package com.ky.android.library.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

	/**
	 * SD卡是否存在
	 * 
	 * @return boolean
	 */
	public static boolean isSDCardMounted() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * SD卡是否只读
	 * 
	 * @return boolean
	 */
	public static boolean isSDCardMountedReadOnly() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	/**
	 * 根据当前日期生成图片名称
	 * 
	 * @param extensionName
	 *            扩展名
	 * @return String
	 */
	public static String getPhotoFileName(String extensionName) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMddHHmmss");
		// Yields IMG_ plus a timestamp to the second. A dot is added only if the extension lacks
		// one, so "jpg" and ".jpg" both give ".jpg". Two calls within the same second produce the
		// same name.
		return dateFormat.format(date) + (extensionName.startsWith(".") ? "" : ".") + extensionName;
	}
}
