/*
 * Base for one HTTP request to the account service. A subclass fills params, or body, and a path.
 * execute sends the request through Endpoints with this object as callback. onResponse or onError
 * stores the outcome and runs run(), on the UI thread when possible. run() decodes the JSON
 * envelope, lets the subclass parse the payload into result, and notifies observers with 0, 1 or
 * 2.
 */
package com.renvanex.woa.action;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.renvanex.woa.core.AppConfig;
import com.renvanex.base.runtime.DebugFlags;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public abstract class BaseAction extends Observable implements ActionCallback, Runnable {

	protected Context context;
	
	protected Endpoints httpClient;
	
	/**
	 * A TreeMap keeps keys sorted, so the query string lists parameters alphabetically, and a
	 * repeated key keeps only its last value.
	 */
	protected TreeMap<String, String> params;
	
	protected byte[] body;
	
	// 1 sends the params as a query string, 2 posts the body
	protected int method;
	
	protected int actionType;
	
	protected Object result;
	
	protected int resultCode;
	
	/**
	 * When true and the context is an Activity, result handling and observer callbacks run on the
	 * UI thread; otherwise they run on whichever thread delivered the callback.
	 */
	protected boolean postToUi;
	
	protected String message;
	
	protected String responseJson;
	
	public BaseAction(Context ctx, int type) {
		context = ctx;
		actionType = type;
		httpClient = new Endpoints(ctx);
		method = 1;
		params = new TreeMap<String, String>();
		postToUi = true;
	}
	
	/**
	 * Added after a subclass's own params; these four keys overwrite any earlier entries with the
	 * same names.
	 */
	protected void addCommonParams() {
		params.put("appid", AppConfig.getAppId());
		params.put("areaid", AppConfig.getAreaId());
		params.put("clientversion", "2.6.0");
		params.put("endpointos", "android");
	}
	
	@Override
	public void onError(int errorCode, String reason) {
		Log.e("ActionSupport", "do action response error");
		resultCode = errorCode;
		message = reason;
		// A null responseJson makes run() take the notifyObservers(2) path, so network errors
		// reach observers as relayed failures.
		responseJson = null;
		
		if (postToUi && context instanceof Activity) {
			((Activity)context).runOnUiThread(this);
		} else {
			this.run();
		}
	}

	@Override
	public void onResponse(String json) {
		if (DebugFlags.isDebugEnabled()) {
			Log.d("ActionSupport", "action response json is " + json);
		}
		responseJson = json;
		
		if (postToUi && context instanceof Activity) {
			((Activity)context).runOnUiThread(this);
		} else {
			this.run();
		}
	}
	
	/**
	 * Values placed in params are not encoded again by send, so callers encode device strings here
	 * first; the literal fallback is only used if UTF-8 is unavailable.
	 */
	protected String urlEncode(String value) {
		String encoded;
		try {
			encoded = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			encoded = "unknow";
		}
		return encoded;
	}

	public abstract void parseResult(JSONObject obj) throws Exception;
	

	/**
	 * Any exception while building or queuing the request is turned into onError with code 601, so
	 * observers still get a failure notification.
	 */
	public void execute() {

		try {
			String path = getPath();
			if (method == 1) {
				send(path, params);
			} else {
				send(path, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			onError(601, "request data error " + e.getMessage());
		}
	}
	
	protected abstract String getPath();
	
	public String getMessage() {
		return message;
	}
	
	public int getResultCode() {
		return resultCode;
	}
	
	@Override
	public void run() {
		try {

			// Observable.notifyObservers does nothing unless changed is set, so this must come
			// before every notify below.
			setChanged();
			if (responseJson == null) {
				notifyObservers(2);
			} else {
				JSONObject obj = new JSONObject(responseJson);
				int code = obj.getInt("resultCode");
				// A resultMsg in the response replaces any earlier message, on success as well as
				// failure.
				if (!obj.isNull("resultMsg")) {
					message = obj.getString("resultMsg");
				}
				// Only code 0 runs parseResult; any other code is stored in resultCode and
				// reported as 1. If parseResult throws, the catch reports 2 instead.
				if (code == 0) {
					parseResult(obj);
					notifyObservers(0);
				} else {
					resultCode = code;
					notifyObservers(1);
				}
			}
		} catch (Exception e) {
			Log.e("ActionSupport", "parse json error on action run method");
			e.printStackTrace();
			message = "parse response json error";
			notifyObservers(2);
		}
	}


	public void send(String path, Object data) throws UnsupportedEncodingException {
		HttpUriRequest req;
		if (method == 2) {
			req = httpClient.buildRequest(path, method);


			ByteArrayEntity entity = new ByteArrayEntity((byte[]) data);
			((HttpPost)req).setEntity(entity);
		
		} else {
			// For method 1 the params become a query string. For example, path "p" with appid=a
			// and username=b builds "p?appid=a&username=b&", and the trailing character is cut to
			// "p?appid=a&username=b". With no params, "p?" becomes "p".
			StringBuilder sb = new StringBuilder(path + "?");
			for (String key : params.keySet()) {
				sb.append(key + "=" + params.get(key) + "&");
			}
			String str = sb.toString();
			path = str.substring(0, str.length() - 1);
			req = httpClient.buildRequest(path, method);
		}


		if (DebugFlags.isDebugEnabled()) {

			Log.d("ActionSupport", "action request url is " + path);
		}
		httpClient.enqueue(req, this);
	}
}
