/*
 * Asks the server about binding an email as a login name. setArgs sends the email and sndaId from
 * the arguments with app, optional area and client IP fields, and onParsed stores the returned
 * querySessionKey as result. That key is the kind of querySessionKey that SetEmailToLoginAction
 * sends as its third argument.
 */
package com.renvanex.passport.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

public class QueryEmailToLoginAction extends BaseAction {

	public QueryEmailToLoginAction(Context context) {
		super(context, 18);
	}
	
	@Override
	public void onParsed(JSONObject responseJo) throws JSONException {
		Log.i("QueryEmailToLoginAction", "query email to login success");
		// getString throws JSONException when the key is absent, so result is not set in that
		// case.
		String querySessionKey = responseJo.getString("querySessionKey");
		result = querySessionKey;
	}
	
	@Override
	public void setArgs(Object... args) {
		params.put("appId", AppConfig.getAppId());
		// areaId is sent only when it is configured and non-empty; null or "" leaves it out.
		if(!TextUtils.isEmpty(AppConfig.getAreaId())) {
			params.put("areaId", AppConfig.getAreaId());
		}
		params.put("clientIp", ClientInfo.getClientIp());
		// Expects args in the order email, sndaId.
		params.put("email", String.valueOf(args[0]));
		params.put("sndaId", String.valueOf(args[1]));
		addDefaultParams(2);
	}
	
	@Override
	protected String getUrlPath() {
		return PassportApi.queryBindLoginEmailStatusUrl;
	}
}
