/*
 * Holds an identifier string, an AppInfo and a list of EventInfo records, and serializes them
 * through DataPacker as a three-element array whose third element is a nested array of events.
 * getPackSize adds up the same headers and fields, in the same order, that pack writes. unpack
 * reads that layout back and replaces the current event list.
 */
package com.renvanex.datafun.protocol.entity;

import com.renvanex.datafun.protocol.base.DataPackable;
import com.renvanex.datafun.protocol.base.DataPacker;
import com.renvanex.datafun.protocol.base.DataUnpackable;
import com.renvanex.datafun.protocol.base.DataUnpacker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventSet implements DataPackable, DataUnpackable {

	private static final int ARRAY_SIZE = 3;
	private String mid;
	private AppInfo info;
	private List<EventInfo> events = new ArrayList<>();

	public EventSet() {
	}

	public EventSet(String mid, AppInfo info) {
		this();

		this.mid = mid;
		this.info = info;
	}

	public void addEvent(EventInfo eventInfo) {
		events.add(eventInfo);
	}

	public void addEvents(List<EventInfo> eventInfos) {
		events.addAll(eventInfos);
	}

	public List<EventInfo> getEvents() {
		return events;
	}

	/**
	 * Each kept cid is prefixed with a comma and the first comma is then cut off, so events with
	 * cids 3, -1 and 7 give "3,7"; with no events, or only -1 cids, the result is "".
	 */
	public String getCids() {
		String cids = "";
		if (events != null && !events.isEmpty()) {
			for (EventInfo einfo : events) {
				if (einfo.cid != -1) {
					cids += "," + einfo.cid;
				}
			}
			if (cids.length() != 0) {
				return cids.substring(1);
			}
		}
		return cids;
	}

	@Override
	public int getPackSize() {
		int size = DataPacker.getHeaderSize(ARRAY_SIZE)
				+ DataPacker.getPackSize(mid) + info.getPackSize()
				+ DataPacker.getHeaderSize(events.size());

		for (EventInfo event : events) {
			size += event.getPackSize();
		}
		return size;
	}

	@Override
	public void pack(DataPacker packer) throws IOException {
		packer.packArraySize(ARRAY_SIZE);
		packer.pack(mid);
		packer.pack(info);

		packer.packArraySize(events.size());
		for (EventInfo event : events) {
			packer.pack(event);
		}
	}

	@Override
	public String toString() {
		return "EventSet [mid=" + mid + ", info=" + info + ", events=" + events
				+ "]";
	}

	@Override
	public void unpack(DataUnpacker unpacker) throws IOException {
		int size = unpacker.unpackArraySize();
		// Fields are read by position, so any outer array other than three elements is rejected
		// before reading.
		if (size != ARRAY_SIZE) {
			throw new IOException(String.format(
					"error packable size %d -> %d", size, ARRAY_SIZE));
		}

		mid = unpacker.unpackString();
		// A nil value in the info slot is consumed here and leaves info null.
		if (unpacker.skipNil()) {
			info = null;
		} else {
			info = new AppInfo();
			info.unpack(unpacker);
		}

		// Clearing first means unpack replaces earlier events rather than appending to them.
		events.clear();
		size = unpacker.unpackArraySize();

		for (int i = 0; i < size; i++) {
			EventInfo event = new EventInfo();
			event.unpack(unpacker);
			events.add(event);
		}
	}

}
