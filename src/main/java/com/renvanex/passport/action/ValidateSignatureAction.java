/*
 * Validates a login ticket and turns the reply into a UserInfo. setArgs sends the ticket, a custom
 * security level, version 21, and the app and area ids. onParsed copies the account fields and
 * bind flags from the top level of the response.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import com.renvanex.passport.config.AppConfig;

public class ValidateSignatureAction extends BaseAction {

	public ValidateSignatureAction(Context context) {
		super(context, 1);
	}
	
	@Override
	public void onParsed(JSONObject responseJo) throws JSONException {
		String sndaId = responseJo.getString("sndaId");
		String displayAccount = responseJo.getString("displayAccount");
		String inputUserId = responseJo.getString("inputUserId");
		// Every key is read with getString or getInt, so a missing key or a non-numeric flag
		// throws JSONException and leaves result unset.
		int userIdType = responseJo.getInt("userIdType");
		int bindEkey = responseJo.getInt("ekeyBindFlag");
		int bindEcard = responseJo.getInt("ecardBindFlag");
		int loginType = responseJo.getInt("loginType");
		int bindEmail = responseJo.getInt("emailBindFlag");
		int bindMobile = responseJo.getInt("mobileBindFlag");
		
		UserInfo info = new UserInfo();
		info.setSndaId(sndaId);
		info.setDisplayAccount(displayAccount);
		info.setInputUserId(inputUserId);
		info.setUserIdType(userIdType);
		info.setLoginType(loginType);
		// A flag counts as bound only when it is exactly 1; 0, 2 or any other value gives false.
		info.setBindedEcard(bindEcard == 1);
		info.setBindedEkey(bindEkey == 1);
		info.setBindedEmail(bindEmail == 1);
		info.setBindedMobile(bindMobile == 1);
		
		this.result = info;
		
	}
	
	@Override
	public void setArgs(Object... args) {
		params.put("ticket", String.valueOf(args[0]));
		// args[1] is sent in its String.valueOf form, so Integer 3 becomes "3".
		params.put("customSecurityLevel", String.valueOf(args[1]));
		params.put("version", String.valueOf(21));
		params.put("appId", AppConfig.getAppId());
		params.put("areaId", AppConfig.getAreaId());
		addDefaultParams(1);
	}
	
	@Override
	protected String getUrlPath() {
		return PassportApi.validateSignatureUrl;
	}
	
	
	
}
