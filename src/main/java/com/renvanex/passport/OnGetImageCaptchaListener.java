package com.renvanex.passport;

public interface OnGetImageCaptchaListener extends IFailure {

	/**
	 * All three values come together in a single success call.
	 */
	void onSuccess(String captchaId, boolean needValidate, String captchaData);
}
