package com.renvanex.passport;

public interface OnGetSmsCaptchaListener extends IFailure {

	/**
	 * Success carries only the SMS session key, as text.
	 */
	void onSuccess(String smsSessionKey);
}
