/*
 * Static photo helpers: decode a file downscaled by a power-of-two sample size, read its EXIF
 * rotation, rotate a bitmap, and save one as JPEG at quality 90. A caller reads the degree from
 * the file path before rotating the decoded bitmap by it.
 */
package com.mc.youyuanhui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理：压缩、旋转、保存
 */
public class ImageTools {

	/**
	 * 按目标宽高取样读取图片
	 */
	public static Bitmap getSmallBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the dimensions and no pixels, so outWidth and outHeight are
		// known before the sample size is chosen.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while one more halving still leaves both sides at least the
		// requested size. For example, 4000x3000 with a request of 800x600 goes 1, 2, 4, giving
		// 1000x750, and stops because 500x375 would be too small.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 读取图片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any other orientation value, or an IOException while reading the EXIF data, gives 0.
		return 0;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// The filter flag smooths the rotated pixels; the source bitmap is not recycled here, so
		// the caller holds both bitmaps.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 以jpg格式保存图片到指定路径
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality 90 of 100 trades a little detail for a smaller file; the stream is closed
			// only when compress returns without throwing.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
