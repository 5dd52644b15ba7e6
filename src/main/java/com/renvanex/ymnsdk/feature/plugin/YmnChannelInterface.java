package com.renvanex.ymnsdk.feature.plugin;

import android.app.Activity;
import android.content.res.Configuration;

import com.renvanex.platform.PaymentWrapper;
import com.renvanex.platform.action.ActionObserver;
import com.renvanex.platform.action.RequestOrderStatusAction;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道插件的基类：登录、支付、登出、退出
 */
public abstract class YmnChannelInterface extends YmnPluginWrapper {

	private Map<String, String> payInfo;

	public Activity getActivity() {
		// Throws ClassCastException when the plugin was initialised with the application context
		// (APPLICATION entrance).
		return (Activity) getContext();
	}

	public boolean isScreenLandscape() {
		return getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public abstract void login();

	/** 记下当前订单（含服务端的 trade_code），供 checkOrder 查询 */
	public void pay(Map<String, String> payInfo) {
		// Only the reference is kept, so pay must be called before checkOrder for the query to
		// carry the order data.
		this.payInfo = payInfo;
	}

	/** 服务端验证登录后的用户数据，渠道可以在此补充字段 */
	public void onLogin(Map<String, String> data) {
	}

	public void exit() {
	}

	public void logout() {
	}

	public void submitUserInfo(LinkedHashMap<String, String> info) {
	}

	/**
	 * 渠道客户端没有支付成功回调时，向服务端查询当前订单：已支付 200，未支付 202，查询失败 201
	 */
	public void checkOrder() {
		RequestOrderStatusAction action = new RequestOrderStatusAction(getActivity());
		action.putReqData(payInfo);
		action.addObserver(new ActionObserver(action) {
			@Override
			public void onSuccess(Object message) {
				JSONObject data = (JSONObject) message;
				// Only status "1" counts as paid; any other or missing status is reported as
				// unpaid.
				if ("1".equals(data.optString("status"))) {
					sendResult(PaymentWrapper.PAYRESULT_SUCCESS, data.optString("trade_code"));
				} else {
					sendResult(PaymentWrapper.PAYRESULT_CANCEL, "未支付");
				}
			}

			@Override
			public void onFailure(int code, String msg) {
				sendResult(PaymentWrapper.PAYRESULT_FAIL, msg);
			}
		});
		// The outcome comes only through sendResult in the observer callbacks.
		action.actionStart();
	}
}
