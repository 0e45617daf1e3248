/*
 * Lazily created singleton with bitmap helpers. It saves at quality 100, decodes a file, scales
 * down to a bound and rotates. It also reads the EXIF orientation as degrees that rotate accepts.
 */
package com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读写, 缩小和旋转
 */
public class ImageUtil {

	private static ImageUtil instance;

	public static synchronized ImageUtil get() {
		if (instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}

	public void saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	public Bitmap getFileBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public Bitmap reduce(Bitmap bitmap, int width, int height, boolean keepRatio) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// A bitmap already within both bounds is returned as the same object, unscaled.
		if (w <= width && h <= height) {
			return bitmap;
		}
		// Without keepRatio, each side is clamped on its own. For example, 400x300 into 200x200
		// becomes 200x200.
		int newW = Math.min(w, width);
		int newH = Math.min(h, height);
		if (keepRatio) {
			// With keepRatio, the smaller factor fits both bounds. For example, 400x300 into
			// 200x200 gives a scale of 0.5, so the result is 200x150.
			float scale = Math.min((float) width / w, (float) height / h);
			newW = Math.max(1, Math.round(w * scale));
			newH = Math.max(1, Math.round(h * scale));
		}
		return Bitmap.createScaledBitmap(bitmap, newW, newH, true);
	}

	public Bitmap rotate(Bitmap bitmap, int degrees) {
		// Multiples of 360, including 0, return the input bitmap itself.
		if (degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public int getAngle(String path) throws IOException {
		int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		// Mirrored and unknown orientations fall through to 0.
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}
}
