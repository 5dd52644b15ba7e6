/*
 * Binds a mobile number as a login name. setArgs sends the mobile, the sndaId, a querySessionKey
 * such as the one QueryMobileToLoginAction returns, and an SMS session key, all taken from
 * positional arguments. onParsed only logs.
 */
package com.renvanex.passport.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

public class SetMobileToLoginAction extends BaseAction {

	public SetMobileToLoginAction(Context context) {
		super(context, 17);
	}
	
	@Override
	public void onParsed(JSONObject responseJo) {
		Log.i("SetMobileToLoginAction", "set mobile to login success");
	}
	
	@Override
	public void setArgs(Object... args) {
		params.put("appId", AppConfig.getAppId());
		// areaId is included only when it is configured and non-empty.
		if(!TextUtils.isEmpty(AppConfig.getAreaId())) {
			params.put("areaId", AppConfig.getAreaId());
		}
		params.put("clientIp", ClientInfo.getClientIp());
		params.put("mobile", String.valueOf(args[0]));
		params.put("sndaId", String.valueOf(args[1]));
		// String.valueOf turns a null key into the text "null", so the request is still sent with
		// that value.
		params.put("querySessionKey", String.valueOf(args[2]));
		params.put("smsSessionKey", String.valueOf(args[3]));
		addDefaultParams(2);
	}
	
	@Override
	protected String getUrlPath() {
		return PassportApi.bindLoginPhoneUrl;
	}
}
