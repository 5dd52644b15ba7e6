package com.renvanex.sdk.pay.action;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Log;

import com.renvanex.sdk.pay.IFailure;

import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付数据交互的基类：gContent 作为查询串 POST 到 getURL()，应答为 {code, msg, ext, ...}，
 * 结果通过 notifyObservers(0 成功 / 1 失败 / 2 错误) 通知 ActionObserver
 *
 */
public abstract class ActionSupport extends Observable implements HttpListener, Runnable {
	protected static final String TAG = "PayActionSupport";

	public static final int SUCCESS = 0;
	public static final int FAILURE = 1;
	public static final int ERROR = 2;

	protected Context context;
	protected Object data;
	protected String resExt;
	/**
	 * TreeMap keeps the parameters sorted by key, so the query string always has the same order.
	 */
	protected TreeMap<String, String> gContent;
	protected int errorCode;
	protected String errorMsg;
	protected String response;
	protected HttpHelper httpHelper;

	public ActionSupport(Context context) {
		this.context = context;
		this.httpHelper = new HttpHelper(context);
		this.httpHelper.setMethod(HttpHelper.HTTP_POST);
		this.gContent = new TreeMap<String, String>();
	}

	public abstract void putReqData(Object... datas);

	protected abstract String getURL();

	protected abstract void onSuccess(JSONObject json) throws Exception;

	protected void putBasicData(JSONObject json) throws JSONException {
		json.put("package_name", context.getPackageName());
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			json.put("version_code", String.valueOf(info.versionCode));
			json.put("version_name", info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void actionStart() {
		gContent.put("os", "android");
		// mid is the device's ANDROID_ID.
		gContent.put("mid", Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		StringBuilder g = new StringBuilder();
		for (Map.Entry<String, String> entry : gContent.entrySet()) {
			// Keys are joined in sorted order, for example a=1&mid=X&os=android.
			g.append("&" + entry.getKey() + "=" + entry.getValue());
		}
		String urlStr = getURL();
		if (g.length() > 0)
			urlStr += (urlStr.contains("?") ? "&" : "?") + g.substring(1);
		// The body stays empty even for POST, so all parameters travel in the URL.
		HttpUriRequest request = httpHelper.createHttpRequest(urlStr);
		Log.d(TAG, "action request url is " + urlStr);
		httpHelper.request(urlStr, request, this);
	}

	@Override
	public void onComplete(String message) {
		// Called on the HTTP worker thread.
		this.response = message;
		finish();
	}

	@Override
	public void onError(int errorCode, String errorMessage) {
		Log.e(TAG, String.format("do action response error code = %d msg = %s", errorCode, errorMessage));
		this.errorCode = errorCode;
		this.errorMsg = errorMessage;
		response = null;
		finish();
	}

	private void finish() {
		// Observers run on the UI thread when the context is an Activity, otherwise on the HTTP
		// worker thread.
		if (context instanceof Activity)
			((Activity) context).runOnUiThread(this);
		else
			run();
	}

	@Override
	public void run() {
		try {
			// Without setChanged, notifyObservers does nothing.
			this.setChanged();
			if (response == null) {
				// Transport errors keep the errorCode and errorMsg set in onError.
				this.notifyObservers(ERROR);
			} else {
				Log.d(TAG, "response is " + response);
				JSONObject obj = new JSONObject(response);
				// A missing or non-integer code throws and is reported as ERROR with
				// CODE_SYSTEM_ERROR.
				int code = obj.getInt("code");
				// Taken from every parsed response; an absent ext becomes an empty string.
				this.resExt = obj.optString("ext");
				if (code == 0) {
					// If onSuccess throws, observers get ERROR instead of SUCCESS.
					onSuccess(obj);
					this.notifyObservers(SUCCESS);
				} else {
					this.errorCode = code;
					this.errorMsg = obj.optString("msg");
					this.notifyObservers(FAILURE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.errorCode = IFailure.CODE_SYSTEM_ERROR;
			this.errorMsg = "parse response json error";
			this.notifyObservers(ERROR);
		}
	}
}
