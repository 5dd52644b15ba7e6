// Stand-in for the UC channel SDK's context holder (cn.uc.gamesdk.SdkContext): keeps the activity
// the game attached.
package cn.uc.gamesdk;

import android.app.Activity;

public class SdkContext {
	private static Activity activity;

	public static void attach(Activity act) {
		activity = act;
	}
}
