package com.renvanex.woa;

public interface OnCheckAccountExistListener extends IFailure {

	/**
	 * The base ActionObserver never calls this form; it calls onSuccess only on IResult listeners.
	 */
	void onSuccess(boolean existing, String account);
}
