// Stand-in for the UC channel SDK's init statistics (cn.uc.gamesdk.log.InitLog): logs each init
// stage with its time since the start.
package cn.uc.gamesdk.log;

import android.util.Log;

public class InitLog {
	private static final String TAG = "UCInitLog";

	public static void statInitStart() {
		Log.i(TAG, "init start");
	}

	public static void statInitSucc(Long startTime) {
		Log.i(TAG, "init success in " + (System.currentTimeMillis() - startTime) + " ms");
	}

	public static void statInitFail(Long startTime) {
		Log.i(TAG, "init fail in " + (System.currentTimeMillis() - startTime) + " ms");
	}

	public static void statInitLoadPreSucc(Long startTime) {
		Log.i(TAG, "sdk loaded in " + (System.currentTimeMillis() - startTime) + " ms");
	}
}
