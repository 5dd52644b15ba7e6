/*
 * Callbacks for PassportApi.executeAsync, invoked on its background request thread.
 */
package com.renvanex.passport.action;

public interface ResponseListener {

	void onSuccess(String result);
	
	void onError(int errorCode, String errorMessage);
}
