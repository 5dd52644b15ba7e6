package com.renvanex.datafun.protocol.base;

/**
 * Flag bytes of the packed layout (MessagePack, first edition): fixed forms carry a small count or
 * value in their low bits, the others are followed by big-endian data.
 */
public interface DataFlag {
	/**
	 * Fixed forms OR the count into the flag: a three-element array is 0x93. Arrays and maps fit
	 * up to 15 this way, raws up to 31.
	 */
	int FIX_MAP = 0x80;
	int FIX_ARRAY = 0x90;
	int FIX_RAW = 0xA0;
	int NIL = 0xC0;
	int FALSE = 0xC2;
	int TRUE = 0xC3;
	int FLOAT = 0xCA;
	int DOUBLE = 0xCB;
	int UINT8 = 0xCC;
	int UINT16 = 0xCD;
	int UINT32 = 0xCE;
	int UINT64 = 0xCF;
	int INT8 = 0xD0;
	int INT16 = 0xD1;
	int INT32 = 0xD2;
	int INT64 = 0xD3;
	/**
	 * DataPacker writes the 32-bit form as the 16-bit flag plus one, so each 32-bit flag must
	 * directly follow its 16-bit flag.
	 */
	int RAW16 = 0xDA;
	int RAW32 = 0xDB;
	int ARRAY16 = 0xDC;
	int ARRAY32 = 0xDD;
	int MAP16 = 0xDE;
	int MAP32 = 0xDF;
}
