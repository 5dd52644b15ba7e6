/*
 * Binds an email as a login name. setArgs sends the email, the sndaId, a querySessionKey such as
 * the one QueryEmailToLoginAction returns, and an email session key, all taken from positional
 * arguments. onParsed only logs.
 */
package com.renvanex.passport.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

public class SetEmailToLoginAction extends BaseAction {

	public SetEmailToLoginAction(Context context) {
		super(context, 19);
	}
	
	@Override
	public void onParsed(JSONObject responseJo) {
		Log.i("SetEmailToLoginAction", "set email to login success");
	}
	
	@Override
	public void setArgs(Object... args) {
		params.put("appId", AppConfig.getAppId());
		// areaId is included only when it is configured and non-empty.
		if(!TextUtils.isEmpty(AppConfig.getAreaId())) {
			params.put("areaId", AppConfig.getAreaId());
		}
		params.put("clientIp", ClientInfo.getClientIp());
		params.put("email", String.valueOf(args[0]));
		params.put("sndaId", String.valueOf(args[1]));
		// String.valueOf turns a null key into the text "null", so the request is still sent with
		// that value.
		params.put("querySessionKey", String.valueOf(args[2]));
		params.put("emailSessionKey", String.valueOf(args[3]));
		addDefaultParams(2);
	}
	
	@Override
	protected String getUrlPath() {
		return PassportApi.bindLoginEmailUrl;
	}
}
