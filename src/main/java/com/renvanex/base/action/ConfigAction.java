package com.renvanex.base.action;

/**
 * 统计开关：没有 appId 时关闭全部采集与上报
 */
public class ConfigAction {
	private static volatile boolean disabled;

	public static boolean isDisabled() {
		return disabled;
	}

	public static void setDisabled(boolean value) {
		disabled = value;
	}
}
