/*
 * Carries an id string, an optional AppInfo and a list of enabled event names, packed as a
 * three-element array with the AppInfo nested inside. The event list can also be exchanged as one
 * comma-separated string through eventsFromMessage and eventsToMessage.
 */
package com.renvanex.datafun.protocol.entity;

import com.renvanex.datafun.protocol.base.DataPackable;
import com.renvanex.datafun.protocol.base.DataPacker;
import com.renvanex.datafun.protocol.base.DataUnpackable;
import com.renvanex.datafun.protocol.base.DataUnpacker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigInfo implements DataPackable, DataUnpackable {

	final String SPLIT_TAG = ",";

	protected List<String> enableEvents;
	protected String mid;
	protected AppInfo appInfo;

	final int ARRAY_SIZE = 3;

	public ConfigInfo() {
		enableEvents = new ArrayList<>();
	}

	/**
	 * Null or empty input leaves the list as it was; otherwise the list is replaced, and
	 * String.split drops trailing empties, so "a,b," gives [a, b].
	 */
	public void eventsFromMessage(String message) {
		if ((message == null) || (message.length() == 0)) {
			return;
		}

		enableEvents.clear();

		String[] array = message.split(SPLIT_TAG);
		enableEvents.addAll(Arrays.asList(array));
	}

	public String eventsToMessage() {
		String message = null;

		if ((enableEvents != null) && (!enableEvents.isEmpty())) {
			StringBuilder messageBuilder = new StringBuilder();
			for (String value : enableEvents) {
				messageBuilder.append(SPLIT_TAG).append(value);
			}
			// Each value is prefixed with the separator and then the first separator is cut, so
			// [a, b] builds ",a,b" and returns "a,b"; an empty list gives null.
			message = messageBuilder.substring(SPLIT_TAG.length());
		}

		return message;
	}

	public String[] getEnableEvents() {
		return enableEvents != null ? enableEvents.toArray(new String[] {}) : null;
	}

	public int getPackSize() {
		// Calls appInfo directly, so appInfo must be set before sizing.
		return DataPacker.getHeaderSize(ARRAY_SIZE) + DataPacker.getPackSize(mid) + appInfo.getPackSize()
				+ DataPacker.getPackSize(getEnableEvents());
	}

	public void pack(DataPacker packer) throws IOException {
		packer.packArraySize(ARRAY_SIZE);

		packer.pack(mid);
		packer.pack(appInfo);
		packer.pack(getEnableEvents());
	}

	@Override
	public String toString() {
		return "ConfigInfo [mid=" + mid + ", appInfo=" + appInfo + ", enableEvents=" + enableEvents + "]";
	}

	public void unpack(DataUnpacker unpacker) throws IOException {
		int size = unpacker.unpackArraySize();
		if (size != ARRAY_SIZE) {
			throw new IOException(
					String.format("error packable size %d -> %d", size, ARRAY_SIZE));
		}

		mid = unpacker.unpackString();

		// A nil in the AppInfo slot leaves appInfo null; otherwise the nested array is read in
		// place from the same stream.
		if (unpacker.skipNil()) {
			appInfo = null;
		} else {
			appInfo = new AppInfo();
			appInfo.unpack(unpacker);
		}

		// Cleared first so that a nil array leaves the list empty rather than holding old values.
		enableEvents.clear();
		String[] array = unpacker.unpackStringArray();
		if (array != null) {
			enableEvents.addAll(Arrays.asList(array));
		}
	}

}
