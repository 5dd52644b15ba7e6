package com.renvanex.platform;

import android.app.Activity;

import com.renvanex.platform.executor.AppConfig;

/**
 * 用户接口：登录、登出和插件功能，实现类（执行器）由 YmnFeatures 按名称找到
 */
public abstract class UserInterface {

	private static UserInterface instance;
	/**
	 * Separate from PaymentInterface's listener; set each one on its own.
	 */
	private static PlatformSdkListener listener;

	/**
	 * A null lookup result is not cached, so the next call retries.
	 */
	public static UserInterface getInstance() {
		if (instance == null) {
			instance = YmnFeatures.findUserExecutor();
		}
		return instance;
	}

	public static void setListener(PlatformSdkListener l) {
		listener = l;
	}

	public static PlatformSdkListener getListener() {
		return listener;
	}

	public abstract void init(Activity activity);

	public abstract void login();

	/** 设置回调并登录 */
	public abstract void thirdLogin(PlatformSdkListener listener);

	public abstract boolean isLogined();

	public abstract String getUserId();

	public abstract String getPid();

	/**
	 * Uses platform.executor.AppConfig, not the passport AppConfig that holds app and area ids.
	 */
	public String getGid() {
		return AppConfig.getGroupId();
	}

	public abstract boolean isSupportFunction(String function);

	public abstract void callFunction(String method);

	public abstract void callFunction(String method, String[] args);

	public abstract Object getExt();

	public abstract void release();
}
