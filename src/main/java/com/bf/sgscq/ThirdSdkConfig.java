/*
 * Lists payment channels, each with a test notify URL, a test flag and a production notify URL.
 * The static helpers do not read those constants; they build URLs from the plugin name returned by
 * UserInterface. Each call picks the test or public host from the debug flag it is given.
 * processOrder changes an order's submit_url only for the unicom plugin. getNotifyUrl formats a
 * notify URL for whichever plugin is active.
 */
package com.bf.sgscq;

import android.util.Log;

import com.renvanex.union.UserInterface;

import java.util.Map;

public enum ThirdSdkConfig {
    Qihu360("http://203.0.113.10/test/game_account/platform/thirdparty/qh360/notify_url.php", true, "http://pay.game.example/public/game_account/platform/thirdparty/qh360/notify_url.php"),
    Anzhi("http://203.0.113.10/test/game_account/platform/thirdparty/anzhi/notify_url.php", true, "http://pay.game.example/public/game_account/platform/thirdparty/anzhi/notify_url.php"),
    BdCloud("http://203.0.113.10/test/game_account/platform/thirdparty/bdCloud/notify_url.php", true, "http://pay.game.example/public/game_account/platform/thirdparty/bdCloud/notify_url.php"),
    EGame("http://203.0.113.10/test/game_account/platform/thirdparty/aiyouxi/notify_url.php", true, "http://pay.game.example/public/game_account/platform/thirdparty/aiyouxi/notify_url.php"),
    Mm("http://203.0.113.10/test/game_account/platform/thirdparty/mm/notify_url.php", true, "http://pay.game.example/public/game_account/platform/thirdparty/mm/notify_url.php"),
    PPS("http://203.0.113.10/test/game_account/platform/thirdparty/pps/notify_url.php", true, "http://pay.game.example/public/game_account/platform/thirdparty/pps/notify_url.php"),
    Unicom("http://203.0.113.10/test/game_account/platform/thirdparty/unicom/notify_url.php", true, "http://pay.game.example/public/game_account/platform/thirdparty/unicom/notify_url.php"),
    YouKu("http://203.0.113.10/test/game_account/platform/thirdparty/youku/notify_url.php", true, "http://pay.game.example/public/game_account/platform/thirdparty/youku/notify_url.php");

    /**
     * Stores the test URL, the test flag and the production URL; every constant declared above
     * passes true for the flag.
     */
    ThirdSdkConfig(String thirdUrlT, boolean isTest, String thirdUrlN) {
        this.ThirdUrlT = thirdUrlT;
        this.isTest = isTest;
        this.ThirdUrlN = thirdUrlN;

    }

    /**
     * Base hosts used by both static helpers; a true debug flag selects HOST_TEST.
     */
    private static final String HOST_TEST   = "http://203.0.113.10/test";
    private static final String HOST_PUBLIC = "http://pay.game.example/public";
    /**
     * These fields are public and mutable on shared enum singletons, so a setter call changes the
     * value for every caller in the process.
     */
    public String ThirdUrlT;
    public boolean isTest;
    public String ThirdUrlN;

    public String getThirdUrlT() {
        return ThirdUrlT;
    }

    public void setThirdUrlT(String thirdUrlT) {
        ThirdUrlT = thirdUrlT;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setTest(boolean isTest) {
        this.isTest = isTest;
    }

    public String getThirdUrlN() {
        return ThirdUrlN;
    }


    public void setThirdUrlN(String thirdUrlN) {
        ThirdUrlN = thirdUrlN;
    }
    /**
     * 替换URL地址
     */
    public static void processOrder(Map<String, String> map, boolean isDebug) {
        String pluginName = UserInterface.getInstance().getPluginName();
        // Calls equals on the plugin name, so it must be non-null here; any other plugin leaves
        // the map unchanged.
        if(pluginName.equals("unicom")){


            if (isDebug) {
                map.put("submit_url", "http://203.0.113.10/test/game_account/platform/thirdparty/unicom/order.php");
            } else {
                map.put("submit_url", "http://pay.game.example/public/game_account/platform/thirdparty/unicom/order.php");
            }
        }
    }

    public static String getNotifyUrl(boolean isDebug) {
        String host = isDebug ? HOST_TEST : HOST_PUBLIC;
        String pluginName = UserInterface.getInstance().getPluginName();
        String name = pluginName;
        // The egame plugin uses the aiyouxi path segment on the server; all other names are used
        // as given.
        if (pluginName.equals("egame")){
            name = "aiyouxi";
        }

        String url = String.format("%s/game_account/platform/thirdparty/%s/notify_url.php", host, name);
        Log.i("ThirdSdkConfig", "notify url is " + url);
        return url;
    }

}
