package com.renvanex.passport;

/**
 * Not an IResult, so ActionObserver's base notifySuccess skips it; RegisterPhoneFlow implements
 * it.
 */
public interface OnValidateSmsCaptchListener extends IFailure {

	void onSuccess();
}
