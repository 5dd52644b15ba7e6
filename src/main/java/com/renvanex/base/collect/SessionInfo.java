package com.renvanex.base.collect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话：[sessionId, startTime, duration, launchType, interval, isConnected, [页面...], [事件...]]
 */
public class SessionInfo implements Packable {
	public long rowId = -1L;
	public String sessionId;
	public long startTime;
	public long duration;
	public int launchType;
	public long interval;
	public int isConnected;
	/**
	 * The lists must hold ActivityInfo and EventInfo respectively, since preparePack casts to
	 * those.
	 */
	public List<Packable> activities;
	public List<Packable> events;
	// 已打包的页面与事件的行号，逗号分隔，上报成功后按此删除
	public String pageIds;
	public String eventIds;

	/**
	 * 没有页面也没有事件的会话不上报
	 */
	public boolean shouldSkip() {
		return (activities == null || activities.isEmpty()) && (events == null || events.isEmpty());
	}

	/**
	 * Records the row ids being packed. Rows 3 and 7 give "3,7"; a null or empty list gives "".
	 */
	public void preparePack() {
		StringBuilder pages = new StringBuilder();
		if (activities != null) {
			for (Packable page : activities) {
				pages.append(',').append(((ActivityInfo) page).rowId);
			}
		}
		StringBuilder eventRows = new StringBuilder();
		if (events != null) {
			for (Packable event : events) {
				eventRows.append(',').append(((EventInfo) event).rowId);
			}
		}
		// substring(1) drops the leading comma.
		pageIds = pages.length() > 0 ? pages.substring(1) : "";
		eventIds = eventRows.length() > 0 ? eventRows.substring(1) : "";
	}

	/**
	 * 读库失败留下的 null 列表按空列表写出
	 */
	public void finishPack() {
		if (activities == null) {
			activities = new ArrayList<Packable>();
		}
		if (events == null) {
			events = new ArrayList<Packable>();
		}
	}

	private static int sizeOf(List<Packable> list) {
		// A null list counts as an empty array of one byte, which is what finishPack turns it into
		// before writing.
		int size = PacketWriter.sizeOfArrayHeader(list == null ? 0 : list.size());
		if (list != null) {
			for (Packable item : list) {
				size += item.getSize();
			}
		}
		return size;
	}

	private static void write(PacketWriter writer, List<Packable> list) throws IOException {
		writer.writeArrayHeader(list.size());
		for (Packable item : list) {
			item.writeTo(writer);
		}
	}

	@Override
	public void writeTo(PacketWriter writer) throws IOException {
		// Must run first because write(writer, list) dereferences both lists. This replaces null
		// lists on this object.
		finishPack();
		// Eight fields in the order of the class comment. rowId, pageIds and eventIds are not
		// sent.
		writer.writeArrayHeader(8);
		writer.write(sessionId);
		writer.write(startTime);
		writer.write(duration);
		writer.write(launchType);
		writer.write(interval);
		writer.write(isConnected);
		write(writer, activities);
		write(writer, events);
	}

	@Override
	public int getSize() {
		return PacketWriter.sizeOf(8) + PacketWriter.sizeOf(sessionId) + PacketWriter.sizeOf(startTime) + PacketWriter.sizeOf(duration)
				+ PacketWriter.sizeOf(launchType) + PacketWriter.sizeOf(interval) + PacketWriter.sizeOf(isConnected) + sizeOf(activities)
				+ sizeOf(events);
	}
}
