/*
 * Forwards every user-account call to the platform UserInterface singleton, except the plugin id
 * and name, which come from PlatformSdk. A single shared instance is created lazily. The platform
 * delegate is captured in the same step.
 */
package com.renvanex.union;

import android.app.Activity;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.PlatformSdkListener;

public class UserInterface extends com.renvanex.platform.UserInterface {

	/**
	 * The delegate is only assigned inside getInstance, so an instance made with new would have a
	 * null delegate; obtain it through getInstance before calling any override.
	 */
	private static UserInterface instance;
	private static com.renvanex.platform.UserInterface real;
	
	/**
	 * Reports the platform's id and name rather than delegating to the wrapped UserInterface.
	 */
	public String getPluginId() {
		return PlatformSdk.getInstance().getPlatformId();
	}

	public String getPluginName() {
		return PlatformSdk.getInstance().getPlatformName();
	}
	
	
	public static UserInterface getInstance() {
		if (instance == null) {
			instance = new UserInterface();
			real = com.renvanex.platform.UserInterface.getInstance();
		}
		return instance;
	}
	
	@Override
	public void thirdLogin(PlatformSdkListener listener){
		real.thirdLogin(listener);
	}

	@Override
	public String getUserId() {
		return real.getUserId();
	}

	@Override
	public boolean isSupportFunction(String function) {
		return real.isSupportFunction(function);
	}

	@Override
	public void callFunction(String method) {
		real.callFunction(method);
	}

	@Override
	public String getPid() {
		return real.getPid();
	}

	@Override
	public void init(Activity activity) {
		real.init(activity);
	}

	@Override
	public void callFunction(String method, String[] args) {
		real.callFunction(method, args);
	}

	@Override
	public void login() {
		real.login();
	}

	@Override
	public boolean isLogined() {
		return real.isLogined();
	}

	@Override
	public void release() {
		real.release();
	}

	@Override
	public Object getExt() {
		return real.getExt();
	}

}
