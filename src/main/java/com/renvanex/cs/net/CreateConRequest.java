/*
 * Opens a customer-service conversation. doRequestSync posts the client id, nickname, a timestamp
 * and a queue id as JSON, and blocks the calling thread in HttpHelper. The listener reports the
 * queue length and message on success. Errors arrive through onFail with the server's result code,
 * an HTTP status, or -1.
 */
package com.renvanex.cs.net;

import android.content.Context;
import android.text.TextUtils;

import com.renvanex.cs.common.ToolUtils;
import com.renvanex.cs.utils.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器初始化连接接口。 会发送昵称。
 * 
 */
public class CreateConRequest {

    private static final int RESPONSE_SUCCESS_CODE = 1; // 成功
    private static final String RESPONSE_KEY_QUEUELENGTH = "queueLength";
    private static final String RESPONSE_KEY_CODE = "result";
    private static final String RESPONSE_KEY_MSG = "message";
    private String mClientId;
    private String mNickname;

    public interface Callback {
        public void onSuccess(int queueLength, String message);

        public void onFail(int code, String message);
    }

    private Context mContext;
    private Callback mCallback;
    private String mContent;

    public CreateConRequest(Context context, Callback callback, String clientId, String nickname) {

        this.mContext = context;
        this.mCallback = callback;
        this.mClientId = clientId;
        this.mNickname = nickname;

        // A null or empty nickname is replaced with a fixed placeholder name before sending.
        if (TextUtils.isEmpty(mNickname)) {
            mNickname = "匿名用户";
        }

    }

    public void doRequestSync() {

        JSONObject json = new JSONObject();
        try {
            json.put("clientId", mClientId);
            json.put("nickname", mNickname);
            json.put("time", TimeUtils.getTimeStamps());
            // The queue id comes from ToolUtils and the time from TimeUtils.getTimeStamps, whereas
            // CloseConRequest uses TimeUtils.getCurrentTimeMillis and sends no queue id.
            json.put("queueId", ToolUtils.getQueueId(mContext));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mContent = json.toString();
        System.out.println("Corvin request is " + mContent);


        HttpHelper httpHelper = new HttpHelper(mContext);
        httpHelper.post(NetConstant.URL_PUBLIC_CREATECON, null, mContent, listener);
    }

    private HttpListener listener = new HttpListener() {

        @Override
        public void onSuccess(String response) {
            try {
                System.out.println("Corvin response is " + response);

                String responseStr = URLDecoder.decode(response, "UTF-8");
                JSONObject jsonObject = new JSONObject(responseStr);

                // getInt throws when "result" is missing or not numeric, which lands in the
                // JSONException branch as onFail(-1, ...).
                int code = jsonObject.getInt(RESPONSE_KEY_CODE);

                if (code != RESPONSE_SUCCESS_CODE) {
                    mCallback.onFail(code, jsonObject.optString(RESPONSE_KEY_MSG));
                } else {
                    // optInt yields 0 when queueLength is absent, so a reply of {"result":1}
                    // reports a queue length of 0.
                    int queueLength = jsonObject.optInt(RESPONSE_KEY_QUEUELENGTH);
                    String message = jsonObject.optString(RESPONSE_KEY_MSG);
                    mCallback.onSuccess(queueLength, message);
                }
            } catch (UnsupportedEncodingException e) {
                // A decoding failure is only printed; neither callback method runs on this path.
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
