/*
 * Pairs an integer code with any DataPackable payload and writes the code first, then the payload,
 * with no array header around them, so getPackSize is just the sum of the two sizes.
 */
package com.renvanex.datafun.protocol.entity;

import com.renvanex.datafun.protocol.base.DataPackable;
import com.renvanex.datafun.protocol.base.DataPacker;

import java.io.IOException;

public class Request implements DataPackable {
	private int code;
	private DataPackable packable;

	public Request() {
	}

	public Request(int code, DataPackable packable) {
		this.code = code;
		this.packable = packable;
	}

	@Override
	public int getPackSize() {
		return DataPacker.getPackSize(code) + packable.getPackSize();
	}

	@Override
	public void pack(DataPacker packer) throws IOException {
		packer.pack(code);
		packer.pack(packable);
	}

	@Override
	public String toString() {
		return "Request [code=" + code + ", packable=" + packable + "]";
	}

}
