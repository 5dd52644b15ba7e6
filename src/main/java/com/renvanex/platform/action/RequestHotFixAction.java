/*
 * Asks the hot-fix service whether a newer patch exists for a given SDK name and version, using a
 * GET request whose parameters describe the device, app and channel. On a reply with code 0 it
 * keeps the reply's "data" object as the result for observers.
 */
package com.renvanex.platform.action;

import android.content.Context;
import android.util.Log;

import com.renvanex.base.BaseSdk;
import com.renvanex.base.Information;
import com.renvanex.platform.executor.AppConfig;

import org.json.JSONObject;

public class RequestHotFixAction extends ActionSupport {

    /**
     * AppConfig is initialised before putReqData reads the app and channel ids; GET replaces the
     * POST default.
     */
    public RequestHotFixAction(Context context) {
        super(context);
        AppConfig.init(context);
        httpHelper.setMethod(HttpHelper.METHOD_GET);
    }

    /**
     * Expects SDK name, SDK version and current patch version in that order, e.g. ("abc", "1.0",
     * -1L) sends patVer=-1; fewer than three values throw ArrayIndexOutOfBoundsException.
     */
    @Override
    public void putReqData(Object... datas) {
        Information info = BaseSdk.getInformation(context);
        gContent.put("mid", info.getDeviceId());
        gContent.put("osName", info.getDeviceOS());
        gContent.put("osVer", info.getDeviceOsVer());
        gContent.put("appid", AppConfig.getSdkAppId());
        gContent.put("channelId", AppConfig.getChannelId());
        gContent.put("sdkName", (String) datas[0]);
        gContent.put("sdkVer", (String) datas[1]);
        gContent.put("patVer", datas[2].toString());
        gContent.put("ext", "");
    }

    @Override
    protected String getURL() {
        return String.format("%s/%s", URLManager.getHotFix(), "patch/update");
    }

    @Override
    protected void onSuccess(JSONObject obj) throws Exception {
        Log.i(TAG, "request host fix resource success : " + obj.toString());
        data = obj.getJSONObject("data");
    }
}
