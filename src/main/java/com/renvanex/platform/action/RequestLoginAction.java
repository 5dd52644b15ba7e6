/*
 * Builds the login request from the shared basic fields, the user's ext value and the caller's
 * payload, then posts it to the login endpoint. On success, the response's nested data object
 * becomes the result.
 */
package com.renvanex.platform.action;

import android.content.Context;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.util.Logger;

import org.json.JSONObject;

public class RequestLoginAction extends ActionSupport {
	
	public RequestLoginAction(Context context) {
		super(context);
	}

	@Override
	public void putReqData(Object... datas) {
		try {
			JSONObject jo = new JSONObject();
			putBasicData(jo);
			jo.put("ext", UserInterface.getInstance().getExt());
			jo.put("data", formatType(datas[0]));
			pContent = jo.toString();
			Logger.i("ActionSupport", "request content is " + pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 格式化object **/
	private Object formatType(Object obj) {
		if (obj instanceof String) {
			try {
				obj = new JSONObject(String.valueOf(obj));
			} catch (Exception e) {}
		}
		return obj;
	}

	@Override
	protected String getURL() {
		return formatUrl("login");
	}

	@Override
	protected void onSuccess(JSONObject obj) throws Exception {
		Logger.i("ActionSupport", "request login success " + obj.toString());
		obj.put("platform_id", PlatformSdk.getInstance().getPlatformId());
		obj.put("platform_name", PlatformSdk.getInstance().getPlatformName());
		// getJSONObject throws when the response has no data object, and data is then left unset.
		this.data = obj.getJSONObject("data");
	}
}
