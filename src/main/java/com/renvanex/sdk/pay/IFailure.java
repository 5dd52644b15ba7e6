package com.renvanex.sdk.pay;

/**
 * 支付API失败回调
 * 
 *
 */
public interface IFailure {

	/**
	 * 系统错误代码
	 */
	public static final int CODE_SYSTEM_ERROR = 150;

	/**
	 * 失败回调
	 * 
	 * @param code
	 *            错误码
	 * @param msg
	 *            错误代码解释
	 */
	void onFailure(int code, String msg);
}
