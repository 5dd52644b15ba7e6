package com.renvanex.base.collect;

import java.io.IOException;

/**
 * A record that PacketWriter can write. Its encoded size goes under three names; each class
 * overrides one of them and the others hand on to it.
 */
public interface Packable {
	void writeTo(PacketWriter writer) throws IOException;

	/**
	 * The three defaults call each other in a ring. A class that overrides none of them recurses
	 * until the stack overflows.
	 */
	default int getSize() {
		return serializedSize();
	}

	default int serializedSize() {
		return byteSize();
	}

	default int byteSize() {
		return getSize();
	}
}
