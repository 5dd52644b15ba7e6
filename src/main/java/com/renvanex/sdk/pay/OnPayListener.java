package com.renvanex.sdk.pay;

/**
 * 支付结果监听器
 * 
 *
 */
public interface OnPayListener extends IFailure {
	/**
	 * 用户取消支付的错误码
	 */
	public static final int CODE_USER_CACEL_PAY = 6001;

	/**
	 * 支付成功
	 * 
	 */
	void onSuccess(Order result);
}
