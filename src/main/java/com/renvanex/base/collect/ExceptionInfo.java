package com.renvanex.base.collect;

import java.io.IOException;

/**
 * 崩溃记录：[errorTime, message, repeat, stackHash]
 */
public class ExceptionInfo implements Packable {
	public long rowId = -1L;
	public long errorTime;
	public byte[] message;
	/**
	 * A new record counts one occurrence.
	 */
	public int repeat = 1;
	public String stackHash;
	// 崩溃时的应用版本号，不入库
	public String versionCode;

	@Override
	public void writeTo(PacketWriter writer) throws IOException {
		// rowId and versionCode are not sent.
		writer.writeArrayHeader(4);
		writer.write(errorTime);
		writer.write(message);
		writer.write(repeat);
		writer.write(stackHash);
	}

	@Override
	public int getSize() {
		return PacketWriter.sizeOf(4) + PacketWriter.sizeOf(errorTime) + PacketWriter.sizeOf(message) + PacketWriter.sizeOf(repeat)
				+ PacketWriter.sizeOf(stackHash);
	}
}
