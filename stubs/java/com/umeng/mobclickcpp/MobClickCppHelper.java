// Stand-in for Umeng's cocos analytics bridge (com.umeng.mobclickcpp.MobClickCppHelper): no analytics service.
package com.umeng.mobclickcpp;

import android.content.Context;

public class MobClickCppHelper {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
