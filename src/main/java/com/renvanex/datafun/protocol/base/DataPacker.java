package com.renvanex.datafun.protocol.base;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Writes values in the flag-prefixed binary layout that DataUnpacker reads, numbers big-endian.
 * Raws use only the fixed, 16- and 32-bit length forms, and negative integers always take a
 * signed form, never a negative fixnum.
 */
public class DataPacker implements DataFlag {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	protected OutputStream out;

	public DataPacker(OutputStream out) {
		this.out = out;
	}

	/**
	 * The size must not be negative. For example, a 20-element array is written as 0xDC 0x00 0x14.
	 */
	private void packHeader(int fixFlag, int fixMax, int flag16, int size) throws IOException {
		if (size <= fixMax) {
			out.write(fixFlag | size);
		} else if (size <= 0xFFFF) {
			out.write(flag16);
			writeBytes(size, 2);
		} else {
			out.write(flag16 + 1);
			writeBytes(size, 4);
		}
	}

	private void writeBytes(long value, int count) throws IOException {
		// Writes the lowest count bytes, high byte first, and drops higher bits. For example,
		// 0x1234 with count 2 gives 0x12 0x34.
		for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
			out.write((int) (value >>> shift) & 0xFF);
		}
	}

	public void packArraySize(int size) throws IOException {
		packHeader(FIX_ARRAY, 15, ARRAY16, size);
	}

	public void pack(String value) throws IOException {
		if (value == null) {
			out.write(NIL);
		} else {
			byte[] bytes = value.getBytes(UTF8);
			packHeader(FIX_RAW, 31, RAW16, bytes.length);
			out.write(bytes);
		}
	}

	public void pack(int value) throws IOException {
		pack((long) value);
	}

	public void pack(long value) throws IOException {
		if (value >= 0) {
			// 0 to 127 is written as a single byte with no flag.
			if (value <= 0x7F) {
				out.write((int) value);
			} else if (value <= 0xFF) {
				out.write(UINT8);
				writeBytes(value, 1);
			} else if (value <= 0xFFFF) {
				out.write(UINT16);
				writeBytes(value, 2);
			} else if (value <= 0xFFFFFFFFL) {
				out.write(UINT32);
				writeBytes(value, 4);
			} else {
				out.write(UINT64);
				writeBytes(value, 8);
			}
		} else if (value >= Byte.MIN_VALUE) {
			out.write(INT8);
			writeBytes(value, 1);
		} else if (value >= Short.MIN_VALUE) {
			out.write(INT16);
			writeBytes(value, 2);
		} else if (value >= Integer.MIN_VALUE) {
			out.write(INT32);
			writeBytes(value, 4);
		} else {
			out.write(INT64);
			writeBytes(value, 8);
		}
	}

	public void pack(float value) throws IOException {
		out.write(FLOAT);
		// The float is written as its raw IEEE bits.
		writeBytes(Float.floatToIntBits(value), 4);
	}

	private void packDouble(double value) throws IOException {
		out.write(DOUBLE);
		writeBytes(Double.doubleToLongBits(value), 8);
	}

	public void pack(boolean value) throws IOException {
		out.write(value ? TRUE : FALSE);
	}

	public void pack(String[] values) throws IOException {
		if (values == null) {
			out.write(NIL);
		} else {
			packArraySize(values.length);
			for (String value : values) {
				pack(value);
			}
		}
	}

	/**
	 * Values as DataUnpacker.unpackMap reads them back: Boolean, Double and Float (as a double),
	 * String, integral numbers (read back as Long), null as nil; anything else as its text.
	 */
	public void pack(Map<String, Object> map) throws IOException {
		if (map == null) {
			out.write(NIL);
			return;
		}
		packHeader(FIX_MAP, 15, MAP16, map.size());
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			pack(entry.getKey());
			Object value = entry.getValue();
			if (value == null) {
				out.write(NIL);
			} else if (value instanceof Boolean) {
				pack(((Boolean) value).booleanValue());
			} else if (value instanceof Double || value instanceof Float) {
				// Floats are widened, so every floating-point map value takes 9 bytes, which
				// getPackSize(Map) counts.
				packDouble(((Number) value).doubleValue());
			} else if (value instanceof Long || value instanceof Integer || value instanceof Short
					|| value instanceof Byte) {
				pack(((Number) value).longValue());
			} else {
				// Any other type, for example a Character, is written as its String.valueOf text.
				pack(String.valueOf(value));
			}
		}
	}

	public void pack(DataPackable packable) throws IOException {
		if (packable == null) {
			out.write(NIL);
		} else {
			packable.pack(this);
		}
	}

	/**
	 * Size of an array or map header holding n entries.
	 */
	public static int getHeaderSize(int n) {
		// Matches packHeader with a fixed limit of 15. Raw lengths use 31 instead, as
		// getPackSize(String) shows.
		return n <= 15 ? 1 : (n <= 0xFFFF ? 3 : 5);
	}

	public static int getPackSize(String value) {
		if (value == null) {
			return 1;
		}
		int length = value.getBytes(UTF8).length;
		// For example, "hello" (5 bytes) takes 6, and a 40-byte string takes 43.
		return length + (length <= 31 ? 1 : (length <= 0xFFFF ? 3 : 5));
	}

	public static int getPackSize(int value) {
		return getPackSize((long) value);
	}

	public static int getPackSize(long value) {
		if (value >= 0) {
			// For example, 200 takes 2 bytes and 70000 takes 5.
			return value <= 0x7F ? 1 : value <= 0xFF ? 2 : value <= 0xFFFF ? 3 : value <= 0xFFFFFFFFL ? 5 : 9;
		}
		return value >= Byte.MIN_VALUE ? 2 : value >= Short.MIN_VALUE ? 3 : value >= Integer.MIN_VALUE ? 5 : 9;
	}

	public static int getPackSize(float value) {
		// One flag byte plus four bytes of bits.
		return 5;
	}

	public static int getPackSize(boolean value) {
		return 1;
	}

	public static int getPackSize(String[] values) {
		if (values == null) {
			return 1;
		}
		int size = getHeaderSize(values.length);
		for (String value : values) {
			size += getPackSize(value);
		}
		return size;
	}

	public static int getPackSize(Map<String, Object> map) {
		if (map == null) {
			return 1;
		}
		int size = getHeaderSize(map.size());
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			size += getPackSize(entry.getKey());
			Object value = entry.getValue();
			// Each branch must mirror pack(Map); if the two drift apart, the size limit in
			// getEventSet is wrong.
			if (value == null || value instanceof Boolean) {
				size += 1;
			} else if (value instanceof Double || value instanceof Float) {
				size += 9;
			} else if (value instanceof Long || value instanceof Integer || value instanceof Short
					|| value instanceof Byte) {
				size += getPackSize(((Number) value).longValue());
			} else {
				size += getPackSize(String.valueOf(value));
			}
		}
		return size;
	}
}
