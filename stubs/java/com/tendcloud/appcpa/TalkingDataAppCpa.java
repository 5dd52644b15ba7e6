// Stand-in for TalkingData's ad-tracking SDK (com.tendcloud.appcpa.TalkingDataAppCpa): an ad service,
// not rebuilt; it only logs what it is told.
package com.tendcloud.appcpa;

import android.content.Context;
import android.util.Log;

public class TalkingDataAppCpa {
    public static void init(Context context, String appID, String channelID) {
        Log.d("TalkingDataAppCpa", "init " + appID + " " + channelID);
    }

    public static void onRegister(String userId) {
        Log.d("TalkingDataAppCpa", "register " + userId);
    }

    public static void onLogin(String userId) {
        Log.d("TalkingDataAppCpa", "login " + userId);
    }

    public static void onPay(String userId, String orderId, int amount, String currency, String payType) {
        Log.d("TalkingDataAppCpa", "pay " + userId + " " + orderId + " " + amount + " " + currency + " " + payType);
    }
}
