package com.renvanex.datafun.protocol;

/**
 * Request codes, written before each request's entity.
 */
public interface PackCode {
	/**
	 * These values are written on the wire, so they must match what the server expects.
	 */
	int CODE_CONFIG = 100;
	int CODE_DEVICE = 101;
	int CODE_EVENTS = 102;
}
