package com.renvanex.platform;

/**
 * 平台结果回调：code 为结果码（见 UserWrapper、PaymentWrapper），msg 为结果数据
 */
public interface PlatformSdkListener {

	/**
	 * User codes (1xx) and payment codes (2xx) both arrive through this one method.
	 */
	void onCallBack(int code, String msg);
}
