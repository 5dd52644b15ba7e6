package com.renvanex.woa.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数的加密。结果为 URL 安全的 Base64，可直接放入查询串。
 * <code>
 * rsaEncrypt()       RSA/ECB/PKCS1Padding，公钥为 Base64 的 X.509 格式
 * symmetricEncrypt() AES/ECB/PKCS5Padding，密钥为 secret 的 MD5
 * </code>
 */
public class Crypto {

	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private static final SecureRandom random = new SecureRandom();

	/**
	 * The output uses the URL-safe alphabet ('-' and '_') without padding or line breaks, so it
	 * can go into a query string unescaped. For example, 16 bytes become 22 characters instead of
	 * 24.
	 */
	private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	public static String rsaEncrypt(String publicKey, String plain) {
		try {
			// The key is decoded with DEFAULT flags, so standard Base64 with padding and line
			// breaks is accepted.
			byte[] encoded = Base64.decode(publicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			// With PKCS1 padding the plaintext may be at most the key size minus 11 bytes, e.g.
			// 117 bytes for a 1024-bit key. Longer input fails and is rethrown as
			// IllegalStateException.
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), FLAGS);
		} catch (Exception e) {
			throw new IllegalStateException("rsa encrypt failed", e);
		}
	}

	public static String symmetricEncrypt(String plain, String secret) {
		try {
			// MD5 always yields 16 bytes, so the cipher is always AES-128 whatever the secret's
			// length.
			byte[] key = MessageDigest.getInstance("MD5").digest(secret.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), FLAGS);
		} catch (Exception e) {
			throw new IllegalStateException("encrypt failed", e);
		}
	}

	/**
	 * 用 CONFIG 下发的 key 加密，密钥为 key 与 appId 相连
	 */
	public static String encrypt(String key, String plain, String appId) {
		// The order matters: key "k" with appId "a" gives the secret "ka".
		return symmetricEncrypt(plain, key + appId);
	}

	public static String encryptPhone(String phone, String appId) {
		// The phone number uses appId alone as the secret.
		return symmetricEncrypt(phone, appId);
	}

	/**
	 * Draws from 62 characters with SecureRandom. Length 0 gives ""; a negative length throws from
	 * the StringBuilder.
	 */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
