package com.renvanex.base.action;

import android.content.Context;

/**
 * 请求类型：0 设备激活，1 数据包上报，3 服务器地址，4 黑名单
 */
public class RequestFactory {
	public static ActionSupport create(Context context, int type) {
		switch (type) {
		case 0:
			return new DeviceActivateAction(context);
		case 1:
			return new PacketReportAction(context);
		case 3:
			return new ServerAddressAction(context);
		case 4:
			return new BlackListAction(context);
		default:
			return null;
		}
	}
}
