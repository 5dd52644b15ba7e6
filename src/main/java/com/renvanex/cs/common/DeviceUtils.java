package com.renvanex.cs.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class DeviceUtils {

    /**
     * 当前网络是否为移动网络的 cmwap 接入点（需要走 HTTP 代理）；无网络时返回 false
     */
    public static boolean isCmwapNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network yields false rather than an
        // exception.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // "cmwap" is matched case-insensitively against the network's extra info.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && "cmwap".equalsIgnoreCase(info.getExtraInfo());
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
