/*
 * Produces lowercase hexadecimal MD5 digests of UTF-8 text: md5 asks md5Hex for the 32-character
 * form, and md5Hex renders the digest bytes through bytesToHex. Failures are printed and give null
 * rather than an exception.
 */
package com.renvanex.base.util;

import java.security.MessageDigest;

public class Md5Utils {

	public static String md5(String plaintext) {
		String ciphertext = null;
		try {
			ciphertext = md5Hex(plaintext, 32);
		} catch (Exception e) {
			// unexpected exception
			e.printStackTrace();
		}
		return ciphertext;
	}

	/**
	 * @param bit
	 *            16 or 32
	 */
	public static String md5Hex(String data, int bit) {
		String retv = null;
		try {
			final String MD5 = "MD5";
			// The algorithm name can be overridden by the MD5.algorithm system property and falls
			// back to MD5.
			MessageDigest md = MessageDigest.getInstance(System.getProperty(
					"MD5.algorithm", MD5));
			byte[] datas = md.digest(data.getBytes("utf-8"));
			if (bit == 16) {
				// The 16-character form is the middle of the 32-character string, characters 8
				// through 23.
				retv = bytesToHex(datas).substring(8, 24);
			} else {
				retv = bytesToHex(datas);
			}

		} catch (Exception e) {
			// unexpected exception
			e.printStackTrace();
		}
		return retv;
	}

	public static String bytesToHex(byte[] data) {
		String retv = null;
		if (data != null && data.length > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < data.length; i++) {
				// Masking turns a signed byte such as -1 into 255, so toHexString gives ff rather
				// than ffffffff; values below 16, such as 0x0a, get a leading zero to stay two
				// digits.
				int x = 0xFF & data[i];
				String hex = Integer.toHexString(x);
				if (hex.length() < 2) {
					stringBuilder.append(0);
				}
				stringBuilder.append(hex);
			}
			retv = stringBuilder.toString();
		}
		return retv;
	}
}
