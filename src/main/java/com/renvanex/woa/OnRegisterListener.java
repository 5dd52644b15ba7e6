package com.renvanex.woa;

public interface OnRegisterListener extends IFailure {

	/**
	 * The base ActionObserver does not call this onSuccess, because the listener is not an
	 * IResult.
	 */
	void onSuccess(String userId, String account, String sessionKey);
}
