/*
 * Uploads one picture from a file path into a session and reports success or failure to a
 * caller-supplied Callback. doRequestSync writes the JSON body by hand: quoted ids and time, an
 * image name made from the time and the file's base name, and an imgData field holding a data-URI
 * prefix picked by extension plus the string form of a scaled bitmap. The body is posted through
 * HttpHelper to the send-picture endpoint, and the inner listener checks the reply's 'result' code
 * as the other requests do.
 */
package com.renvanex.cs.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.renvanex.cs.utils.BitmapUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SendPictureRequest {

    private static final String RESPONSE_KEY_CODE = "result";

    private static final String RESPONSE_KEY_MSG = "message";

    private static final int RESPONSE_SUCCESS_CODE = 1;

    private Callback mCallback;

    private Context mContext;

    private String mClientId;

    private String mSessionId;

    private long mTime;

    private String mImgPath;

    private String mContent;

    /**
     * Each row maps a lowercase file ending to a data-URI prefix; rows are tried in order and the
     * first match wins.
     */
    private String[][] MIME_TYPE = {
            {
                    "jpeg", "data:image/jpeg;base64,"
            }, {
                    "jpg", "data:image/jpeg;base64,"
            }, {
                    "png", "data:image/png;base64,"
            }
    };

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

    public SendPictureRequest(Context context, Callback callback, String clientId,
            String sessionId, long time, String imgPath) {
        mContext = context;
        mCallback = callback;
        mClientId = clientId;
        mSessionId = sessionId;
        mTime = time;
        mImgPath = imgPath;
    }

    // file name without directory and extension
    private String getFileName(String path) {
        // Example: "/sd/a.b/photo.jpg" gives start 8 and end 14, so "photo"; for "/sd/a.b/photo"
        // the last dot is in the folder, end < start, and the whole tail "photo" is used.
        int start = path.lastIndexOf('/') + 1;
        int end = path.lastIndexOf('.');
        if (end < start) {
            end = path.length();
        }

        return path.substring(start, end);

    }

    public void doRequestSync() {
        // The body is assembled as text; string values go through JSONObject.quote so quotes and
        // backslashes in ids are escaped.
        StringBuilder sbContent = new StringBuilder();
        sbContent.append("{");
        sbContent.append("\"clientId\":" + JSONObject.quote(mClientId) + ",");
        sbContent.append("\"sessionId\":" + JSONObject.quote(mSessionId) + ",");
        sbContent.append("\"time\":" + mTime + ",");

        // The time is written in front of the base name with no separator, e.g. time 42 and
        // "/x/cat.png" give "42cat".
        String imgName = mTime + getFileName(mImgPath);
        sbContent.append("\"imgName\":" + JSONObject.quote(imgName) + ",");

        // data URI prefix chosen by file extension
        StringBuilder sb = new StringBuilder();
        // Matching is on the lowercased path, so "PIC.JPG" matches "jpg"; a path with none of the
        // listed endings gets no prefix and imgData holds only the bitmap string.
        String pathLower = mImgPath.toLowerCase();
        for (int i = 0; i < MIME_TYPE.length; i++) {
            if (pathLower.endsWith(MIME_TYPE[i][0])) {
                sb.append(MIME_TYPE[i][1]);
                break;
            }
        }
        // The file is read through BitmapUtil with 240 and 320 as size arguments, and the string
        // from bitmapToString follows the prefix as the payload.
        Bitmap bitmap = BitmapUtil.getSmallBitmap(mImgPath, 240, 320);
        sb.append(BitmapUtil.bitmapToString(bitmap));

        // imgData is wrapped in plain quotes, not JSONObject.quote, so its text is inserted as is.
        sbContent.append("\"imgData\":\"" + sb.toString() + "\"");

        sbContent.append("}");

        mContent = sbContent.toString();

        System.out.println("Tavrin request is " + mContent);
        HttpHelper httpHelper = new HttpHelper(mContext);
        httpHelper.post(NetConstant.URL_PUBLIC_SEND_PICTURE, null, mContent, listener);
    }

    public interface Callback {

        public void onSuccess();

        public void onFail(int code, String msg);
    }

}
