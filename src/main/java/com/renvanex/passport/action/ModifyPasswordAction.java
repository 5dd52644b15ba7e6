/*
 * Builds a password change request: setArgs fills params from the positional arguments plus app
 * and client fields, getUrlPath selects the modify-password endpoint, and onParsed only logs,
 * leaving result unset.
 */
package com.renvanex.passport.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

public class ModifyPasswordAction extends BaseAction {

	public ModifyPasswordAction(Context context) {
		super(context, 15);
		parseMode = 0;
	}

	@Override
	public void onParsed(JSONObject responseJo) {
		Log.i("ModifyPasswordAction", "modify password success");
	}
	
	@Override
	public void setArgs(Object... args) {
		params.put("username", String.valueOf(args[0]));
		params.put("appId", AppConfig.getAppId());
		params.put("oldPwd", String.valueOf(args[1]));
		params.put("newPwd", String.valueOf(args[2]));
		params.put("clientIp", ClientInfo.getClientIp());
		params.put("isAsynUnbind", "0");
		params.put("isAsyncSendNotify", "0");
		addDefaultParams(2);
	}
	
	@Override
	protected String getUrlPath() {
		return PassportApi.modifyPwdUrl;
	}
}
