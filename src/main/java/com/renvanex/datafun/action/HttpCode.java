package com.renvanex.datafun.action;

/**
 * Error codes for failures that carry no HTTP status.
 */
public interface HttpCode {
    /**
     * Both codes are above the HTTP status range (100–599), so they never clash with a real
     * status.
     */
    int ERROR_NETWORK = 600;
    int ERROR_PARSE = 601;
}
