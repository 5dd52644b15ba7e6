package com.renvanex.cs.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class ToolUtils {

    /** 客服队列号在 AndroidManifest 中的 meta-data 名 */
    public static final String META_QUEUE_ID = "cs_queue_id";

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds positive results to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 客服队列号，取自 meta-data；未配置时为空串
     */
    public static String getQueueId(Context context) {
        try {
            // With no meta-data at all, metaData is null. The resulting exception lands in the
            // catch and yields "".
            Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(META_QUEUE_ID);
            // Non-string meta-data comes back as text, so an integer 1001 becomes "1001".
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
