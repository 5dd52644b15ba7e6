package com.renvanex.base.collect;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义事件：[eventId, eventExt, eventTime, eventMap]；eventMap 在库中存为 JSON 文本。
 */
public class EventInfo implements Packable {
	public long rowId = -1L;
	public String eventId;
	public String eventExt;
	public Map<String, Object> eventMap;
	public long eventTime;
	public String sessionId;

	/**
	 * The JSON text of eventMap in UTF-8, the form kept in the database. A null map stays null.
	 */
	public byte[] getEventMapBytes() {
		return eventMap == null ? null : new JSONObject(eventMap).toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Inverse of getEventMapBytes. Null bytes give null. Unreadable text gives the keys read so
	 * far, which may be an empty map. A JSON null comes back as a Java null value.
	 */
	public static Map<String, Object> parseEventMap(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.isNull(key) ? null : json.get(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public void writeTo(PacketWriter writer) throws IOException {
		// Four fields in this order. rowId and sessionId are not sent.
		writer.writeArrayHeader(4);
		writer.write(eventId);
		writer.write(eventExt);
		writer.write(eventTime);
		writer.write(eventMap);
	}

	@Override
	public int getSize() {
		return PacketWriter.sizeOf(4) + PacketWriter.sizeOf(eventId) + PacketWriter.sizeOf(eventExt) + PacketWriter.sizeOf(eventTime)
				+ PacketWriter.sizeOf(eventMap);
	}
}
