/*
 * Builds the shared image display options on the first call and returns that same object on every
 * later call.
 */
package com.obmerex.easycar.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的公用显示选项：内存和磁盘缓存
 */
public class UniversalimageloaderOptions {

	private static DisplayImageOptions options;

	public static DisplayImageOptions getOptions() {
		if (options == null) {
			// Images are cached in memory and on disk, and EXIF orientation is applied. RGB_565
			// uses two bytes per pixel and has no alpha.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}
}
