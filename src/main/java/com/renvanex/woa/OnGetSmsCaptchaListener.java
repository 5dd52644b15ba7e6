package com.renvanex.woa;

/**
 * The base ActionObserver does not call this onSuccess, because the listener is not an IResult.
 */
public interface OnGetSmsCaptchaListener extends IFailure {

	/**
	 * @param requestId 本次短信请求的编号
	 */
	void onSuccess(String requestId);
}
