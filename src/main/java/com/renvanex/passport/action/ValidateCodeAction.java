/*
 * Requests a registration session key and learns whether an image validate code is needed. setArgs
 * reads no arguments, and onParsed returns {sessionKey, isNeedValidateCode, imgSrc} as an Object
 * array.
 */
package com.renvanex.passport.action;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

public class ValidateCodeAction extends BaseAction {
	
	public ValidateCodeAction(Context context) {
		super(context, 12);
		noSignature = true;
		parseMode = 1;
	}
	
	@Override
	public void onParsed(JSONObject responseJo) throws JSONException {
		String sessionKey = responseJo.getString("sessionKey");
		boolean isNeedValidateCode = responseJo.getBoolean("isNeedValidateCode");
		String imgSrc = null;
		// imgSrc is optional and stays null when absent, while sessionKey and isNeedValidateCode
		// must be present or parsing throws.
		if(responseJo.has("imgSrc")) {
			imgSrc = responseJo.getString("imgSrc");
		}
		result = new Object[] {sessionKey, isNeedValidateCode, imgSrc};
	}
	
	@Override
	public void setArgs(Object... args) {
		params.put("userIp", ClientInfo.getClientIp());
		params.put("appId", AppConfig.getAppId());
		addDefaultParams(0);
	}
	
	@Override
	protected String getUrlPath() {
		return PassportApi.validateCodeUrl;
	}
}
