/*
 * Receives the result of one HttpHelper request: either the body string, or a code and a message.
 */
package com.renvanex.cs.net;

public interface HttpListener {
    public void onSuccess(String response);
    public void onFail(int errCode, String errMsg);
}
