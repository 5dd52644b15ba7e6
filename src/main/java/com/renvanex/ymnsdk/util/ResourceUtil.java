package com.renvanex.ymnsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceUtil {

	private static final String PREFERENCES_NAME = "ymnsdk";

	public static String readPreferences(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sp.getString(key, null);
	}

	public static void savePreferences(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously.
		sp.edit().putString(key, value).commit();
	}

	public static String getAppDataDir(Context context) {
		return context.getApplicationInfo().dataDir;
	}

	public static void mkFileDirs(String path) {
		// The result is ignored; an existing directory is not an error.
		new File(path).mkdirs();
	}

	public static boolean assetFileExist(Context context, String fileName) {
		try {
			// Existence is tested by opening and closing the asset. Any failure, not only absence,
			// gives false.
			context.getAssets().open(fileName).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** 把 assets 中的文件复制到 dest，成功返回 true */
	public static boolean retrieveFileFromAssets(Context context, String fileName, String dest) {
		try {
			InputStream in = context.getAssets().open(fileName);
			// Overwrites dest. Its parent directory must already exist, e.g. made with mkFileDirs.
			OutputStream out = new FileOutputStream(dest);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
