package com.renvanex.platform;

/**
 * 用户相关的结果码
 */
public class UserWrapper {

	/**
	 * Codes share one listener with PaymentWrapper's 2xx codes, so the ranges must stay apart.
	 */
	public static final int ACTION_RET_LOGIN_SUCCESS = 102;
	public static final int ACTION_RET_LOGOUT_SUCCESS = 103;
	public static final int ACTION_RET_LOGIN_VERIFY_FAIL = 106;
	public static final int ACTION_RET_CHANNEL_LOGOUT_SUCCESS = 107;
	public static final int ACTION_RET_ACCOUNT_SWITCH = 115;
}
