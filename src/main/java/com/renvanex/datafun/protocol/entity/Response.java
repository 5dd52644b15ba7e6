package com.renvanex.datafun.protocol.entity;

import com.renvanex.datafun.protocol.base.DataPackable;
import com.renvanex.datafun.protocol.base.DataPacker;
import com.renvanex.datafun.protocol.base.DataUnpackable;
import com.renvanex.datafun.protocol.base.DataUnpacker;

import java.io.IOException;

/**
 * The server's reply, laid out like Request: the code (0 is success) then the message, with no
 * array header. A config reply's message lists the enabled event ids, comma-separated.
 */
public class Response implements DataPackable, DataUnpackable {
	private int code;
	private String message;

	/**
	 * Left empty for unpack to fill; until then code is 0 and message null.
	 */
	public Response() {
	}

	public Response(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public int getPackSize() {
		// Must add up exactly the fields pack writes, or the size disagrees with the bytes
		// written.
		return DataPacker.getPackSize(code) + DataPacker.getPackSize(message);
	}

	@Override
	public void pack(DataPacker packer) throws IOException {
		packer.pack(code);
		packer.pack(message);
	}

	@Override
	public void unpack(DataUnpacker unpacker) throws IOException {
		// Same order as pack, code then message; changing one side alone breaks the other.
		code = unpacker.unpackInt();
		message = unpacker.unpackString();
	}

	@Override
	public String toString() {
		return "Response [code=" + code + ", message=" + message + "]";
	}
}
