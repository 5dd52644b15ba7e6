/*
 * Fetches the message list of one polling session and hands it to a caller-supplied Callback.
 * doRequestSync sends the session id as a JSON body to the loop message-list endpoint through
 * HttpHelper. The inner listener decodes and parses the reply, turns each element of 'msglist'
 * into a MessageItem and delivers the whole list at once, or reports a failure code and text. A
 * caller is expected to run a new request for each poll, since one object holds one session id.
 */
package com.renvanex.cs.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoopGetMessageRequest {

    private static final String RESPONSE_KEY_CODE = "result";

    private static final String RESPONSE_KEY_MSG = "message";

    private static final String RESPONSE_KEY_MSGLIST = "msglist";

    private static final int RESPONSE_SUCCESS_CODE = 1;

    private Callback mCallback;

    private Context mContext;

    private String mSessionId;

    private String mContent;

    private HttpListener listener = new HttpListener() {

        @Override
        public void onSuccess(String response) {
            try {
                System.out.println("Tavrin response is " + response);
                String responseStr = URLDecoder.decode(response, "UTF-8");
                JSONObject json = new JSONObject(responseStr);
                int code = json.getInt(RESPONSE_KEY_CODE);
                if (code != RESPONSE_SUCCESS_CODE) {
                    // Unlike the create-connection request, the failure text here is the server's
                    // own 'message' field, or empty if absent.
                    mCallback.onFail(code, json.optString(RESPONSE_KEY_MSG));
                } else {
                    // A missing or non-array 'msglist' gives null here, which leads to an empty
                    // list being delivered as a success rather than a failure.
                    JSONArray msgListJson = json.optJSONArray(RESPONSE_KEY_MSGLIST);
                    List<MessageItem> msgList = new ArrayList<MessageItem>();
                    if (msgListJson != null) {
                        for (int i = 0; i < msgListJson.length(); i++) {
                            MessageItem item = new MessageItem();
                            // getJSONObject throws if an element is not an object; the
                            // JSONException then fails the whole reply with code -1 and no partial
                            // list is delivered.
                            JSONObject jo = msgListJson.getJSONObject(i);
                            // optLong gives 0 when 'time' is missing or not numeric; the string
                            // fields default to empty.
                            item.time = jo.optLong("time");
                            item.agentId = jo.optString("agentId");
                            item.sessionId = jo.optString("sessionId");
                            item.content = jo.optString("content");

                            msgList.add(item);
                        }
                    }

                    mCallback.onSuccess(msgList);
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

    public LoopGetMessageRequest(Context context, Callback callback, String sessionId) {
        mContext = context;
        mCallback = callback;
        mSessionId = sessionId;
    }

    /**
     * Posts {"sessionId": ...}; a null session id is dropped by put, leaving {}.
     */
    public void doRequestSync() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", mSessionId);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        mContent = json.toString();
        System.out.println("Tavrin request is " + mContent);

        HttpHelper httpHelper = new HttpHelper(mContext);
        httpHelper.post(NetConstant.URL_PUBLIC_LOOP_MESSAGE, null, mContent, listener);

    }

    public interface Callback {
        public void onSuccess(List<MessageItem> list);

        public void onFail(int code, String msg);
    }

    /**
     * Plain holder for one message, filled field by field from a 'msglist' element.
     */
    public static class MessageItem {

        public long time;

        public String agentId;

        public String sessionId;

        public String content;

    }
}
