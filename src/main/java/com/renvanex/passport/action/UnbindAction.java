/*
 * Removes a bound phone or email for an sndaId. The type from args[0] selects the endpoint, 0 for
 * phone and any other value for email, and onParsed only logs.
 */
package com.renvanex.passport.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

public class UnbindAction extends BindAction {

	public UnbindAction(Context context) {
		super(context, 3);
	}

	@Override
	public void onParsed(JSONObject responseJo) {
		// types[type] indexes an inherited array, so this log line needs type to be a valid index
		// into it.
		Log.i("ReqBindAction", "unbind " + types[type] + " success");
	}
	
	@Override
	public void setArgs(Object... args) {
		type = (Integer)args[0];
		params.put("sndaId", String.valueOf(args[1]));
		// comment is optional and left out when args[2] is null, but args must still have at least
		// three entries.
		if(args[2] != null) {
			params.put("comment", String.valueOf(args[2]));
		}
		params.put("clientIp", ClientInfo.getClientIp());
		params.put("appId", AppConfig.getAppId());
		params.put("areaId", AppConfig.getAreaId());
		addDefaultParams(2);
	}
	
	@Override
	protected String getUrlPath() {
		return type == 0 ? PassportApi.unbindPhoneUrl : PassportApi.unbindEmailUrl;
	}
}
