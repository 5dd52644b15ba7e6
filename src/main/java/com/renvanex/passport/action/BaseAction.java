/*
 * Carries one passport API request from its arguments to the observer callbacks. A subclass fills
 * params, or postBody, in setArgs and names the URL in getUrlPath; request() then sends through
 * PassportApi asynchronously with this object as the ResponseListener. onSuccess or onError stores
 * the response and calls run(), on the UI thread when the context is an Activity. run() reads the
 * status field chosen by parseMode, calls onParsed only on status 0, and notifies observers with
 * 0, 1 or 2, which ActionObserver reads along with result, errorCode and errorMessage.
 */
package com.renvanex.passport.action;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvanex.passport.util.SignUtil;
import com.renvanex.passport.config.FeatureSwitch;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Observable;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAction extends Observable implements Runnable, ResponseListener
{
	protected Context context;
	protected int actionCode;
	protected PassportApi http;
	protected String errorMessage;
	protected int errorCode;
	protected String postBody;
	/**
	 * TreeMap keeps keys sorted, so both the query string and the signing string list parameters
	 * in key order, for example areaId before clientIp before sndaId.
	 */
	protected TreeMap<String, String> params;
	protected Object result;
	protected boolean noSignature;
	protected String responseJson;
	protected int parseMode;

	private void parseErrorMessage(JSONObject jsonObject)
	{
		// Fills the message only if it is still empty, looking inside data for message, then
		// failReason, then return_message; in mode 0, run has already copied any top-level
		// return_message.
		if (TextUtils.isEmpty(this.errorMessage))
			if (!jsonObject.isNull("data"))
				try {
					jsonObject = jsonObject.getJSONObject("data");
					if (jsonObject.has("message")) {
						this.errorMessage = jsonObject.getString("message");
					} else if (jsonObject.has("failReason")) {
						this.errorMessage = jsonObject.getString("failReason");
					} else if (jsonObject.has("return_message")) {
						this.errorMessage = jsonObject.getString("return_message");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
	}

	public BaseAction(Context context, int actionCode)
	{
		this.context = context;
		this.actionCode = actionCode;
		this.http = new PassportApi(context);
		this.http.setRequestMethod(1);
		this.params = new TreeMap<String, String>();
		this.parseMode = 0;
	}

	public int getRequestCode()
	{
		// For example, AccountCheckAction with code 13 gives 613.
		return this.actionCode + 600;
	}

	public abstract void setArgs(Object... args);

	public String encode(Object o)
	{
		// A null argument and an encoding failure both yield an empty string; otherwise UTF-8 form
		// encoding applies, so a space becomes '+'.
		String result = "";
		try {
			if (o == null)
				result = "";
			else {
				result = URLEncoder.encode(String.valueOf(o), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	protected void addDefaultParams(int type)
	{
		// Type 0, which AccountCheckAction passes, matches no case and adds nothing. Both other
		// types add a millisecond timestamp, so the signed string changes on every request.
		switch (type)
		{
		case 1:
			this.params.put("osap_user", "YOUR_MERCHANT_ID");
			this.params.put("signature_method", "MD5");
			this.params.put("timestamp", String.valueOf(System.currentTimeMillis()));
			break;
		case 2:
			this.params.put("merchant_name", "YOUR_MERCHANT_ID");
			this.params.put("signature_method", "MD5");
			this.params.put("timestamp", String.valueOf(System.currentTimeMillis()));
			break;
		}
	}

	protected abstract String getUrlPath();

	@Override
	public void onError(int code, String msg)
	{
		Log.e("ActionSupport", "do action response error");
		this.errorCode = code;
		this.errorMessage = msg;
		this.responseJson = null;
		// An Activity context moves run() to the UI thread so observers can touch views; otherwise
		// run() executes on whichever thread made the callback.
		if ((this.context instanceof Activity)) {
			Activity a = (Activity)this.context;
			a.runOnUiThread(this);
		} else {
			run();
		}
	}

	@Override
	public void onSuccess(String json)
	{
		if (FeatureSwitch.isEnabled()) {
			Log.d("ActionSupport", "action response json is " + json);
		}
		this.responseJson = json;
		if ((this.context instanceof Activity)) {
			Activity a = (Activity)this.context;
			a.runOnUiThread(this);
		} else {
			run();
		}
	}

	public void send(String urlPath, Object o) throws UnsupportedEncodingException
	{
		if (FeatureSwitch.isEnabled()) {
			Log.d("ActionSupport", "action request url is " + urlPath);
		}
		HttpUriRequest req = null;
		if (o == null) {
			req = this.http.createRequest(urlPath);
			this.http.executeAsync(req, this);
		} else if (2 == this.http.getRequestMethod()) {
			req = this.http.createRequest(urlPath);
			HttpEntity entity = new StringEntity((String)o);
			((HttpPost)req).setEntity(entity);
			this.http.executeAsync(req, this);
		} else {
			TreeMap map = (TreeMap)o;
			String SIGN_SECRET = "YOUR_SIGN_SECRET";
			StringBuilder url = new StringBuilder(urlPath + "?");
			StringBuilder buffer = new StringBuilder();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String)iterator.next();
				String value = (String)map.get(key);

				// Values are appended as stored; subclasses encode them beforehand where needed,
				// as AccountCheckAction does with encode.
				url.append(key + "=" + value + "&");
				// The signing string joins key=value pairs with no separator. For example, a=1 and
				// b=2 give "a=1b=2", followed by SIGN_SECRET.
				buffer.append(key + "=" + value);
			}
			buffer.append(SIGN_SECRET);

			int encoder = 0;
			if (!this.noSignature)
				encoder = 1;
			if (1 == encoder) {
				String sign = SignUtil.sign(buffer.toString());

				// Appended after the last '&', so a signed URL ends in ...&signature=<value>.
				url.append("signature=" + sign);
			} else {
				String notsign = url.toString();
				// Without signing, the trailing '&' is cut. With an empty map the URL is path? and
				// the '?' is cut instead, leaving path.
				url = new StringBuilder(notsign.substring(0, notsign.length() - 1));
			}

			req = this.http.createRequest(url.toString());

			this.http.executeAsync(req, this);
		}
	}

	public abstract void onParsed(JSONObject jsonObject)
			throws JSONException;

	public void request()
	{
		try {
			if (this.http.getRequestMethod() == 2) {
				send(getUrlPath(), this.postBody);
			} else {
				send(getUrlPath(), this.params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reuses onError, so a send failure reaches observers as status 2 with code 601.
			onError(601, "request data error " + e.getMessage());
		}
	}

	@Override
	public void run() {
		try {
			JSONObject newobj = null;
			// Observable ignores notifyObservers unless setChanged was called first. An exception
			// during parsing or in onParsed comes before any notify, so the flag is still set when
			// the catch block notifies.
			setChanged();
			if (this.responseJson == null) {
				notifyObservers(Integer.valueOf(2));
			} else {
				newobj = new JSONObject(this.responseJson);
				// Stays -1 if the status field is missing, so the response counts as a failure
				// with errorCode -1.
				int status = -1;
				switch (this.parseMode)
				{
				case 0:
					if (newobj.has("return_code")) {
						status = newobj.getInt("return_code");
					}
					if (newobj.has("return_message")) {
						this.errorMessage = newobj.getString("return_message");
					}
					parseErrorMessage(newobj);
					break;
				case 1:
					if (newobj.has("status")) {
						status = newobj.getInt("status");
					}
					if (newobj.has("message")) {
						this.errorMessage = newobj.getString("message");
					}
					break;

				}

				if (status == 0) {
					onParsed(newobj);
					notifyObservers(Integer.valueOf(0));
				} else {
					this.errorCode = status;
					notifyObservers(Integer.valueOf(1));
				}
			}
		} catch (Exception e) {
			Log.e("ActionSupport", "parse json error on action run method");
			e.printStackTrace();
			// Replaces any server message; errorCode keeps its previous value.
			this.errorMessage = "parse response json error";
			notifyObservers(Integer.valueOf(2));
		}
	}
}
