/*
 * Holds six strings describing an application and exchanges them as one fixed-size array. pack
 * writes the array header and then the fields in a set order, unpack checks the header count and
 * reads the fields back in that same order, and getPackSize sums the sizes of those same values.
 * Changing a field means changing all three methods in step.
 */
package com.renvanex.datafun.protocol.entity;

import com.renvanex.datafun.protocol.base.DataPackable;
import com.renvanex.datafun.protocol.base.DataPacker;
import com.renvanex.datafun.protocol.base.DataUnpackable;
import com.renvanex.datafun.protocol.base.DataUnpacker;

import java.io.IOException;

public class AppInfo implements DataPackable, DataUnpackable {

	protected String pkgName;
	protected String verName;
	protected String verCode;
	protected String appId;
	protected String channelId;
	protected String sdkVer;

	/**
	 * Count of values written after the array header; unpack rejects any other count, so both
	 * sides must agree.
	 */
	final int ARRAY_SIZE = 6;

	public String getAppId() {
		return appId;
	}

	public String getChannelId() {
		return channelId;
	}

	/**
	 * Must match the bytes pack writes, header included.
	 */
	public int getPackSize() {
		return DataPacker.getHeaderSize(ARRAY_SIZE) + DataPacker.getPackSize(pkgName) + DataPacker.getPackSize(verName)
				+ DataPacker.getPackSize(verCode) + DataPacker.getPackSize(appId) + DataPacker.getPackSize(channelId)
				+ DataPacker.getPackSize(sdkVer);
	}

	public String getVerCode() {
		return verCode;
	}

	public String getVerName() {
		return verName;
	}

	public void pack(DataPacker packer) throws IOException {
		packer.packArraySize(ARRAY_SIZE);

		packer.pack(pkgName);
		packer.pack(verName);
		packer.pack(verCode);
		packer.pack(appId);
		packer.pack(channelId);
		packer.pack(sdkVer);
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	@Override
	public String toString() {
		return "AppInfo [pkgName=" + pkgName + ", verName=" + verName + ", verCode=" + verCode + ", appId=" + appId
				+ ", channelId=" + channelId + ", sdkVer=" + sdkVer + "]";
	}

	/**
	 * A nil field comes back as null through unpackString.
	 */
	public void unpack(DataUnpacker unpacker) throws IOException {
		int size = unpacker.unpackArraySize();
		if (size != ARRAY_SIZE) {
			throw new IOException(
					String.format("error packable size %d -> %d", size, ARRAY_SIZE));
		}
		
		pkgName = unpacker.unpackString();
		verName = unpacker.unpackString();
		verCode = unpacker.unpackString();
		appId = unpacker.unpackString();
		channelId = unpacker.unpackString();
		sdkVer = unpacker.unpackString();
	}

}
