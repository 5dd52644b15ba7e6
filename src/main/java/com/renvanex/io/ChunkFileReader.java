/*
 * Reads one keyed chunk from a file. loadChunks opens the file read-only, passes its channel to
 * MappedChunks.mapChunks, and passes the first element of that result to parseChunks to get a
 * key-to-buffer map. readChunk then copies the buffer for the key into a new array. Any failure or
 * absent key yields null.
 */
package com.renvanex.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

public final class ChunkFileReader {

	public static String readString(File file, int key) {
		byte[] val = readChunk(file, key);
		if (val == null) {
			return null;
		}
		try {
			return new String(val, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Map<Integer, ByteBuffer> loadChunks(File file) {

		FileChannel channel = null;
		RandomAccessFile randomAccessFile = null;

		try {

			randomAccessFile = new RandomAccessFile(file, "r");
			channel = randomAccessFile.getChannel();
			return MappedChunks.parseChunks(MappedChunks.mapChunks(channel)
					.getFirst());

		} catch (IOException e) {

			// I/O errors and chunk-format errors both become null, which readChunk passes on to
			// its caller.
			return null;

		} catch (ChunkFormatException e) {

			return null;

		} finally {

			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e) {
					// ignore
				}
			}

			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private static byte[] copyBytes(ByteBuffer whole) {
		byte[] array = whole.array();
		int offset = whole.arrayOffset();
		// Positions are shifted by arrayOffset; for example, offset 4, position 2 and limit 10
		// copy array indices 6 to 13.
		int startPos = offset + whole.position();
		int endPos = offset + whole.limit();
		return Arrays.copyOfRange(array, startPos, endPos);
	}

	public static byte[] readChunk(File file, int key) {
		Map<Integer, ByteBuffer> chunks = loadChunks(file);
		if (chunks == null) {
			return null;
		}
		ByteBuffer chunk = chunks.get(key);
		if (chunk == null) {
			return null;
		}

		return copyBytes(chunk);
	}

}
