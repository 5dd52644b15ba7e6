/*
 * Resolves Android resource ids at runtime by name through Resources.getIdentifier in the
 * context's own package. Both overloads return 0 when the context is null, the context is a
 * finishing Activity, or no resource matches.
 */
package com.renvanex.cs.common;

import android.app.Activity;
import android.content.Context;

public class ResourceManger {

    // xmlSign 形如 "R.id.name"：第二段为资源类型，第三段为资源名
    public static int getId(Context context, String xmlSign) {
        // "R.drawable.icon" splits into R, drawable and icon, so the lookup is
        // getIdentifier("icon", "drawable", package); fewer than three parts throws on index 2.
        String[] parts = xmlSign.split("\\.");
        int ret = 0;
        if (context != null) {
            if (context instanceof Activity && ((Activity)context).isFinishing()) {
                return 0;
            }
            String packageName = context.getPackageName();
            ret = context.getResources().getIdentifier(parts[2], parts[1], packageName);
        }
        return ret;
    }

    public static int getId(Context context, String name, String type) {
        int ret = 0;
        if (context != null) {
            if (context instanceof Activity && ((Activity)context).isFinishing()) {
                return 0;
            }
            String packageName = context.getPackageName();
            ret = context.getResources().getIdentifier(name, type, packageName);
        }
        return ret;
    }
}
