/*
 * Carries one event (id, extra string, time, a numeric cid and a parameter map) packed as a
 * five-element array. Static helpers turn a parameter map into packed bytes and back without the
 * surrounding event.
 */
package com.renvanex.datafun.protocol.entity;

import com.renvanex.datafun.protocol.base.DataPackable;
import com.renvanex.datafun.protocol.base.DataPacker;
import com.renvanex.datafun.protocol.base.DataUnpackable;
import com.renvanex.datafun.protocol.base.DataUnpacker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class EventInfo implements DataPackable, DataUnpackable {

	// cid
	public long cid;
	
	// event id
	public String eid;

	// extend setting
	public String ext;

	// event time
	public long time;
	
	// event parameters
	public Map<String, Object> map;

	final int ARRAY_SIZE = 5;

	/**
	 * Any IOException is printed and swallowed, leaving null; a packed nil also gives null, and
	 * integer-flagged values come back as Long.
	 */
	public static Map<String, Object> bytesToMap(byte[] bytes) {
		Map<String, Object> map = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

			map = new DataUnpacker(bais).unpackMap();
			bais.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * Returns null if packing throws, and the failure is only printed.
	 */
	public static byte[] mapToBytes(Map<String, Object> map) {
		byte[] bytes = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new DataPacker(baos).pack(map);
			bytes = baos.toByteArray();
			baos.flush();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bytes;
	}

	public EventInfo() {
		// -1 is what pack writes for cid until a caller sets it.
		this.cid = -1L;
	}

	public int getPackSize() {
		return DataPacker.getHeaderSize(ARRAY_SIZE) + DataPacker.getPackSize(cid) + DataPacker.getPackSize(eid)
				+ DataPacker.getPackSize(ext) + DataPacker.getPackSize(time) + DataPacker.getPackSize(map);
	}

	public byte[] mapToBytes() {
		return mapToBytes(map);
	}

	public void pack(DataPacker packer) throws IOException {
		packer.packArraySize(ARRAY_SIZE);

		packer.pack(cid);
		packer.pack(eid);
		packer.pack(ext);
		packer.pack(time);
		packer.pack(map);
	}

	@Override
	public String toString() {
		return "EventInfo [cid=" + cid + ", eid=" + eid + ", ext=" + ext + ", time=" + time + ", map=" + map + "]";
	}

	public void unpack(DataUnpacker unpacker) throws IOException {
		int size = unpacker.unpackArraySize();
		if (size != ARRAY_SIZE) {
			throw new IOException(
					String.format("error packable size %d -> %d", size, ARRAY_SIZE));
		}

		// cid and time are read with unpackLong, which takes every integer width, so any integer
		// form written for them decodes.
		cid = unpacker.unpackLong();
		eid = unpacker.unpackString();
		ext = unpacker.unpackString();
		time = unpacker.unpackLong();

		// Object Map -> Map<String, Object>
		map = unpacker.unpackMap();
	}

}
