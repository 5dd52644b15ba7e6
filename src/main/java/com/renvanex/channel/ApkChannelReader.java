package com.renvanex.channel;

import java.util.Map;

/**
 * The channel id kept in the APK's channel chunk (see com.renvanex.apk.ApkChannelReader).
 */
public class ApkChannelReader {

	/**
	 * Null when the APK has no channel info or that info has no "channel" entry.
	 */
	public static String readChannel(String apkPath) {
		Map<String, String> info = com.renvanex.apk.ApkChannelReader.readChannelInfo(apkPath);
		return info == null ? null : info.get("channel");
	}
}
