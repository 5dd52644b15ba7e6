package com.renvanex.sdk;

import com.renvanex.passport.OnBindListener;

/**
 * SDK 页面的公共设置：界面缩放比例和绑定手机结果的监听器。
 */
public class BfSdk
{
    /** 页面控件的缩放比例。 */
    private static float scale = 1f;
    /** 绑定手机成功后通知的监听器。 */
    private static OnBindListener onBindListener;

    public static float getScale()
    {
        // Defaults to 1, which leaves inflated views unchanged.
        return scale;
    }

    public static OnBindListener getOnBindListener()
    {
        return onBindListener;
    }

    public static void setOnBindListener(OnBindListener listener)
    {
        onBindListener = listener;
    }
}
