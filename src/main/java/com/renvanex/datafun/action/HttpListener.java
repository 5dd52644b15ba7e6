package com.renvanex.datafun.action;

/**
 * For each request, exactly one of these is called, on the request thread.
 */
public interface HttpListener {

    /** The body of a reply with status 200. */
    void onComplete(byte[] content);

    /** An HTTP status other than 200, or one of the HttpCode errors. */
    void onError(int errCode, String msg);
}
