/*
 * Asks the server whether a username exists and yields a Boolean result.
 */
package com.renvanex.woa.action;

import android.content.Context;

import org.json.JSONObject;

public class CheckAccountAction extends BaseAction {

	public CheckAccountAction(Context ctx) {
		super(ctx, 1);
	}

	@Override
	public void parseResult(JSONObject obj) throws Exception {
		// true only when "existing" equals 1; a missing field throws, which run() reports as a
		// relayed failure.
		result = obj.getInt("existing") == 1;
	}

	public void setParams(Object... args) {
		params.put("username", String.valueOf(args[0]));
		addCommonParams();
	}

	@Override
	protected String getPath() {
		return Endpoints.CHECK_ACCOUNT;
	}
}
