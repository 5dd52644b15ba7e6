package com.renvanex.datafun.protocol;

import com.renvanex.datafun.action.HttpCode;
import com.renvanex.datafun.protocol.base.DataUnpacker;
import com.renvanex.datafun.protocol.entity.Response;

import java.io.ByteArrayInputStream;

/**
 * Decodes a reply body; a body that cannot be read gives a Response with HttpCode.ERROR_PARSE.
 */
public class ResponseParser {

	public static Response parse(byte[] content) {
		try {
			Response response = new Response();
			response.unpack(new DataUnpacker(new ByteArrayInputStream(content)));
			return response;
		} catch (Exception e) {
			// Any failure, including null or truncated content, becomes an ERROR_PARSE Response,
			// so callers always get a non-null result.
			return new Response(HttpCode.ERROR_PARSE, "bad response: " + e);
		}
	}

	private ResponseParser() {
	}
}
