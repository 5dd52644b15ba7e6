/*
 * Requests an SMS code for a mobile number or a login account, and keeps the returned
 * smsSessionKey per number in a static map shared by all instances. ValidateSmsCodeAction and
 * QuerySndaIdByPhoneAction read that key through getSmsSessionKey, so this action must first
 * succeed for the same number string. removeSmsSessionKey drops the entry.
 */
package com.renvanex.passport.action;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

public class SendSmsCodeAction extends BaseAction {

	/**
	 * Keyed by the exact string from args[0]; a second send for the same number replaces the older
	 * key.
	 */
	private static Map<String, String> sessionKeys = new HashMap<String, String>();
	
	private String mobile;
	
	public static String getSmsSessionKey(String mobile) {
		return sessionKeys.get(mobile);
	}
	
	public static void removeSmsSessionKey(String mobile) {
		sessionKeys.remove(mobile);
	}
	
	public SendSmsCodeAction(Context context) {
		super(context, 5);
	}

	private boolean isMobileNumber(String str) {  
	     // Accepts 11 digits starting with 13, 15 or 18. "13800000000" matches, while
	     // "12800000000" and the 10-digit "1380000000" do not.
	     Pattern  pattern  =  Pattern .compile( "^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$" );  
	     Matcher isNum = pattern.matcher(str);

	     return  isNum.matches();
	}  
	
	@Override
	public void onParsed(JSONObject responseJo) throws JSONException {
		JSONObject data = responseJo.getJSONObject("data");
		String smsSessionKey = data.getString("smsSessionKey");
		this.result = smsSessionKey;
		// Only this parse step stores a key, so a request that never parses leaves any earlier key
		// for the number in place.
		sessionKeys.put(mobile, smsSessionKey);
	}
	
	@Override
	public void setArgs(Object... args) {
		mobile = String.valueOf(args[0]);
		
		boolean isMobileNumber = isMobileNumber(mobile);
		
		// an explicit second argument overrides the pattern check
		boolean isRealMobile = args.length > 1 && args[1] != null ? (Boolean)args[1] : isMobileNumber;
		
		// A matching number is sent as mobile and anything else as loginAccount. Passing
		// Boolean.FALSE as the second argument sends even a matching number as loginAccount.
		if(isRealMobile) {
			params.put("mobile", mobile);
		} else {
			params.put("loginAccount", mobile);
		}
		params.put("appId", AppConfig.getAppId());
		params.put("areaId", AppConfig.getAreaId());
		params.put("clientIp", ClientInfo.getClientIp());
		params.put("businessId", "-303");
		addDefaultParams(2);
	}
	
	@Override
	protected String getUrlPath() {
		return PassportApi.sendCodeUrl;
	}
}
