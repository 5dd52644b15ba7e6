/*
 * Requests a password change for a session. The session id and the new password go in as query
 * params. The password is RSA-encrypted with the public key from ConfigAction's cache, or its
 * built-in default.
 */
package com.renvanex.woa.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.woa.util.Crypto;

import org.json.JSONObject;

public class ChangePasswordAction extends BaseAction {

	public ChangePasswordAction(Context ctx) {
		super(ctx, 5);
	}

	@Override
	public void parseResult(JSONObject obj) throws Exception {
		// Success carries no payload, so result stays null.
		Log.i("ActionSupport", "change password success");
	}

	/**
	 * args[0] is the session id and args[1] the new password; fewer than two arguments throws.
	 */
	public void setParams(Object... args) {
		params.put("sessionId", String.valueOf(args[0]));
		params.put("password", Crypto.rsaEncrypt(ConfigAction.getPubKey(context), String.valueOf(args[1])));
		params.put("pubKeyVersion", ConfigAction.getPubKeyVersion(context));
		addCommonParams();
	}

	@Override
	protected String getPath() {
		return Endpoints.CHANGE_PASSWORD;
	}
}
