/*
 * Lazily created singleton for image files. getSDFileRoot returns the app folder on external
 * storage, creating it if needed. getFile turns a Uri into a local File, copying non-file Uris
 * into album_temp.png in that folder. getBitmap downloads and decodes an image, and
 * getRoundedCornerBitmap clips a bitmap to a rounded shape. upload posts a file as a multipart
 * "photo" part and returns the reply text. getBitmap and upload block the calling thread.
 */
package com.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.AuthFailureError;
import com.http.MultipartOldRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片文件的存放, 下载和上传
 */
public class FileUtil {

	private static FileUtil instance;

	public static synchronized FileUtil get() {
		if (instance == null) {
			instance = new FileUtil();
		}
		return instance;
	}

	public String getSDFileRoot() {
		File dir = new File(Environment.getExternalStorageDirectory(), "bratavia");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	public File getFile(Context context, Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		// Every non-file Uri is copied to the same file name, so a later call overwrites the
		// previous copy.
		File file = new File(getSDFileRoot(), "album_temp.png");
		InputStream in = context.getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		try {
			copy(in, out);
		} finally {
			in.close();
			out.close();
		}
		return file;
	}

	public Bitmap getBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = conn.getInputStream();
			// decodeStream returns null when the bytes are not a decodable image, and that null is
			// passed back to the caller.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}

	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is half the shorter side. A 200x100 bitmap gets radius 50, and a
		// square bitmap comes out as a circle.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, which clips the
		// bitmap to that shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public String upload(String url, File file) throws IOException {
		// This request object only builds the headers and body. It is not added to any queue here,
		// so its null listeners are not called.
		MultipartOldRequest multipart = new MultipartOldRequest(url, null, null, "photo", file, null);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", multipart.getBodyContentType());
			OutputStream out = conn.getOutputStream();
			out.write(multipart.getBody());
			out.close();
			InputStream body = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(body, bos);
			body.close();
			return bos.toString("UTF-8");
		} catch (AuthFailureError e) {
			throw new IOException(e);
		} finally {
			conn.disconnect();
		}
	}

	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
