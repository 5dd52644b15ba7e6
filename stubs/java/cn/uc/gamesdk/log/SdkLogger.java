// Stand-in for the UC channel SDK's logger (cn.uc.gamesdk.log.SdkLogger): writes to the Android log.
package cn.uc.gamesdk.log;

import android.app.Activity;
import android.util.Log;

public class SdkLogger {
	private static final SdkLogger INSTANCE = new SdkLogger();
	private String version;

	public static void init(Activity activity, String ver) {
		INSTANCE.version = ver;
	}

	public static SdkLogger getInstance() {
		return INSTANCE;
	}

	public void i(String tag, String method, String msg) {
		Log.i(tag, "[" + version + "] " + method + ": " + msg);
	}
}
