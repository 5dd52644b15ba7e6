package com.renvanex.base.action;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

/**
 * 把 ActionSupport 的通知 (SUCCESS / FAILURE / ERROR) 转成 onSuccess / onError
 */
public abstract class ActionObserver implements Observer {
	private final ActionSupport action;

	public ActionObserver(ActionSupport action) {
		this.action = action;
	}

	@Override
	public void update(Observable observable, Object data) {
		if ((Integer) data == ActionSupport.SUCCESS) {
			onSuccess(action.result);
		} else {
			onError(action.errorCode, action.errorMessage);
		}
	}

	public abstract void onSuccess(Object result);

	public void onError(int resultCode, String message) {
		Log.w("ActionObserver2", "action failed " + resultCode + " " + message);
	}
}
