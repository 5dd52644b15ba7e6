/*
 * Starts a payment. pay stores the request URL in a static field, which AliPayAction reads as its
 * target. It fills an AliPayAction with the order fields and user credentials, attaches an
 * observer and starts the action. On success, the returned string goes with the order and listener
 * to AliPayHelper. On failure, the code and message go straight to listener.onFailure.
 */
package com.renvanex.sdk.pay;

import android.app.Activity;

import com.renvanex.sdk.pay.action.ActionObserver;
import com.renvanex.sdk.pay.action.AliPayAction;
import com.renvanex.sdk.pay.ali.AliPayHelper;

/**
 * 付费SDK的入口
 * 
 *
 */
public class PaySdk {

	public static String s_reqUrl = "";

	private PaySdk() {
	};

	/**
	 * 调起支付的API
	 * 
	 * @param activity
	 *            支付的Activity对象
	 * @param order
	 *            支付的订单对象，包含信息有：订单标题、描述、总金额、订单号等
	 * @param uid
	 *            用户id
	 * @param token
	 *            用户登录的校验串
	 * @param url
	 *            Http请求地址
	 * @param listener
	 *            支付结果监听器
	 */
	public static void pay(final Activity activity, final Order order,
			String uid, String token, String url, final OnPayListener listener) {
		// This must run before actionStart, since getURL returns this field. Each call overwrites
		// it.
		s_reqUrl = url;
		AliPayAction apa = new AliPayAction(activity);
		apa.putReqData(order.getTradeNo(), order.getAmount(), order.getTitle(),
				order.getDescription(), uid, token);
		apa.addObserver(new ActionObserver(apa) {
			@Override
			protected void onSuccess(Object data) {
				System.out.println(data);
				// data is the "alipaystr" string kept by AliPayAction.onSuccess.
				new AliPayHelper(activity).start(order, (String) data, listener);
			}

			@Override
			protected void onFailure(int code, String msg) {
				listener.onFailure(code, msg);
			}
		});
		apa.actionStart();
	}
}
