package com.renvanex.woa;

public interface OnRegisterBySmsListener extends IFailure {

	/**
	 * The base ActionObserver does not call this onSuccess, because the listener is not an
	 * IResult.
	 */
	void onSuccess(String token);
}
