/*
 * Holds relative directory names for images, data and plugins, plus helpers for a private
 * resource_cfg SharedPreferences store and for files on external storage. Paths given to
 * sdcardFileExists are relative to getSdcardRoot, which already ends with a separator, so they
 * should not start with one.
 */
package com.renvanex.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class ResourceUtils {

	/**
	 * Each path ends in a slash so a file name can be appended directly, and each full form is its
	 * short form with a corvane/ prefix.
	 */
	public static String imagesDirFull = "corvane/sdk/imgs/";
	public static String imagesDirShort = "sdk/imgs/";

	public static String dataDirFull = "corvane/sdk/data/";
	public static String dataDirShort = "sdk/data/";
	
	public static String pluginsDirFull = "corvane/sdk/plgs/";
	public static String pluginsDirShort = "sdk/plgs/";

	public static String getCachedString(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(
				"resource_cfg", Context.MODE_PRIVATE);
		// Returns null when the key was never saved.
		return preferences.getString(key, null);
	}

	public static boolean isExternalStorageMounted() {
		String externalStorageState = Environment.getExternalStorageState();
		return externalStorageState.equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean saveCachedString(Context context, String key,
			String value) {
		try {
			SharedPreferences preferences = context.getSharedPreferences(
					"resource_cfg", Context.MODE_PRIVATE);
			// commit writes synchronously and reports whether the write reached storage; an
			// exception also gives false.
			return preferences.edit().putString(key, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean sdcardFileExists(String fullPath) {
		// For example, corvane/sdk/data/x is checked as the storage root, then its separator, then
		// corvane/sdk/data/x.
		return fileExists(getSdcardRoot() + fullPath);
	}

	public static String getSdcardRoot() {
		return Environment.getExternalStorageDirectory().toString()
				+ File.separator;
	}

	public static boolean fileExists(String fullPath) {
		return new File(fullPath).exists();
	}

}
