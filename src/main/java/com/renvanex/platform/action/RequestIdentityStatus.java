package com.renvanex.platform.action;

import android.content.Context;

import com.renvanex.platform.UserInterface;
import com.renvanex.platform.util.Logger;

import org.json.JSONObject;

/**
 * 查询当前用户的实名认证状态，data 中 status 为 "1" 表示已认证
 */
public class RequestIdentityStatus extends ActionSupport {

	public RequestIdentityStatus(Context context) {
		super(context);
	}

	@Override
	public void putReqData(Object... datas) {
		try {
			JSONObject jo = new JSONObject();
			putBasicData(jo);
			jo.put("pid", UserInterface.getInstance().getPid());
			pContent = jo.toString();
			Logger.i("ActionSupport", "request content is " + pContent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getURL() {
		return formatUrl("identity/status");
	}

	@Override
	protected void onSuccess(JSONObject obj) throws Exception {
		// getJSONObject throws when data is missing, unlike optJSONObject in
		// RequestSaveIdentityAction.
		this.data = obj.getJSONObject("data");
	}
}
