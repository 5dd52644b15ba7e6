/*
 * Asks the server to close a chat session. doRequestSync builds a JSON body with the session id
 * and a time value and posts it through HttpHelper on the calling thread. The private listener
 * turns the reply into Callback.onSuccess or onFail. onFail receives the server's result code, an
 * HTTP status, or -1 for I/O and JSON parse errors.
 */
package com.renvanex.cs.net;

import android.content.Context;

import com.renvanex.cs.utils.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关闭连接接口。 手动在客服端关闭掉这个会话的接口。
 * 
 */
public class CloseConRequest {

    /**
     * A reply whose "result" field equals 1 counts as success; any other value goes to onFail with
     * the "message" text.
     */
    private static final int RESPONSE_SUCCESS_CODE = 1; // 成功
    private static final String RESPONSE_KEY_CODE = "result";
    private static final String RESPONSE_KEY_MSG = "message";

    private Context mContext;
    private Callback mCallback;
    private String mContent;
    private String mSessionId;

    public interface Callback {
        public void onSuccess();

        public void onFail(int code, String message);
    }

    public CloseConRequest(Context context, Callback callback, String sessionId) {

        this.mContext = context;
        this.mCallback = callback;
        this.mSessionId = sessionId;
    }

    public void doRequestSync() {

        JSONObject json = new JSONObject();
        try {
            // org.json removes a key that is put with a null value, so a null session id is left
            // out of the body.
            json.put("sessionId", mSessionId);
            json.put("time", TimeUtils.getCurrentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mContent = json.toString();
        System.out.println("Corvin request is " + mContent);

        HttpHelper httpHelper = new HttpHelper(mContext);
        httpHelper.post(NetConstant.URL_PUBLIC_CLOSECON, null, mContent, listener);
    }

    private HttpListener listener = new HttpListener() {

        @Override
        public void onSuccess(String response) {
            try {
                System.out.println("Corvin response is " + response);

                // The body is URL-decoded before parsing, so percent escapes become characters and
                // '+' becomes a space.
                String responseStr = URLDecoder.decode(response, "UTF-8");
                JSONObject jsonObject = new JSONObject(responseStr);

                int code = jsonObject.getInt(RESPONSE_KEY_CODE);

                if (code != RESPONSE_SUCCESS_CODE) {
                    mCallback.onFail(code, jsonObject.optString(RESPONSE_KEY_MSG));
                } else {
                    mCallback.onSuccess();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                mCallback.onFail(-1, e.getMessage());
            }
        }

        @Override
        public void onFail(int errCode, String errMsg) {

            System.out.println("Corvin 网络错误" + errCode + ":" + errMsg);
            mCallback.onFail(errCode, errMsg);
        }
    };
}
