package com.renvanex.io;

/**
 * The file has no APK signing block, or the block is malformed.
 */
public class ChunkFormatException extends Exception {

	/**
	 * Checked, so every caller of mapChunks or parseChunks has to handle it.
	 */
	public ChunkFormatException(String message) {
		super(message);
	}
}
