package com.renvanex.datafun.protocol.base;

import java.io.IOException;

/**
 * Implemented by wire types such as Response, which fill their own fields from the stream.
 */
public interface DataUnpackable {

	/**
	 * Must read fields in the same order as the matching pack writes them.
	 */
	void unpack(DataUnpacker unpacker) throws IOException;
}
