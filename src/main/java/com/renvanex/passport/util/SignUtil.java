package com.renvanex.passport.util;

import com.renvanex.base.util.Md5Utils;

/**
 * 请求签名，signature_method=MD5
 */
public class SignUtil {

	/**
	 * Hashes the text exactly as given; the caller builds the string to sign.
	 */
	public static String sign(String text) {
		return Md5Utils.md5(text);
	}
}
