/*
 * Checks whether an account name is already taken, choosing the endpoint from the account's form
 * and storing existence and recommended names as the result.
 */
package com.renvanex.passport.action;

import android.content.Context;

import com.renvanex.passport.util.AccountValidator;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCheckAction extends BaseAction
{
	private String account;

	public AccountCheckAction(Context context)
	{
		super(context, 13);
		this.noSignature = true;
		// Mode 1 makes BaseAction.run read status and message; noSignature makes send drop the
		// trailing '&' instead of signing.
		this.parseMode = 1;
	}

	@Override
	public void onParsed(JSONObject responseJson) throws JSONException
	{
		boolean existed = responseJson.getBoolean("existing");
		String recommendNames = responseJson.has("recommendNames") ? responseJson.getString("recommendNames") : null;

		this.result = new Object[] { Boolean.valueOf(existed), recommendNames };
	}

	@Override
	public void setArgs(Object... args)
	{
		this.account = String.valueOf(args[0]);
		this.params.put("username", encode(this.account));
		addDefaultParams(0);
	}

	@Override
	protected String getUrlPath()
	{
		// Email is tested before mobile, so a value that both validators accept uses the email
		// endpoint.
		if (AccountValidator.isEmail(this.account)) {
			return PassportApi.emailExistenceUrl;
		}
		if (AccountValidator.isMobile(this.account)) {
			return PassportApi.mobileExistenceUrl;
		}
		return PassportApi.usernameExistenceUrl;
	}
}
