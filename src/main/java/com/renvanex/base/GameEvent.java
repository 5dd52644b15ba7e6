package com.renvanex.base;

import android.content.Context;

/**
 * 游戏事件接口，与 BFAnalyticsEvent 同名接口对应：类型与上报逻辑都交给 BFAnalyticsEvent。
 */
public class GameEvent {

	/**
	 * 用户登录信息
	 */
	public static class LoginInfo extends BFAnalyticsEvent.LoginInfo {
	}

	/**
	 * 游戏启动信息
	 */
	public static class LaunchInfo extends BFAnalyticsEvent.LaunchInfo {
	}

	/**
	 * 新用户标记，BaseSdk.init 时按本设备当前版本是否首次启动算出。
	 */
	static class BaseInfo {
		static boolean defUserNew;
		static boolean defGameNew;
		static boolean defAreaNew;

		static void init(Context context) {
			String versionName = "";
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isNew = BFAnalyticsEvent.BaseInfo.inaccuracyNew(context, versionName);
			defUserNew = isNew;
			defGameNew = isNew;
			defAreaNew = isNew;
		}
	}

	/**
	 * 事件:游戏启动
	 */
	public static void onLaunch(Context context, LaunchInfo info) {
		BFAnalyticsEvent.onLaunch(context, info);
	}

	/**
	 * 事件:用户登出
	 */
	public static void onLoginOut(Context context, LoginInfo info) {
		BFAnalyticsEvent.logout(context, info);
	}
}
