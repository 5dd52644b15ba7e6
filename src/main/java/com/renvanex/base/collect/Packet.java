package com.renvanex.base.collect;

import android.content.Context;

import com.renvanex.base.runtime.AppContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One upload: [appId, device id, AppContext, DeviceInfo, new-day flag, [[type, item]...]]. Item
 * types: 1 device detail, 2 session, 3 exception.
 */
public class Packet implements Packable {
	/**
	 * Set by onNewDay and cleared by the next constructor; both hold the Packet.class lock.
	 */
	private static boolean newDay;

	public static class BatchItem {
		public int type;
		public Packable data;

		public BatchItem(int type, Packable data) {
			this.type = type;
			this.data = data;
		}
	}

	private final AppContext appContext;
	private final DeviceInfo deviceInfo;
	private final boolean firstOfDay;
	private final List<BatchItem> items = new ArrayList<BatchItem>();

	/**
	 * The first packet after a new day carries the flag.
	 */
	public Packet(AppContext appContext, DeviceInfo deviceInfo) {
		this.appContext = appContext;
		this.deviceInfo = deviceInfo;
		synchronized (Packet.class) {
			// Read and cleared under one lock, so only the next packet built takes the flag, even
			// across threads.
			firstOfDay = newDay;
			newDay = false;
		}
	}

	/**
	 * 跨天后的首次启动：下一个上报包带上日活标记
	 */
	public static synchronized void onNewDay(Context context) {
		newDay = true;
	}

	public void add(int type, Packable data) {
		items.add(new BatchItem(type, data));
	}

	public void addItem(int type, Packable data) {
		add(type, data);
	}

	public List<BatchItem> getItems() {
		return items;
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public void writeTo(PacketWriter writer) throws IOException {
		writer.writeArrayHeader(6);
		writer.write(appContext.getAppId());
		writer.write(deviceInfo.mid);
		appContext.writeTo(writer);
		deviceInfo.writeTo(writer);
		writer.write(firstOfDay);
		// Each item is written as a two-element array [type, data].
		writer.writeArrayHeader(items.size());
		for (BatchItem item : items) {
			writer.writeArrayHeader(2);
			writer.write(item.type);
			item.data.writeTo(writer);
		}
	}

	@Override
	public int getSize() {
		int size = PacketWriter.sizeOf(6) + PacketWriter.sizeOf(appContext.getAppId()) + PacketWriter.sizeOf(deviceInfo.mid)
				+ appContext.byteSize() + deviceInfo.serializedSize() + PacketWriter.sizeOf(firstOfDay) + PacketWriter.sizeOfArrayHeader(items.size());
		for (BatchItem item : items) {
			// Two bytes: the two-element header and a type below 128. A type of 128 or more needs
			// more.
			size += 2 + item.data.getSize();
		}
		return size;
	}

	public byte[] toBytes() throws IOException {
		// getSize only sets the starting buffer capacity. A wrong estimate costs buffer growth,
		// not output.
		ByteArrayOutputStream out = new ByteArrayOutputStream(getSize());
		writeTo(new PacketWriter(out));
		return out.toByteArray();
	}

	@Override
	public String toString() {
		return "Packet [items=" + items.size() + ", newDay=" + firstOfDay + ", " + appContext + ", " + deviceInfo + "]";
	}
}
