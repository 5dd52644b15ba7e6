package com.renvanex.base.collect;

import java.io.IOException;

/**
 * 最近一次定位：[latitude, longitude]
 */
public class LocationInfo implements Packable {
	public double latitude;
	public double longitude;

	@Override
	public void writeTo(PacketWriter writer) throws IOException {
		writer.writeArrayHeader(2);
		writer.write(latitude);
		writer.write(longitude);
	}

	@Override
	public int serializedSize() {
		// One-byte header, then each double as CB plus eight bytes: 1 + 9 + 9 = 19.
		return PacketWriter.sizeOf(2) + 9 + 9;
	}
}
