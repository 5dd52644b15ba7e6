/*
 * Reads values back from a byte stream in which each value starts with a one-byte flag, followed
 * by big-endian payload bytes or by a length and raw bytes. Entity unpack methods call these
 * readers in the same order their pack methods wrote the fields, and all of them share one stream
 * position. getFlag, the isPack checks and skipNil peek through mark and reset, so the wrapped
 * stream must support mark, as ByteArrayInputStream does.
 */
package com.renvanex.datafun.protocol.base;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataUnpacker implements DataFlag {

	protected InputStream in;

	public DataUnpacker(InputStream in) {
		this.in = in;
	}

	/**
	 * Map header: a flag with high nibble 8 holds the entry count in its low nibble (0x83 gives
	 * 3), while MAP16 and MAP32 are followed by a 2- or 4-byte count; any other flag gives 0.
	 */
	private int unpackMapSize() throws IOException {
		int flag = in.read();
		int size = 0;

		if ((flag >> 4) == 8) {
			size = flag & 0x0000000F;
		} else if (flag == MAP16) {
			// Big-endian
			int h = in.read();
			int l = in.read();

			size = h << 8 | l;
		} else if (flag == MAP32) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			int c = in.read();
			int d = in.read();

			size = a << 24 | b << 16 | c << 8 | d;
		}

		return size;
	}

	/**
	 * Raw length: a matching flag keeps the length in its low five bits (0xA5 gives 5), while
	 * RAW16 and RAW32 are followed by a 2- or 4-byte length.
	 */
	private int unpackRawSize() throws IOException {
		int flag = in.read();
		int size = 0;

		if ((flag & 0x000000A0) == 0x000000A0) {
			size = flag & 0x0000001F;
		} else if (flag == RAW16) {
			// Big-endian
			int h = in.read();
			int l = in.read();

			size = h << 8 | l;
		} else if (flag == RAW32) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			int c = in.read();
			int d = in.read();

			size = a << 24 | b << 16 | c << 8 | d;
		}

		return size;
	}

	/**
	 * reset rewinds to the mark, so the next read sees the same byte again; returns -1 at end of
	 * stream.
	 */
	public int getFlag() throws IOException {
		int flag = 0;

		in.mark(1);
		flag = in.read();
		in.reset();

		return flag;
	}

	public boolean isPackBoolean() throws IOException {
		int flag = getFlag();

		return flag == TRUE || flag == FALSE;
	}

	public boolean isPackDouble() throws IOException {
		return getFlag() == DOUBLE;
	}

	public boolean isPackFloat() throws IOException {
		return getFlag() == FLOAT;
	}

	public boolean isPackNil() throws IOException {
		return getFlag() == NIL;
	}

	/**
	 * Fixed raws 0xA0 to 0xBF match on their top three bits, e.g. 0xB2 & 0xE0 = 0xA0.
	 */
	public boolean isPackRaw() throws IOException {
		int flag = getFlag();
		return (flag & 0x000000E0) == 0x000000A0 || (flag == RAW16) || (flag == RAW32);
	}

	/**
	 * Consumes the byte only when it is NIL, so callers can try nil first and then read the real
	 * value from the same place.
	 */
	public boolean skipNil() throws IOException {
		if (isPackNil()) {
			unpackNil();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Reads only the header, and the caller must then read that many elements; 0x93 gives 3, and
	 * an unmatched flag gives 0.
	 */
	public int unpackArraySize() throws IOException {
		int flag = in.read();
		int size = 0;

		if ((flag >> 4) == 9) {
			// 1001XXXX 0x90 - 0x9f
			size = flag & 0x0000000F;
		} else if (flag == ARRAY16) {
			// Big-endian
			int h = in.read();
			int l = in.read();
			size = h << 8 | l;
		} else if (flag == ARRAY32) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			int c = in.read();
			int d = in.read();
			size = a << 24 | b << 16 | c << 8 | d;
		}

		return size;
	}
	
	/**
	 * Marks before reading the flag so that any non-UINT64 flag can be rewound and handed to
	 * unpackLong. UINT64 values keep their bit pattern, so 0xFFFFFFFFFFFFFFFF returns -1.
	 */
	public long unpackBigInteger() throws IOException {
		long result = 0;
		
		in.mark(1);
		int flag = in.read();
		if (flag == UINT64) {
			result = (long)in.read() << 56
					| (long)in.read() << 48
					| (long)in.read() << 40
					| (long)in.read() << 32
					| (long)in.read() << 24
					| (long)in.read() << 16
					| (long)in.read() << 8
					| (long)in.read();
		} else {
			in.reset();
			result = unpackLong();
		}
		
		return result;
	}

	/**
	 * The flag is consumed before the check, so after a throw the stream has moved one byte.
	 */
	public boolean unpackBoolean() throws IOException {
		boolean result = false;
		int flag = in.read();

		if (flag == TRUE) {
			result = true;
		} else if (flag == FALSE) {
			result = false;
		} else {
			throw new IOException("boolean value not 0xc3 or 0xc2");
		}

		return result;
	}

	/**
	 * Without INT8 the flag itself is the value as a signed byte: 0x05 gives 5 and 0xFF gives -1.
	 */
	public byte unpackByte() throws IOException {
		byte result = 0;
		int flag = in.read();

		if (flag == INT8) {
			result = (byte) in.read();
		} else { // NZFIXNUM; NFFIXNUM
			// 0x00 - 0x7f
			// 0xe0 - 0xff
			result = (byte) flag;
		}

		return result;
	}

	/**
	 * NIL gives null rather than an empty array; otherwise the array has exactly the declared
	 * length.
	 */
	public byte[] unpackByteArray() throws IOException {
		if (skipNil()) {
			return null;
		} else {
			return unpackRawBody(0, unpackRawSize());
		}
	}

	/**
	 * Unpacks a RAW value into a ByteBuffer.
	 * 
	 * @return {@code ByteBuffer} raw value
	 * @throws {@code IOException} when failed to unpack {@code byte[]} value
	 */
	public ByteBuffer unpackByteBuffer() throws IOException {
		return ByteBuffer.wrap(unpackRawBody(unpackRawSize()));
	}

	/**
	 * The eight big-endian bytes form a long whose bits are read as an IEEE 754 double; any other
	 * flag throws.
	 */
	public double unpackDouble() throws IOException {
		int flag = in.read();
		double result = 0;

		if (flag == DOUBLE) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			int c = in.read();
			int d = in.read();
			int e = in.read();
			int f = in.read();
			int g = in.read();
			int h = in.read();

			result = Double.longBitsToDouble((long) a << 56 | (long) b << 48 | (long) c << 40 | (long) d << 32
					| (long) e << 24 | (long) f << 16 | (long) g << 8 | h);
		} else {
			throw new IOException("double value not start with 0xcb");
		}

		return result;
	}

	public float unpackFloat() throws IOException {
		int flag = in.read();
		float result = 0;

		if (flag == FLOAT) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			int c = in.read();
			int d = in.read();

			result = Float.intBitsToFloat(a << 24 | b << 16 | c << 8 | d);
		} else {
			throw new IOException("float value not start with 0xca");
		}

		return result;
	}

	/**
	 * Signed forms are sign-extended through the casts ((byte) 0xFF gives -1); unsigned forms are
	 * not.
	 */
	public int unpackInt() throws IOException {
		int flag = in.read();
		int result = 0;

		if (flag == INT8) {
			result = (byte) in.read();
		} else if (flag == INT16) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			result = (short) (a << 8 | b);
		} else if (flag == INT32) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			int c = in.read();
			int d = in.read();

			result = a << 24 | b << 16 | c << 8 | d;
		} else if (flag == UINT8) {
			result = in.read();
		} else if (flag == UINT16) {
			// Big-endian
			int a = in.read();
			int b = in.read();

			result = a << 8 | b;
		} else if (flag == UINT32) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			int c = in.read();
			int d = in.read();

			// UINT32 values above Integer.MAX_VALUE wrap on the int cast: 0xFFFFFFFF gives -1.
			result = (int) (0xffffffff & ((long) a << 24 | (long) b << 16 | (long) c << 8 | (long) d));
		} else { // NZFIXNUM; NFFIXNUM
			result = (byte) flag;
		}

		return result;
	}

	/**
	 * Takes every integer form, including the 64-bit ones; UINT32 stays positive here because its
	 * bytes are combined as longs, up to 4294967295.
	 */
	public long unpackLong() throws IOException {
		int flag = in.read();
		long result = 0;

		if (flag == INT8) {
			result = (byte) in.read();
		} else if (flag == INT16) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			result = (short) (a << 8 | b);
		} else if (flag == INT32) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			int c = in.read();
			int d = in.read();

			// The int shifts give a signed 32-bit value, which is sign-extended into the long:
			// 0xFFFFFFFE gives -2.
			result = a << 24 | b << 16 | c << 8 | d;
		} else if (flag == INT64) {
			// Big-endian
			long a = in.read();
			long b = in.read();
			long c = in.read();
			long d = in.read();
			long e = in.read();
			long f = in.read();
			long g = in.read();
			long h = in.read();

			result = a << 56 | b << 48 | c << 40 | d << 32 | e << 24 | f << 16 | g << 8 | h;
		} else if (flag == UINT8) {
			result = in.read();
		} else if (flag == UINT16) {
			// Big-endian
			int a = in.read();
			int b = in.read();

			result = a << 8 | b;
		} else if (flag == UINT32) {
			// Big-endian
			long a = in.read();
			long b = in.read();
			long c = in.read();
			long d = in.read();

			result = 0xffffffff & (a << 24 | b << 16 | c << 8 | d);
		} else if (flag == UINT64) {
			long a = in.read();
			long b = in.read();
			long c = in.read();
			long d = in.read();
			long e = in.read();
			long f = in.read();
			long g = in.read();
			long h = in.read();

			result = a << 56 | b << 48 | c << 40 | d << 32
					| e << 24 | f << 16 | g << 8 | h;
		} else { // NZFIXNUM; NFFIXNUM
			result = (byte) flag;
		}

		return result;
	}

	/**
	 * Values are typed by their flag: nil is read as null, booleans, doubles, floats and raws as
	 * such, and everything else as a long.
	 */
	public Map<String, Object> unpackMap() throws IOException {
		// Keys go through unpackString, so a nil key becomes a null key; each value's flag is
		// peeked before it is read, and any integer width arrives as Long.
		if (skipNil()) {
			return null;
		} else {
			// Object Map -> Map<String, Object>
			Map<String, Object> map = new HashMap<>();
			int size = unpackMapSize();
			for (int i = 0; i < size; i++) {
				String name = unpackString();
				if (skipNil()) {
					map.put(name, null);
				} else if (isPackBoolean()) {
					map.put(name, unpackBoolean());
				} else if (isPackDouble()) {
					map.put(name, unpackDouble());
				} else if (isPackFloat()) {
					map.put(name, unpackFloat());
				} else if (isPackRaw()) {
					map.put(name, unpackString());
				} else {
					map.put(name, unpackLong());
				}
			}
			
			return map;
		}
	}

	/**
	 * Consumes one byte without checking it; callers test isPackNil first, as skipNil does.
	 */
	public void unpackNil() throws IOException {
		in.read();
	}
	
	public byte[] unpackRawBody(int length) throws IOException {
        return unpackRawBody(0, length);
    }

	/**
	 * Fills indexes position to length-1 and leaves the earlier bytes zero. Growth is capped at
	 * length, so the returned array is exactly length long; for 20000 the buffer grows 8192,
	 * 16384, 20000. A stream that ends early throws.
	 */
	public byte[] unpackRawBody(int position, int length) throws IOException {
		if (length < 0 || position < 0 || position > length) {
			throw new IOException("invalid raw length " + length);
		}

		// Grow the buffer as data arrives instead of trusting the declared length up front.
		byte[] buffer = new byte[Math.max(position, Math.min(length, 8192))];
		int offset = position;
		while (offset < length) {
			if (offset == buffer.length) {
				buffer = Arrays.copyOf(buffer, (int) Math.min(length, (long) buffer.length * 2));
			}
			// read may return fewer bytes than asked, so the loop repeats until offset reaches
			// length.
			int count = in.read(buffer, offset, buffer.length - offset);
			if (count < 0) {
				throw new IOException("unexpected end of raw data");
			}
			offset += count;
		}

		return buffer;
	}

	/**
	 * Takes the 8- and 16-bit forms and fixnums; UINT16 values above 32767 wrap on the cast, so
	 * 0xFFFF gives -1.
	 */
	public short unpackShort() throws IOException {
		int flag = in.read();
		short result = 0;

		if (flag == INT8) {
			result = (byte) in.read();
		} else if (flag == INT16) {
			// Big-endian
			int a = in.read();
			int b = in.read();
			result = (short) (a << 8 | b);
		} else if (flag == UINT8) {
			result = (short) in.read();
		} else if (flag == UINT16) {
			// Big-endian
			int a = in.read();
			int b = in.read();

			result = (short) (0xffff & (a << 8 | b));
		} else { // NZFIXNUM; NFFIXNUM
			result = (byte) flag;
		}

		return result;
	}

	/**
	 * Decodes the raw bytes as UTF-8; NIL gives null, not an empty string.
	 */
	public String unpackString() throws IOException {
		if (skipNil()) {
			return null;
		} else {
			return new String(unpackRawBody(unpackRawSize()), "UTF-8");
		}
	}

	/**
	 * A negative size can come only from an ARRAY32 count with its top bit set; elements are null
	 * wherever a nil was packed.
	 */
	public String[] unpackStringArray() throws IOException {
		if (skipNil()) {
			return null;
		} else {
			int size = unpackArraySize();
			if (size < 0) {
				throw new IOException("invalid array size " + size);
			}
			List<String> list = new ArrayList<>();

			for (int i = 0; i < size; i++) {
				list.add(unpackString());
			}

			return list.toArray(new String[0]);
		}
	}

}
