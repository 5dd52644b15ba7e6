package com.renvanex.base.action;

import android.content.Context;

import com.renvanex.base.collect.Packet;

import org.apache.http.entity.ByteArrayEntity;

/**
 * 上报一个数据包（Packet 的二进制编码）
 */
public class PacketReportAction extends ActionSupport {

	public PacketReportAction(Context context) {
		super(context);
	}

	@Override
	protected byte[] request() throws Exception {
		ByteArrayEntity entity = new ByteArrayEntity(((Packet) params[0]).toBytes());
		entity.setContentType("application/octet-stream");
		return HttpHelper.post(context, HttpHelper.url("/collect"), entity);
	}
}
