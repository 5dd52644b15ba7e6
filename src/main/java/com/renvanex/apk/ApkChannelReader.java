package com.renvanex.apk;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.renvanex.io.ChunkFileReader;

/**
 * Reads the channel information that packaging writes into the APK signing block: one chunk, a
 * JSON object of strings.
 */
public class ApkChannelReader {

	public static final int CHANNEL_CHUNK_ID = 0x71777777;

	/**
	 * Returns null when the APK has no channel chunk or the chunk is not a JSON object.
	 */
	public static Map<String, String> readChannelInfo(String apkPath) {
		String value = ChunkFileReader.readString(new File(apkPath), CHANNEL_CHUNK_ID);
		if (value == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(value);
			Map<String, String> info = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				info.put(key, json.optString(key));
			}
			return info;
		} catch (JSONException e) {
			return null;
		}
	}
}
