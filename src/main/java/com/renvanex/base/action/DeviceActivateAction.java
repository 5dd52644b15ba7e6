package com.renvanex.base.action;

import android.content.Context;

/**
 * 上报设备激活：参数 appId, groupId, channelId, deviceId, ext, phone, clientType, model, versionName
 */
public class DeviceActivateAction extends ActionSupport {
	private static final String[] NAMES = { "appId", "groupId", "channelId", "deviceId", "ext", "phone", "clientType", "model", "versionName" };

	public DeviceActivateAction(Context context) {
		super(context);
	}

	@Override
	protected byte[] request() throws Exception {
		return HttpHelper.postForm(context, HttpHelper.url("/activate"), NAMES, params);
	}
}
