// Stand-in for the UC channel SDK's inner interface (cn.uc.gamesdk.ISdk): what the shell UCGameSdk
// hands each call to once SdkFactory has made the SDK.
package cn.uc.gamesdk;

import android.app.Activity;

import cn.uc.gamesdk.param.SDKParams;

public interface ISdk {
	void init(Activity activity, SDKParams params);

	void login(Activity activity, SDKParams params);

	void pay(Activity activity, SDKParams params);

	void submitRoleData(Activity activity, SDKParams params);

	void logout(Activity activity, SDKParams params);

	void exit(Activity activity, SDKParams params);

	void execute(Activity activity, SDKParams params);
}
