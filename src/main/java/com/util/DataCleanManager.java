/*
 * Empties the internal cache directory and, when external storage is mounted, the external one.
 * Both directories themselves are left in place.
 */
package com.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除应用的缓存目录
 */
public class DataCleanManager {

	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static void deleteContents(File dir) {
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			// A directory's contents are removed first because File.delete fails on a non-empty
			// directory. Failed deletions are ignored.
			if (files[i].isDirectory()) {
				deleteContents(files[i]);
			}
			files[i].delete();
		}
	}
}
