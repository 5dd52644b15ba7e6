package com.renvanex.base.runtime;

/**
 * 调试日志开关，同 DebugFlags
 */
public class LogConfig {
	/**
	 * Returns whatever DebugFlags.isDebugEnabled returns on each call; nothing is cached here.
	 */
	public static boolean isDebugEnabled() {
		return DebugFlags.isDebugEnabled();
	}
}
