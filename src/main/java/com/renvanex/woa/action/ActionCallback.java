package com.renvanex.woa.action;

public interface ActionCallback {

	/**
	 * Endpoints calls this on its request thread with the UTF-8 body of a 200 response.
	 */
	void onResponse(String json);

	/**
	 * errorCode is the HTTP status, 600 for a timeout or 601 for any other exception.
	 */
	void onError(int errorCode, String reason);
}
