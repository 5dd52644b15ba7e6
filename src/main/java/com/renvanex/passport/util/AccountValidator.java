package com.renvanex.passport.util;

import java.util.regex.Pattern;

/**
 * 账号格式：手机号或邮箱
 */
public class AccountValidator {

	/**
	 * Accepts 11 digits starting 13, 15 or 18; a leading + or a country code fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$");

	/**
	 * The domain needs at least one dot, so user@localhost fails.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isMobile(String account) {
		return account != null && MOBILE.matcher(account).matches();
	}

	public static boolean isEmail(String account) {
		return account != null && EMAIL.matcher(account).matches();
	}
}
