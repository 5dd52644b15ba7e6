/*
 * Exchanges a password-login session id and a mobile session id for a token string.
 */
package com.renvanex.woa.action;

import android.content.Context;

import org.json.JSONObject;

public class SessionTokenAction extends BaseAction {

	public SessionTokenAction(Context ctx) {
		super(ctx, 7);
	}

	@Override
	public void parseResult(JSONObject obj) throws Exception {
		// A response without "token" throws, so observers receive the relayed-failure notification
		// instead of success.
		result = obj.getString("token");
	}

	public void setParams(Object... args) {
		// String.valueOf turns a null argument into the text "null" rather than omitting the
		// param.
		params.put("pwdSessionId", String.valueOf(args[0]));
		params.put("mobileSessionId", String.valueOf(args[1]));
		addCommonParams();
	}

	@Override
	protected String getPath() {
		return Endpoints.SESSION_TOKEN;
	}
}
