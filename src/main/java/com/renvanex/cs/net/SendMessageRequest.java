/*
 * Sends one text message within a session and reports only success or failure to a caller-supplied
 * Callback. doRequestSync builds a JSON body from the client id, session id, time and text given
 * to the constructor and posts it through HttpHelper to the send-message endpoint. The inner
 * listener decodes the reply and checks only 'result', so nothing from a successful reply reaches
 * the caller.
 */
package com.renvanex.cs.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageRequest {

    private static final String RESPONSE_KEY_CODE = "result";

    private static final String RESPONSE_KEY_MSG = "message";

    private static final int RESPONSE_SUCCESS_CODE = 1;

    private Callback mCallback;

    private Context mContext;

    private String mClientId;

    private String mSessionId;

    private long mTime;

    private String mText;

    private String mContent;

    /**
     * The reply body carries no data for the caller; only the 'result' code and, on failure, the
     * 'message' text are used.
     */
    private HttpListener listener = new HttpListener() {

        @Override
        public void onSuccess(String response) {

            try {
                System.out.println("Tavrin response is " + response);
                String responseStr = URLDecoder.decode(response, "UTF-8");
                JSONObject json = new JSONObject(responseStr);
                int code = json.getInt(RESPONSE_KEY_CODE);
                // A result other than 1 is passed on with the server's 'message' text, or empty
                // text if that field is absent.
                if (code != RESPONSE_SUCCESS_CODE) {
                    mCallback.onFail(code, json.optString(RESPONSE_KEY_MSG));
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
            System.out.println("Tavrin 网络错误" + errCode + ":" + errMsg);
            mCallback.onFail(errCode, errMsg);
        }

    };

    public SendMessageRequest(Context context, Callback callback, String clientId, String sessionId,
            long time, String text) {
        mContext = context;
        mCallback = callback;
        mClientId = clientId;
        mSessionId = sessionId;
        mTime = time;
        mText = text;
    }

    /**
     * Each put may be skipped by a JSONException caught below; whatever was added before it is
     * still sent.
     */
    public void doRequestSync() {
        JSONObject json = new JSONObject();
        try {
            json.put("clientId", mClientId);
            json.put("sessionId", mSessionId);
            // time is written as a JSON number, not a string, so a value such as 42 appears as
            // "time":42.
            json.put("time", mTime);
            json.put("text", mText);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        mContent = json.toString();
        System.out.println("Tavrin request is " + mContent);
        HttpHelper httpHelper = new HttpHelper(mContext);
        httpHelper.post(NetConstant.URL_PUBLIC_SEND_MESSAGE, null, mContent, listener);
    }

    public interface Callback {

        public void onSuccess();

        public void onFail(int code, String msg);
    }

}
