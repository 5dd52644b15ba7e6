// Stand-in for the UC channel SDK's loader (cn.uc.gamesdk.loader.SdkFactory): the real one loads the
// SDK's code from its package; this one makes the local stand-in, LocalSdk.
package cn.uc.gamesdk.loader;

import android.app.Application;

import cn.uc.gamesdk.ISdk;

public class SdkFactory {
	private static final SdkFactory INSTANCE = new SdkFactory();

	public static SdkFactory getInstance() {
		return INSTANCE;
	}

	public ISdk createSdk(Application application) {
		return new LocalSdk(application);
	}
}
