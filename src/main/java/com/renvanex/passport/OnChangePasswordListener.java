package com.renvanex.passport;

/**
 * Not an IResult, so ActionObserver's base notifySuccess does not call this.
 */
public interface OnChangePasswordListener extends IFailure {

	void onSuccess();
}
