/*
 * Base for HTTP actions that build a request, send it through HttpHelper and report the outcome to
 * java.util.Observer instances. A subclass fills gContent in putReqData and supplies getURL and
 * onSuccess; actionStart adds the os and mid parameters, turns gContent into a query string and
 * sends it, with pContent as the POST body when set. HttpHelper calls back onComplete or onError,
 * which hand the result to run on the UI thread when the context is an Activity. run parses the
 * reply, sets data, errorCode and errorMsg, notifies observers with SUCCESS, FAILURE or ERROR and
 * reports the outcome to URLManager.
 */
package com.renvanex.platform.action;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.renvanex.base.util.NetworkUtils;
import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.executor.AppConfig;
import com.renvanex.platform.util.DataFunAgent;
import com.renvanex.platform.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActionSupport extends Observable implements HttpListener, Runnable {
    protected static final String TAG = "ActionSupport";

    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int ERROR = 2;

    protected Context context;

    /**
     * Result set by the subclass's onSuccess before observers receive SUCCESS.
     */
    protected Object data;

    /**
     * The reply's "ext" string, empty when the reply has none.
     */
    protected String resExt;

    /**
     * Optional POST body, URL-encoded before sending; null sends no body.
     */
    protected String pContent;

    /**
     * Query parameters; the TreeMap keeps keys sorted, so the query string lists them
     * alphabetically.
     */
    protected TreeMap<String, String> gContent;

    protected int errorCode;
    /**
     * Raw reply text; null tells run that the transport failed.
     */
    protected String response;
    protected String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @SuppressWarnings("unchecked")
    public <T> T getData() {
        return (T) data;
    }

    public String getResExt() {
        return resExt;
    }

    public abstract void putReqData(Object... datas);

    protected abstract void onSuccess(JSONObject obj) throws Exception;

    protected abstract String getURL();

    protected HttpHelper httpHelper;

    /**
     * POST is the default; a subclass may change the method after calling this constructor.
     */
    public ActionSupport(Context context) {
        this.context = context;
        this.httpHelper = new HttpHelper(context);
        this.httpHelper.setMethod(HttpHelper.METHOD_POST);
        this.gContent = new TreeMap<String, String>();
    }

    /**
     * os and mid are put after putReqData has run, so they replace any values a subclass set for
     * those keys. Exceptions thrown here are only printed and do not reach observers.
     */
    public void superAction() {
        try {
            gContent.put("os", "android");
            gContent.put("mid", DataFunAgent.getDeviceId(context));
            doRequest(getURL());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void actionStart() {
        superAction();
    }

    /**
     * Adds app, channel and platform ids plus a nested "base" object of device and app details; a
     * missing package entry leaves out the two version fields.
     */
    protected void putBasicData(JSONObject json) throws JSONException {
        json.put("appid", AppConfig.getSdkAppId());
        json.put("channel", AppConfig.getChannelId());
        json.put("package_id", AppConfig.getConfigId());

        json.put("platform_id", PlatformSdk.getInstance().getPlatformId());
        json.put("platform_name", PlatformSdk.getInstance().getPlatformName());
        if (AppConfig.isDebug())
            json.put("isDebug", String.valueOf(1));

        JSONObject base = new JSONObject();
        base.put("df_ver", DataFunAgent.getVersion());
        base.put("app_key", AppConfig.getAppId());
        base.put("group_id", AppConfig.getGroupId());
        base.put("device_id", DataFunAgent.getDeviceId(context));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            base.put("version_code", String.valueOf(info.versionCode));
            base.put("version_name", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        base.put("device_mobile", Build.MODEL);
        base.put("device_network", NetworkUtils.isWifiConnected(context) ? "wifi" : "mobile");
        base.put("device_os", "android");
        base.put("device_os_version", "Android+" + Build.VERSION.RELEASE);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Width, height and density joined with '*', e.g. 1080*1920*480.
        base.put("device_pixel", metrics.widthPixels + "*" + metrics.heightPixels + "*" + metrics.densityDpi);
        base.put("device_type", "1");
        base.put("device_version_code", String.valueOf(Build.VERSION.SDK_INT));
        json.put("base", base);
    }

    /**
     * Each value is URL-encoded as UTF-8 and prefixed with '&', and the first '&' is dropped, so
     * {a=1, b=x y} gives url?a=1&b=x+y; with no parameters the URL is unchanged.
     */
    public void doRequest(String urlStr) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : gContent.entrySet()) {
            query.append("&" + entry.getKey() + "=" + URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
        }
        if (query.length() > 0)
            urlStr += "?" + query.substring(1);
        HttpUriRequest request = httpHelper.createHttpRequest(urlStr);
        // The request is cast to HttpPost, so pContent must only be set when the method is POST.
        if (pContent != null) {
            HttpPost httpPost = (HttpPost) request;
            httpPost.setEntity(new StringEntity(URLEncoder.encode(pContent, "utf-8")));
        }
        Logger.d(TAG, "action request url is " + urlStr);
        httpHelper.request(urlStr, request, this);
    }

    @Override
    public void onComplete(String message) {
        this.response = message;
        // For an Activity context the handling moves to the UI thread, so observers run there;
        // otherwise it runs on the thread that called back.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(this);
        } else
            run();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Logger.e(TAG, String
                .format("do action response error code = %d msg = %s", errorCode, errorMessage));
        this.errorCode = errorCode;
        this.errorMsg = errorMessage;
        // Clearing response makes run report ERROR.
        response = null;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(this);
        } else
            run();
    }

    @Override
    public void run() {
        try {
            // Observable notifies only after setChanged, so this must precede each notifyObservers
            // call.
            this.setChanged();
            if (response == null) {
                this.notifyObservers(ERROR);
                URLManager.notifyRequestFailure(context);
            } else {
                Logger.d(TAG, "response is " + response);
                JSONObject obj = new JSONObject(response);
                // A reply without an integer "code" throws and is reported as ERROR with the parse
                // message.
                int code = obj.getInt("code");
                this.resExt = obj.optString("ext");
                // Code 0 is success: the subclass parses the reply before observers run, so data
                // is ready in their callbacks; any other code becomes errorCode along with the
                // reply's "msg".
                if (code == 0) {
                    onSuccess(obj);
                    this.notifyObservers(SUCCESS);
                } else {
                    this.errorCode = code;
                    this.errorMsg = obj.optString("msg");
                    this.notifyObservers(FAILURE);
                }
                // A reply with a nonzero code still counts as a request success for URLManager,
                // since the server answered.
                URLManager.notifyRequestSuccess(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.errorMsg = "parse response json error";
            this.notifyObservers(ERROR);
            URLManager.notifyRequestFailure(context);
        }
    }

    /**
     * Builds host/v1/action, e.g. action "login" gives host/v1/login.
     */
    protected String formatUrl(String action) {
        return String.format("%s/%s/%s", URLManager.getHost(context), "v1", action);
    }

}
