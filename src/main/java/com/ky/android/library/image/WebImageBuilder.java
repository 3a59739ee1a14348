/*
 * Helpers for decoding web images: one picks a power-of-two sample size from bounds already read
 * into the options, and the other reads a stream fully into memory.
 */
package com.ky.android.library.image;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 网络图片的读取与缩放
 */
public class WebImageBuilder {

	/**
	 * 解码用的 inSampleSize：options 里已由 inJustDecodeBounds 取得原图宽高，返回最小的 2 的幂，
	 * 使缩小后的像素数不超过 maxNumOfPixels，且短边不小于 minSideLength。-1 表示不设该限制；
	 * 如 1000x800 的图、上限 40 * 160 像素，得 16（62x50）。
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int width = options.outWidth;
		int height = options.outHeight;
		int sampleSize = 1;
		// A missing size, or a pixel cap of zero or below (including -1), skips sampling and
		// returns 1.
		if (width <= 0 || height <= 0 || maxNumOfPixels <= 0)
			return sampleSize;
		// The products are computed in double so that width * height cannot overflow int. For
		// example, with minSideLength 100, a 1000x800 image and a cap of 6400, the loop stops at
		// 8, because 16 would cut the short side to 50.
		while ((double) width * height / ((double) sampleSize * sampleSize) > maxNumOfPixels
				&& (minSideLength == -1 || Math.min(width, height) / (sampleSize * 2) >= minSideLength)) {
			sampleSize *= 2;
		}
		return sampleSize;
	}

	/**
	 * 读完输入流的全部字节（流不关闭，由调用者关闭）
	 */
	public static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
