/*
 * Exchanges a user id for a client id. doRequestSync posts {"uid": ...} through HttpHelper on the
 * calling thread, and the listener passes the returned clientId to onSuccess or reports a failure.
 * onFail gets the server's code, an HTTP status, or -1 for I/O and JSON parse errors.
 */
package com.renvanex.cs.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化接口。 根据用户uid获取clientId
 * 
 */
public class InitRequest {

    private static final int RESPONSE_SUCCESS_CODE = 1; // 成功
    /**
     * This reply uses "code" and "msg" as its keys, whereas the session requests read "result" and
     * "message"; a value of 1 means success.
     */
    private static final String RESPONSE_KEY_CODE = "code";
    private static final String RESPONSE_KEY_MSG = "msg";
    private static final String RESPONSE_KEY_CLIENTID = "clientId";

    private Context mContext;
    private Callback mCallback;
    private String mContent;
    private String mUid;

    public interface Callback {
        public void onSuccess(String clientId);

        public void onFail(int code, String message);
    }

    public InitRequest(Context context, Callback callback, String uid) {

        this.mContext = context;
        this.mCallback = callback;
        this.mUid = uid;

    }

    public void doRequestSync() {

        JSONObject json = new JSONObject();
        try {
            json.put("uid", mUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mContent = json.toString();
        System.out.println("Corvin request is " + mContent);

        HttpHelper httpHelper = new HttpHelper(mContext);
        httpHelper.post(NetConstant.URL_PUBLIC_INIT, null, mContent, listener);
    }

    private HttpListener listener = new HttpListener() {

        @Override
        public void onSuccess(String response) {
            try {
                System.out.println("Corvin response is " + response);
                // URL-decoding comes first, so the reply may arrive percent-encoded; plain JSON
                // without escapes passes through unchanged, except that '+' becomes a space.
                String responseStr = URLDecoder.decode(response, "UTF-8");
                JSONObject jsonObject = new JSONObject(responseStr);

                int code = jsonObject.getInt(RESPONSE_KEY_CODE);

                if (code != RESPONSE_SUCCESS_CODE) {
                    mCallback.onFail(code, jsonObject.optString(RESPONSE_KEY_MSG));
                } else {
                    // optString does not throw when clientId is absent, so a success reply without
                    // that field still calls onSuccess.
                    String clientId = jsonObject.optString(RESPONSE_KEY_CLIENTID);
                    mCallback.onSuccess(clientId);
                }
            } catch (UnsupportedEncodingException e) {
                // A decoding failure is only printed, and neither callback method is called.
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                mCallback.onFail(-1, e.getMessage());
            }
        }

        @Override
        public void onFail(int errCode, String errMsg) {

            System.out.println("Corvin " + "网络错误" + errCode + ":" + errMsg);
            mCallback.onFail(errCode, errMsg);
        }
    };

}
