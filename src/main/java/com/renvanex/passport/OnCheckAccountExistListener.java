package com.renvanex.passport;

public interface OnCheckAccountExistListener extends IFailure {

	/**
	 * The recommended names arrive as one String, not a list.
	 */
	void onSuccess(boolean existing, String recommendNames);
}
