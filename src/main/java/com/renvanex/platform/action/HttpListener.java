package com.renvanex.platform.action;

/**
 * 平台 Http 请求的回调
 */
public interface HttpListener {

	/**
	 * Called on HttpHelper's worker thread, only for HTTP 200.
	 */
	void onComplete(String response);

	/**
	 * errorCode is the HTTP status, or ERROR_NETWORK (-1) when the request itself threw.
	 */
	void onError(int errorCode, String errorMsg);
}
