/*
 * Bridges a BaseAction's Observable notifications to an IFailure callback. The action calls
 * notifyObservers with an integer: 0 reports success, 1 a server error code, and 2 a transport or
 * parse failure. Both 1 and 2 end up in onFailure.
 */
package com.renvanex.woa.action;

import com.renvanex.woa.IFailure;
import com.renvanex.woa.IResult;

import java.util.Observable;
import java.util.Observer;

public class ActionObserver implements Observer {

	private BaseAction action;
	private IFailure failureListener;
	
	public ActionObserver() {
		
	}
	
	public ActionObserver(BaseAction action, IFailure failure) {
		this.action = action;
		failureListener = failure;
	}
	
	public void notifyFailure(int error, String message) {
		if (failureListener != null) {
			failureListener.onFailure(error, message);
		}
	}

	public void setAction(BaseAction action) {
		this.action = action;
	}
	
	/**
	 * The result argument is not passed on; onSuccess fires only when the listener also implements
	 * IResult.
	 */
	public void notifySuccess(Object result) {
		if (failureListener != null) {
			if (failureListener instanceof IResult) {
				((IResult)failureListener).onSuccess();
			}
		}
	}
	
	public void relayFailure(int error, String message) {
		notifyFailure(error, message);
	}
	
	@Override
	public void update(Observable o, Object what) {
		// Unboxing assumes the notification argument is a non-null Integer; any value other than
		// 0, 1 or 2 is ignored.
		int type = (Integer) what;
		switch (type) {
		case 0:
			notifySuccess(action.result);
			break;
		case 1:
			notifyFailure(action.resultCode, action.message);
			break;
		case 2:
			relayFailure(action.resultCode, action.message);
			break;
		}
	}

}
