package com.renvanex.platform;

import android.app.Activity;
import android.content.Intent;

/**
 * 平台SDK：实现类（执行器）由 YmnFeatures 按名称找到
 */
public abstract class PlatformSdk {

	private static PlatformSdk instance;

	/**
	 * A null lookup result is not cached, so the next call looks it up again.
	 */
	public static PlatformSdk getInstance() {
		if (instance == null) {
			instance = YmnFeatures.findPlatformExecutor();
		}
		return instance;
	}

	/** 渠道插件的 id */
	public abstract String getPlatformId();

	/** 渠道插件的名称，如 "uc" */
	public abstract String getPlatformName();

	public abstract void init(Activity activity);

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onNewIntent(Intent intent);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void release();
}
