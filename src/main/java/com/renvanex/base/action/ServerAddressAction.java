package com.renvanex.base.action;

import android.content.Context;

import org.json.JSONObject;

/**
 * 请求适配服务器：参数 appId, groupId, clientType, sdkVersion, osVersion；回复 {"code":0,"area":"cn"|"overseas"}
 */
public class ServerAddressAction extends ActionSupport {
	private static final String[] NAMES = { "appId", "groupId", "clientType", "sdkVersion", "osVersion" };

	public ServerAddressAction(Context context) {
		super(context);
	}

	@Override
	protected byte[] request() throws Exception {
		return HttpHelper.postForm(context, HttpHelper.CHINA_HOST + "/address", NAMES, params);
	}

	@Override
	protected Object onResponse(JSONObject reply) {
		HttpHelper.setChinaServer(!"overseas".equals(reply.optString("area")));
		return reply;
	}
}
