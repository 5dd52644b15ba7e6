/*
 * Submits a satisfaction rating for a session and reports success or failure to a caller-supplied
 * Callback. It also defines the rating levels 1 to 5 and the matching display texts, which callers
 * can use to pick the ratingId. doRequestSync posts the session id, rating id and comments as JSON
 * through HttpHelper to the vote endpoint, and the inner listener maps the reply's 'result' code
 * to onSuccess or onFail.
 */
package com.renvanex.cs.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteRequest {

    /**
     * Levels run from 1 (best) to 5 (worst) and are meant as the ratingId value sent to the
     * server.
     */
    public static final int VOTE_LEVEL_VERY_GOOD = 1;

    public static final int VOTE_LEVEL_GOOD = 2;

    public static final int VOTE_LEVEL_MIDDLE = 3;

    public static final int VOTE_LEVEL_BAD = 4;

    public static final int VOTE_LEVEL_VERY_BAD = 5;

    /**
     * Index 0 is empty so each level indexes its own text directly, e.g. VOTE_MSG[VOTE_LEVEL_GOOD]
     * is entry 2, "满意".
     */
    public static final String[] VOTE_MSG = {
            "", "非常满意", "满意", "一般", "不满意", "非常不满意"
    };

    private static final String RESPONSE_KEY_CODE = "result";

    private static final String RESPONSE_KEY_MSG = "message";

    private static final int RESPONSE_SUCCESS_CODE = 1;

    private Callback mCallback;

    private Context mContext;

    private String mSessionId;

    private int mRatingId;

    private String mRatingComments;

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

    /**
     * ratingId is sent as given; nothing here checks that it lies in the 1 to 5 range.
     */
    public VoteRequest(Context context, Callback callback, String sessionId, int ratingId,
            String ratingComments) {
        mContext = context;
        mCallback = callback;
        mSessionId = sessionId;
        mRatingId = ratingId;
        mRatingComments = ratingComments;
    }

    /**
     * ratingId is written as a JSON number; a null session id or comment is dropped from the body
     * by put.
     */
    public void doRequestSync() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", mSessionId);
            json.put("ratingId", mRatingId);
            json.put("ratingComments", mRatingComments);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mContent = json.toString();
        System.out.println("Tavrin request is " + mContent);
        HttpHelper httpHelper = new HttpHelper(mContext);
        httpHelper.post(NetConstant.URL_PUBLIC_VOTE, null, mContent, listener);
    }

    public interface Callback {

        public void onSuccess();

        public void onFail(int code, String msg);
    }

}
