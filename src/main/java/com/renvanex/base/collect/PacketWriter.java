package com.renvanex.base.collect;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes the flag-prefixed binary layout (big-endian) that the datafun DataUnpacker reads: nil C0,
 * booleans C2/C3, integers as a positive fixnum or the signed D0-D3 forms, float CA, double CB,
 * raws A0|n, DA, DB, arrays 90|n, DC, DD and maps 80|n, DE, DF.
 */
public class PacketWriter {
	private final OutputStream out;

	public PacketWriter(OutputStream out) {
		this.out = out;
	}

	/**
	 * Sizes below limit fit in the marker byte. Sizes up to 0xFFFF use mark16 and two length
	 * bytes; larger ones use mark16 + 1 and four. A 40-byte raw, for example, starts DA 00 28.
	 */
	private void writeSized(int small, int size, int mark16, int limit) throws IOException {
		if (size < limit) {
			out.write(small | size);
		} else if (size < 0x10000) {
			out.write(mark16);
			writeBytes(size, 2);
		} else {
			out.write(mark16 + 1);
			writeBytes(size, 4);
		}
	}

	/**
	 * Writes the lowest count bytes of value, most significant first. OutputStream.write keeps
	 * only the low eight bits of each int.
	 */
	private void writeBytes(long value, int count) throws IOException {
		for (int i = count - 1; i >= 0; i--) {
			out.write((int) (value >>> (8 * i)));
		}
	}

	public void writeArrayHeader(int size) throws IOException {
		writeSized(0x90, size, 0xDC, 16);
	}

	public void writeHeader(int size) throws IOException {
		writeArrayHeader(size);
	}

	public void writeNil() throws IOException {
		out.write(0xC0);
	}

	public void write(String value) throws IOException {
		write(value == null ? null : value.getBytes(StandardCharsets.UTF_8));
	}

	public void write(byte[] value) throws IOException {
		if (value == null) {
			writeNil();
			return;
		}
		writeSized(0xA0, value.length, 0xDA, 32);
		out.write(value);
	}

	public void write(long value) throws IOException {
		// Only 0..127 gets the single-byte form; negatives never use a negative fixnum. -1 is D0
		// FF, and 200 is D1 00 C8 because it does not fit a signed byte.
		if (value >= 0 && value < 128) {
			out.write((int) value);
		} else if (value == (byte) value) {
			out.write(0xD0);
			writeBytes(value, 1);
		} else if (value == (short) value) {
			out.write(0xD1);
			writeBytes(value, 2);
		} else if (value == (int) value) {
			out.write(0xD2);
			writeBytes(value, 4);
		} else {
			out.write(0xD3);
			writeBytes(value, 8);
		}
	}

	public void write(int value) throws IOException {
		write((long) value);
	}

	public void write(boolean value) throws IOException {
		out.write(value ? 0xC3 : 0xC2);
	}

	public void write(float value) throws IOException {
		out.write(0xCA);
		writeBytes(Float.floatToIntBits(value) & 0xFFFFFFFFL, 4);
	}

	public void write(double value) throws IOException {
		out.write(0xCB);
		writeBytes(Double.doubleToLongBits(value), 8);
	}

	/**
	 * Map values: booleans, floating point as double, integers, raws; any other type as its text.
	 */
	public void write(Map<String, Object> map) throws IOException {
		if (map == null) {
			writeNil();
			return;
		}
		// Entries go out in the map's iteration order. sizeOf(Map) must classify each value the
		// same way as below.
		writeSized(0x80, map.size(), 0xDE, 16);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			write(entry.getKey());
			Object value = entry.getValue();
			if (value == null) {
				writeNil();
			} else if (value instanceof Boolean) {
				write(((Boolean) value).booleanValue());
			} else if (value instanceof Float || value instanceof Double) {
				write(((Number) value).doubleValue());
			} else if (value instanceof Number) {
				write(((Number) value).longValue());
			} else {
				// Any other type, such as a nested JSONObject, goes out as its String.valueOf
				// text.
				write(String.valueOf(value));
			}
		}
	}

	public void writeValue(String value) throws IOException {
		write(value);
	}

	public void writeValue(int value) throws IOException {
		write(value);
	}

	public void writeValue(long value) throws IOException {
		write(value);
	}

	public void writeValue(float value) throws IOException {
		write(value);
	}

	public void writeValue(boolean value) throws IOException {
		write(value);
	}

	public void writeValue(Packable value) throws IOException {
		if (value == null) {
			writeNil();
		} else {
			value.writeTo(this);
		}
	}

	/**
	 * Header bytes: one below limit, three up to 0xFFFF, five beyond, matching writeSized.
	 */
	private static int sizeOfHeader(int size, int limit) {
		return size < limit ? 1 : size < 0x10000 ? 3 : 5;
	}

	/**
	 * Size of an array header holding n elements.
	 */
	public static int sizeOfArrayHeader(int size) {
		return sizeOfHeader(size, 16);
	}

	/**
	 * Size of an int, and of an array header holding fewer than 16 elements.
	 */
	public static int sizeOf(int value) {
		// As an array-header size this holds only below 16. sizeOf(16) gives 1, while that header
		// takes three bytes.
		return sizeOf((long) value);
	}

	public static int sizeOf(long value) {
		// Mirrors write(long): 1, 2, 3, 5 or 9 bytes. 200 gives 3.
		if (value >= 0 && value < 128) {
			return 1;
		}
		return value == (byte) value ? 2 : value == (short) value ? 3 : value == (int) value ? 5 : 9;
	}

	public static int sizeOf(String value) {
		// Counts UTF-8 bytes, not chars: "é" is two bytes.
		return value == null ? 1 : sizeOf(value.getBytes(StandardCharsets.UTF_8));
	}

	public static int sizeOf(byte[] value) {
		// Null is one nil byte; otherwise header plus bytes. 40 bytes gives 3 + 40 = 43.
		return value == null ? 1 : sizeOfHeader(value.length, 32) + value.length;
	}

	public static int sizeOf(float value) {
		return 5;
	}

	public static int sizeOf(boolean value) {
		return 1;
	}

	public static int sizeOfBoolean(boolean value) {
		return sizeOf(value);
	}

	public static int sizeOf(Map<String, Object> map) {
		if (map == null) {
			return 1;
		}
		int size = sizeOfHeader(map.size(), 16);
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			size += sizeOf(entry.getKey());
			// Null and booleans are one marker byte each.
			if (value == null || value instanceof Boolean) {
				size += 1;
			} else if (value instanceof Float || value instanceof Double) {
				size += 9;
			} else if (value instanceof Number) {
				size += sizeOf(((Number) value).longValue());
			} else {
				size += sizeOf(String.valueOf(value));
			}
		}
		return size;
	}
}
