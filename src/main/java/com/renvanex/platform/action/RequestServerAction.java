/*
 * Requests a URL configuration from the server list endpoint for the current pid and gid, and
 * hands an enabled configuration to URLManager for storage.
 */
package com.renvanex.platform.action;

import android.content.Context;

import com.renvanex.platform.UserInterface;
import com.renvanex.platform.action.entity.UrlConfig;
import com.renvanex.platform.util.Logger;
import com.google.gson.Gson;

import org.json.JSONObject;

public class RequestServerAction extends ActionSupport {
	
	public RequestServerAction(Context context) {
		super(context);
	}

	@Override
	public void putReqData(Object... datas) {
		try {
			JSONObject jo = new JSONObject();
			putBasicData(jo);
			JSONObject jo_data = new JSONObject();
			jo_data.put("pid", UserInterface.getInstance().getPid());
			jo_data.put("gid", UserInterface.getInstance().getGid());
			jo.put("data", jo_data);
			pContent = jo.toString();
			Logger.i("ActionSupport", "request content is " + pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getURL() {
		return formatUrl("server/getList");
	}

	@Override
	protected void onSuccess(JSONObject obj) throws Exception {
		// getJSONObject throws when the response has no data object, before anything is parsed or
		// saved.
		JSONObject jsData = obj.getJSONObject("data");
		Gson gson = new Gson();
		UrlConfig remoteCfg = gson.fromJson(jsData.toString(), UrlConfig.class);
		// Only a configuration whose isEnable is true is saved. Otherwise URLManager is not called
		// and the payload is only logged.
		if (remoteCfg.isEnable()) {
			URLManager.saveRemoteConfig(context, remoteCfg);
		} else {
			Logger.e("ActionSupport", "illegal remote config " + jsData);
		}
	}

	@Override
	public void onError(int code, String msg) {
		super.onError(code, msg);
	}
}
