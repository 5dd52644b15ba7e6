/*
 * Keeps a process-wide debug flag, set by init only when external storage is mounted and a
 * renvanex/sdk/debug file exists there.
 */
package com.renvanex.base.runtime;

import android.content.Context;

import com.renvanex.base.util.ResourceUtils;

public class DebugFlags {
	private static boolean debugEnabled = false;

	/**
	 * 初始化调试环境变量
	 */
	public static void init(Context context) {
		if (ResourceUtils.isExternalStorageMounted()) {
			debugEnabled = ResourceUtils.sdcardFileExists("renvanex/sdk/" + "debug");
		}
	}

	/**
	 * 得到调试模式
	 */
	public static boolean isDebugEnabled() {
		return debugEnabled;
	}
}
