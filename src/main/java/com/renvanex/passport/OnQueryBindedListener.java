package com.renvanex.passport;

public interface OnQueryBindedListener extends IFailure {

	/**
	 * Either element of the SecurityInfo is null unless its setter ran.
	 */
	void onSuccess(SecurityInfo info);
}
