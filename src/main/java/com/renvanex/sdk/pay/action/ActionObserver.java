package com.renvanex.sdk.pay.action;

import java.util.Observable;
import java.util.Observer;

/**
 * 支付数据交互类的观察者，主要用于订阅该类的事件
 * 
 *
 */
public abstract class ActionObserver implements Observer {
	protected ActionSupport action;

	/**
	 * 数据交换类
	 * 
	 * @param action
	 *            被观察的数据交换对象
	 */
	public ActionObserver(ActionSupport action) {
		this.action = action;
	}

	@Override
	public void update(Observable observable, Object data) {
		// 0 表示成功，1 和 2 表示失败
		switch ((Integer) data) {
		case ActionSupport.SUCCESS:
			// Reads the result from the watched action, not from the notification argument.
			this.onSuccess(action.data);
			break;
		case ActionSupport.FAILURE:
		case ActionSupport.ERROR:
			this.onFailure(action.errorCode, action.errorMsg);
			break;
		}
	}

	/**
	 * 数据请求成功
	 * 
	 * @param data
	 *            请求到的数据
	 */
	protected abstract void onSuccess(Object data);

	/**
	 * 数据交换失败回调
	 * 
	 * @param code
	 *            错误码
	 * @param msg
	 *            错误信息
	 */
	protected abstract void onFailure(int code, String msg);

}
