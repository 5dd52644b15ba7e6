package com.renvanex.woa.util;

import android.util.Base64;

public class Encoder {

	/**
	 * 把 data 的前 len 个字节编码为 Base64
	 */
	public static String encode(byte[] data, int len) {
		// Encodes only bytes [0, len); a len beyond data.length throws. NO_WRAP keeps the result
		// on one line.
		return Base64.encodeToString(data, 0, len, Base64.NO_WRAP);
	}
}
