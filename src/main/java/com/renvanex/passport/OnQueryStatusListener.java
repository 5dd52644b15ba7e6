package com.renvanex.passport;

public interface OnQueryStatusListener extends IFailure {

	/**
	 * Success carries only the query session key, as text.
	 */
	void onSuccess(String querySessionKey);
}
