package com.renvanex.sdk.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付请求数据的加密
 *
 */
public class SecurityUtil {

	/**
	 * AES 加密：密钥为 key 的 MD5，结果为小写十六进制，可直接放进查询串
	 */
	public static String encrypt(String plain, String key) throws Exception {
		// MD5 gives 16 bytes, so the cipher is AES-128 whatever the key's length.
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("utf-8"));
		// With PKCS5 padding the output is the input rounded up to the next 16 bytes: 20 plain
		// bytes give 32 bytes, which is 64 hex characters.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, "AES"));
		StringBuilder sb = new StringBuilder();
		for (byte b : cipher.doFinal(plain.getBytes("utf-8"))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
