/*
 * Registers an account in one of two modes chosen by the first argument. setArgs records the mode
 * and fills params, getUrlPath picks the quick or the user-name endpoint, and onParsed builds a
 * String array whose shape depends on the mode. setArgs must therefore run before the other two.
 */
package com.renvanex.passport.action;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

public class RegisterAction extends BaseAction {

	// 0: quick registration, 1: registration with user name
	private int registerType;
	
	public RegisterAction(Context context) {
		super(context, 11);
		parseMode = 1;
	}
	
	@Override
	public void onParsed(JSONObject responseJo) throws JSONException {
		// Quick mode returns {sndaId, bfAccount, password, ptId} and user-name mode returns
		// {sndaId, username}; any other mode leaves result unset.
		switch(registerType) {
			case 0:
				String bfAccount = responseJo.getString("bfAccount");
				String password = responseJo.getString("password");
				String sndaId = responseJo.getString("sndaId");
				String ptId = responseJo.getString("ptId");
				result = new String[] {sndaId, bfAccount, password, ptId};
				break;
			case 1:
				String sndaId1 = responseJo.getString("sndaId");
				String username = responseJo.getString("username");
				result = new String[] {sndaId1, username};
				break;
		}
	}
	
	@Override
	public void setArgs(Object... args) {
		// Quick mode (0) reads nothing after args[0], so setArgs(0) is enough. Mode 1 needs five
		// arguments, with args[4] set to null when no validate code is given.
		registerType = (Integer) args[0];
		switch(registerType) {
			case 0:
				break;
			case 1:
				// User name and password go through encode, while sessionKey is sent as its plain
				// String.valueOf form.
				params.put("userName", encode(args[1]));
				params.put("password", encode(args[2]));
				params.put("sessionKey", String.valueOf(args[3]));
				if(args[4] != null){
					params.put("validateCode", String.valueOf(args[4]));
				}
				break;
		}
		params.put("userIp", ClientInfo.getClientIp());
		params.put("appId", AppConfig.getAppId());
		
		addDefaultParams(0);
	}
	
	@Override
	protected String getUrlPath() {
		// Stays null for any mode other than 0 or 1.
		String url = null;
		switch(registerType) {
			case 0:
				url = PassportApi.quickRegisterUrl;
				break;
			case 1:
				url = PassportApi.usernameRegisterUrl;
				break;
		}
		return url;
	}
	
	

}
