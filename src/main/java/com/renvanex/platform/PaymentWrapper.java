package com.renvanex.platform;

/**
 * 支付相关的结果码
 */
public class PaymentWrapper {

	/**
	 * The 2xx codes share PlatformSdkListener with UserWrapper's 1xx codes and must not overlap
	 * them.
	 */
	public static final int PAYRESULT_SUCCESS = 200;
	public static final int PAYRESULT_FAIL = 201;
	public static final int PAYRESULT_CANCEL = 202;
}
