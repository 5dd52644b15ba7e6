/*
 * Asks the server to open a polling-style conversation for one client id and reports the outcome
 * to a caller-supplied Callback. doRequestSync puts the client id into a JSON body and posts it
 * through HttpHelper to the loop create-connection endpoint, handing over the inner listener. The
 * listener URL-decodes the reply, parses it as JSON and calls either Callback.onSuccess with the
 * agent and session fields or Callback.onFail. The callback is set only in the constructor, and
 * each listener path calls it.
 */
package com.renvanex.cs.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoopCreateConRequest {

    private static final String RESPONSE_KEY_CODE = "result";

    private static final String RESPONSE_KEY_MSG = "message";

    private static final int RESPONSE_SUCCESS_CODE = 1;

    private static final String RESPONSE_KEY_AGENTID = "agentId";

    private static final String RESPONSE_KEY_AGENTNAME = "agentName";

    private static final String RESPONSE_KEY_CLIENTID = "clientId";

    private static final String RESPONSE_KEY_SESSIONID = "sessionId";

    private static final String RESPONSE_KEY_TIME = "time";

    private Callback mCallback;

    private Context mContext;

    private String mClientId;

    private String mContent;

    /**
     * Reply handler given to HttpHelper; it reads mCallback when a reply arrives, so the
     * constructor's callback receives each result.
     */
    private HttpListener listener = new HttpListener() {

        @Override
        public void onSuccess(String response) {
            try {
                System.out.println("Tavrin response is " + response);
                // The body is percent-decoded before parsing, so %XX sequences become characters
                // and '+' becomes a space; a body that is not valid JSON or lacks an integer
                // 'result' throws JSONException and ends in onFail(-1, message).
                String responseStr = URLDecoder.decode(response, "UTF-8");
                JSONObject json = new JSONObject(responseStr);
                int code = json.getInt(RESPONSE_KEY_CODE);
                if (code != RESPONSE_SUCCESS_CODE) {
                    // Any result other than 1 passes the server's code but a fixed failure text;
                    // the reply's 'message' field is not read here.
                    mCallback.onFail(code, "请求失败");
                } else {
                    // optString yields an empty string for an absent key, so a success reply
                    // missing some fields still reaches onSuccess with those values blank.
                    String agentId = json.optString(RESPONSE_KEY_AGENTID);
                    String agentName = json.optString(RESPONSE_KEY_AGENTNAME);
                    String clientId = json.optString(RESPONSE_KEY_CLIENTID);
                    String sessionId = json.optString(RESPONSE_KEY_SESSIONID);
                    String time = json.optString(RESPONSE_KEY_TIME);

                    mCallback.onSuccess(agentId, agentName, clientId, sessionId, time);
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
            // Transport failures from HttpHelper reach the caller with their code and text
            // unchanged.
            mCallback.onFail(errCode, errMsg);
        }

    };

    public LoopCreateConRequest(Context context, Callback callback, String clientId) {
        mContext = context;
        mCallback = callback;
        mClientId = clientId;
    }

    /**
     * Builds {"clientId": ...} and posts it; if mClientId is null, JSONObject.put drops the key
     * and the body is {}.
     */
    public void doRequestSync() {
        JSONObject json = new JSONObject();
        try {
            json.put("clientId", mClientId);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        mContent = json.toString();
        System.out.println("Tavrin request is " + mContent);

        HttpHelper httpHelper = new HttpHelper(mContext);
        httpHelper.post(NetConstant.URL_PUBLIC_LOOP_CREATECON, null, mContent, listener);

    }

    public interface Callback {
        public void onSuccess(String agentId, String agentName, String clientId, String sessionId,
                String time);

        public void onFail(int code, String msg);
    }
}
