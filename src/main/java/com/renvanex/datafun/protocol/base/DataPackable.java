package com.renvanex.datafun.protocol.base;

import java.io.IOException;

public interface DataPackable {

	void pack(DataPacker packer) throws IOException;

	/**
	 * Must equal the number of bytes pack writes; getEventSet sizes its batches from it.
	 */
	int getPackSize();
}
