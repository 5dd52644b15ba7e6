package com.renvanex.base.action;

import android.content.Context;
import android.util.Log;

import java.util.Observable;

import org.json.JSONObject;

/**
 * 统计请求的基类：execute 在后台线程发出请求，回复为 JSON {"code":0,...}，code 为 0 时成功；
 * 结果通过 notifyObservers(SUCCESS / FAILURE / ERROR) 在该线程上通知。
 */
public abstract class ActionSupport extends Observable implements Runnable {
	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;
	public static final int ERROR = 2;

	protected Context context;
	protected Object[] params;
	public Object result;
	public int errorCode;
	public String errorMessage;

	public ActionSupport(Context context) {
		this.context = context;
	}

	public void buildParams(Object... params) {
		this.params = params;
	}

	/**
	 * 发出请求，返回回复正文
	 */
	protected abstract byte[] request() throws Exception;

	/**
	 * 成功回复的处理，返回值成为 result
	 */
	protected Object onResponse(JSONObject reply) throws Exception {
		return reply;
	}

	public void execute() {
		new Thread(this, getClass().getSimpleName()).start();
	}

	@Override
	public void run() {
		int status;
		try {
			JSONObject reply = new JSONObject(new String(request(), "UTF-8"));
			errorCode = reply.optInt("code", -1);
			if (errorCode == 0) {
				result = onResponse(reply);
				status = SUCCESS;
			} else {
				errorMessage = reply.optString("msg");
				status = FAILURE;
			}
		} catch (Exception e) {
			Log.w("ActionSupport", getClass().getSimpleName() + " failed: " + e);
			errorCode = -1;
			errorMessage = String.valueOf(e.getMessage());
			status = ERROR;
		}
		setChanged();
		notifyObservers(status);
	}
}
