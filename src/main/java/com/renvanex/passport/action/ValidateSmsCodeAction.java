/*
 * Checks an SMS code the user entered against the session key that SendSmsCodeAction stored for
 * the same number, and on success returns that number as result.
 */
package com.renvanex.passport.action;

import android.content.Context;

import org.json.JSONObject;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

public class ValidateSmsCodeAction extends BaseAction {

	private String mobile;
	
	public ValidateSmsCodeAction(Context context) {
		super(context, 6);
	}

	@Override
	public void onParsed(JSONObject responseJo) {
		// The number comes from setArgs, so setArgs must run before the response is parsed.
		this.result = mobile;
	}
	
	@Override
	public void setArgs(Object... args) {
		mobile = String.valueOf(args[0]);
		params.put("vcode", String.valueOf(args[1]));
		// This is null if no code was sent for exactly this mobile string; the stored key is not
		// removed here.
		params.put("smsSessionKey", SendSmsCodeAction.getSmsSessionKey(mobile));
		params.put("appId", AppConfig.getAppId());
		params.put("areaId", AppConfig.getAreaId());
		params.put("clientIp", ClientInfo.getClientIp());
		addDefaultParams(2);
	}
	
	@Override
	protected String getUrlPath() {
		return PassportApi.validCodeUrl;
	}
}
