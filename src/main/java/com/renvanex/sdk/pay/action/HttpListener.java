package com.renvanex.sdk.pay.action;

/**
 * 支付Http请求的回调
 * 
 *
 */
public interface HttpListener {

	/**
	 * 服务器请求或者联网异常时的回调
	 * 
	 * @param errorCode
	 *            错误代码
	 * @param errorMsg
	 *            错误详细内容
	 */
	void onError(int errorCode, String errorMsg);

	/**
	 * 请求结果回调
	 * 
	 * @param str
	 *            服务器请求返回的字符串
	 */
	void onComplete(String str);
}
