/*
 * Serializes a ConfigInfo, DeviceInfo or EventSet to bytes by wrapping it in a Request tagged with
 * a PackCode constant and packing that Request through a DataPacker onto an in-memory stream.
 */
package com.renvanex.datafun.protocol;

import com.renvanex.datafun.protocol.base.DataPackable;
import com.renvanex.datafun.protocol.base.DataPacker;
import com.renvanex.datafun.protocol.entity.ConfigInfo;
import com.renvanex.datafun.protocol.entity.DeviceInfo;
import com.renvanex.datafun.protocol.entity.EventSet;
import com.renvanex.datafun.protocol.entity.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class RequestFactory implements PackCode {

	/**
	 * Shared by the public overloads; the bytes are copied out only after pack returns, so they
	 * hold the whole Request.
	 */
	private static byte[] create(DataPackable packable) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		packable.pack(new DataPacker(baos));

		byte[] result = baos.toByteArray();
		baos.flush();
		baos.close();

		return result;
	}

	public static byte[] create(ConfigInfo configInfo) throws IOException {
		return create(new Request(CODE_CONFIG, configInfo));
	}

	public static byte[] create(DeviceInfo deviceInfo) throws IOException {
		return create(new Request(CODE_DEVICE, deviceInfo));
	}

	public static byte[] create(EventSet eventSet) throws IOException {
		return create(new Request(CODE_EVENTS, eventSet));
	}

	/**
	 * Private so the class is used only through its static create methods.
	 */
	private RequestFactory() {
	}

}
