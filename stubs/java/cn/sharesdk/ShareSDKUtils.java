// Stand-in for ShareSDK's cocos bridge (cn.sharesdk.ShareSDKUtils): the sharing service is not here.
package cn.sharesdk;

public class ShareSDKUtils {
    private static boolean prepared;

    public static void prepare() {
        prepared = true;
    }
}
