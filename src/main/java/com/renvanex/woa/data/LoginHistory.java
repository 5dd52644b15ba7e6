package com.renvanex.woa.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上次登录成功的帐号与密码
 */
public class LoginHistory {

	public static class Account {

		public String userName;

		public String password;

		public Account(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}
	}

	public static void save(Context context, Account account) {
		// commit() writes synchronously and blocks until the values are stored.
		prefs(context).edit().putString("userName", account.userName).putString("password", account.password).commit();
	}

	/**
	 * 没有历史帐号时返回 null
	 */
	public static Account load(Context context) {
		SharedPreferences prefs = prefs(context);
		String userName = prefs.getString("userName", null);
		// A missing userName means there is no history, even if a password is stored. The password
		// itself may be null.
		return userName == null ? null : new Account(userName, prefs.getString("password", null));
	}

	private static SharedPreferences prefs(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences("woa_login_history", 0);
	}
}
