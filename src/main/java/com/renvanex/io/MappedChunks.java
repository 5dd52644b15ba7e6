package com.renvanex.io;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the id-value chunks of an APK signing block: the block sits just before the zip central
 * directory and ends with its size and the magic "APK Sig Block 42".
 */
public final class MappedChunks {

	private static final int EOCD_MAGIC = 0x06054b50;
	private static final int EOCD_MIN_SIZE = 22;
	private static final byte[] BLOCK_MAGIC = "APK Sig Block 42".getBytes();

	/**
	 * Returns the block's chunk area (heap, little-endian) and the block's offset in the file.
	 */
	public static Pair<ByteBuffer, Long> mapChunks(FileChannel channel) throws IOException,
			ChunkFormatException {
		// The EOCD record stores the central directory's u32 offset 16 bytes in.
		long cdOffset = readUInt32(channel, findEocd(channel) + 16);
		// The smallest block, made of two 8-byte sizes and the 16-byte magic, needs 32 bytes
		// before the directory.
		if (cdOffset < 32) {
			throw new ChunkFormatException("no signing block");
		}
		// The 24 bytes just before the central directory hold the trailing size, then the magic.
		ByteBuffer footer = read(channel, cdOffset - 24, 24);
		long size = footer.getLong(0);
		byte[] magic = new byte[16];
		footer.position(8);
		footer.get(magic);
		if (!Arrays.equals(magic, BLOCK_MAGIC)) {
			throw new ChunkFormatException("no signing block");
		}
		// The size counts everything after the leading size field. With cdOffset 5000 and size
		// 1000, the block starts at 3992.
		long start = cdOffset - size - 8;
		// size of at least 24 keeps the chunk length non-negative, and at most Integer.MAX_VALUE
		// lets it cast to int.
		if (size < 24 || start < 0 || size > Integer.MAX_VALUE) {
			throw new ChunkFormatException("bad signing block size " + size);
		}
		// Skips the leading size and drops the footer; in the example that is 976 bytes, from 4000
		// to 4976.
		return Pair.of(read(channel, start + 8, (int) (size - 24)), start);
	}

	/**
	 * Splits the chunk area into u64-length-prefixed (u32 id, value) pairs.
	 */
	public static Map<Integer, ByteBuffer> parseChunks(ByteBuffer chunks) throws ChunkFormatException {
		Map<Integer, ByteBuffer> result = new LinkedHashMap<Integer, ByteBuffer>();
		// Also changes the order of the caller's buffer.
		chunks.order(ByteOrder.LITTLE_ENDIAN);
		// Fewer than 8 trailing bytes are ignored, not rejected.
		while (chunks.remaining() >= 8) {
			long length = chunks.getLong();
			// A length covers the 4-byte id plus the value, so 12 means an 8-byte value.
			if (length < 4 || length > chunks.remaining()) {
				throw new ChunkFormatException("bad chunk length " + length);
			}
			int id = chunks.getInt();
			// The slice shares content with chunks but starts big-endian, so readers must set the
			// order again.
			ByteBuffer value = chunks.slice();
			value.limit((int) length - 4);
			// A repeated id replaces the earlier value and keeps the first position.
			result.put(id, value);
			chunks.position(chunks.position() + (int) length - 4);
		}
		return result;
	}

	private static long findEocd(FileChannel channel) throws IOException, ChunkFormatException {
		long fileSize = channel.size();
		if (fileSize < EOCD_MIN_SIZE) {
			throw new ChunkFormatException("not a zip file");
		}
		// The EOCD is 22 bytes plus a comment of up to 65535 bytes, so only this tail can hold it.
		int tail = (int) Math.min(fileSize, EOCD_MIN_SIZE + 0xffff);
		ByteBuffer buf = read(channel, fileSize - tail, tail);
		// Scanning backward finds the match nearest the end; a 100-byte file starts at index 78.
		for (int i = tail - EOCD_MIN_SIZE; i >= 0; i--) {
			if (buf.getInt(i) == EOCD_MAGIC) {
				return fileSize - tail + i;
			}
		}
		throw new ChunkFormatException("not a zip file");
	}

	private static long readUInt32(FileChannel channel, long position) throws IOException {
		// Masked to unsigned so offsets past 2 GiB stay positive.
		return read(channel, position, 4).getInt(0) & 0xffffffffL;
	}

	private static ByteBuffer read(FileChannel channel, long position, int length) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		// A positional read may return fewer bytes than asked, so it loops; the channel's own
		// position is untouched.
		while (buf.hasRemaining()) {
			if (channel.read(buf, position + buf.position()) < 0) {
				throw new IOException("unexpected end of file");
			}
		}
		buf.flip();
		return buf;
	}
}
