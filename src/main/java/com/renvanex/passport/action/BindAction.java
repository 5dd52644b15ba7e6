/*
 * Builds a request that binds a mobile number or an email address to an account; the type index
 * chooses the parameter name, the session key and the URL.
 */
package com.renvanex.passport.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.passport.util.ClientInfo;
import com.renvanex.passport.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAction extends BaseAction
{
	/**
	 * Index 0 is mobile and 1 is email; any other type throws ArrayIndexOutOfBoundsException in
	 * setArgs.
	 */
	protected static final String[] types = { "mobile", "email" };

	protected String target;
	protected int type;

	public BindAction(Context context)
	{
		super(context, 2);
	}

	protected BindAction(Context context, int actionCode) {
		super(context, actionCode);
	}

	@Override
	public void onParsed(JSONObject responseJson) throws JSONException
	{
		Log.i("ReqBindAction", "bind " + types[this.type] + " success");
		// On a successful mobile bind, the session key that setArgs fetched for this number is
		// removed through SendSmsCodeAction.removeSmsSessionKey.
		if (this.type == 0)
			SendSmsCodeAction.removeSmsSessionKey(this.target);
	}

	@Override
	public void setArgs(Object... args)
	{
		// Expects args in the order Integer type, account id, target address; the first is cast,
		// so a non-Integer throws.
		this.type = ((Integer)args[0]).intValue();
		this.params.put("sndaId", String.valueOf(args[1]));
		this.target = String.valueOf(args[2]);
		this.params.put(types[this.type], this.target);
		if (this.type == 0)
			this.params.put("smsSessionKey", SendSmsCodeAction.getSmsSessionKey(this.target));
		else {
			this.params.put("emailSessionKey", "empty");
		}

		this.params.put("periodDays", "0");
		this.params.put("clientIp", ClientInfo.getClientIp());
		this.params.put("appId", AppConfig.getAppId());
		this.params.put("areaId", AppConfig.getAreaId());
		addDefaultParams(2);
	}

	@Override
	protected String getUrlPath()
	{
		return this.type == 0 ? PassportApi.bindPhoneUrl : PassportApi.bindEmailUrl;
	}
}
