/*
 * Sends collected data to the configured host and only logs the outcome; nothing is retried or
 * returned to the caller.
 */
package com.renvanex.datafun.action;

import android.content.Context;

import com.renvanex.datafun.entry.DatafunConfig;
import com.renvanex.datafun.protocol.entity.Response;
import com.renvanex.datafun.util.LogUtil;

public class ReportDataAction extends ActionSupport {

    public ReportDataAction(Context ctx) {
        super(ctx);
    }

    @Override
    public void onFailure(int code, String msg) {
        LogUtil.eFormat("report data fail, code = %d, msg = %s", code, msg);
    }

    @Override
    public void onSuccess(Response data) {
        LogUtil.d("report data success");
    }

    @Override
    protected String getUrl() {
        // Read on each request, so an address changed by DatafunConfig.init is picked up if init
        // ran first.
        return DatafunConfig.URL_HOST;
    }
}
