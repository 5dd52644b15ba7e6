/*
 * Identity verification plugin: as a FeaturePlugin it is always treated as open. It handles two
 * function names by starting a request action and reporting the result through UserInterface's
 * listener with one of four result codes. Calls arrive through PluginManager.callFunction with
 * arguments and use the Context saved in init.
 */
package com.renvanex.platform.plugin;

import android.content.Context;
import android.content.Intent;

import com.renvanex.platform.UserInterface;
import com.renvanex.platform.action.ActionObserver;
import com.renvanex.platform.action.RequestIdentityStatus;
import com.renvanex.platform.action.RequestSaveIdentityAction;

import org.json.JSONObject;

/**
 * 用户实名认证处理类
 *
 */
public class UserVerifierInterface extends FeaturePlugin {

	/**
     * 获取用户实名认证信息（返回用户是否已经实名验证）
     * 
     */
	public static final int USERVERIFIER_GET_IDENTITY_SUCCESS = 1601;
	public static final int USERVERIFIER_GET_IDENTITY_FAIL = 1602;

	/**
     * 提交用户实名认证
     * 
     */
	public static final int USERVERIFIER_SET_IDENTITY_SUCCESS = 1603;
	public static final int USERVERIFIER_SET_IDENTITY_FAIL = 1604;

	/**
	 * The names that isSupportFunction accepts and that callFunction branches on.
	 */
	public static final String GET_IDENTITY_INFO = "verifier_get_identity";
	public static final String SET_IDENTITY_INFO = "verifier_set_identity";

	/**
	 * Set by init, so callFunction relies on init having run first.
	 */
	private Context context;

	@Override
	public void init(Context context) {
		this.context = context;
	}

	@Override
	public void onStart() {
	
	}

	@Override
	public void onPause() {
	
	}

	@Override
	public void onResume() {
	
	}

	@Override
	public void onStop() {
	
	}

	@Override
	public void onRelease() {
	
	}

	@Override
	public void onNewIntent(Intent intent) {
	
	}

	@Override
	public void onLogined() {
	
	}

	@Override
	public boolean isSupportFunction(String functionName) {
		return GET_IDENTITY_INFO.equals(functionName)
				|| SET_IDENTITY_INFO.equals(functionName);
	}

	/**
	 * The one-argument form handles no function; both identity calls go through the overload that
	 * takes an argument array.
	 */
	@Override
	public void callFunction(String functionName) {
	}

	@Override
	public void callFunction(String functionName, String[] args) {
		if (GET_IDENTITY_INFO.equals(functionName)) {
			// Casting to Object[] passes the array itself as the varargs parameter, so each string
			// becomes its own request argument rather than one nested array.
			getIdentityStatus(context, (Object[]) args);
		} else if (SET_IDENTITY_INFO.equals(functionName)) {
			setIdentityInfo(context, (Object[]) args);
		}
	}

	@Override
	public String callFunctionWithResult(String functionName, String... args) {
		// Always null, so PluginManager.callFunctionWithResult moves on to the next plugin.
		return null;
	}

    /**
     * Static, so it can also be called without a plugin instance; whatever the request returns,
     * the listener gets exactly one callback.
     */
    public static void getIdentityStatus(Context context, Object... args) {
        RequestIdentityStatus action = new RequestIdentityStatus(context);
        action.putReqData(args);
        action.addObserver(new ActionObserver(action) {

            @Override
            public void onSuccess(Object message) {
                // The reply is cast to JSONObject, and its "status" field goes to the listener as
                // text, or "" when the field is absent.
                JSONObject data = (JSONObject) message;
                UserInterface.getListener().onCallBack(
                        USERVERIFIER_GET_IDENTITY_SUCCESS,
                        data.optString("status"));
            }

            @Override
            public void onFailure(int code, String msg) {
                // The request's code and message are not passed on; the listener receives only the
                // fixed fail code and text.
                UserInterface.getListener().onCallBack(
                        USERVERIFIER_GET_IDENTITY_FAIL, "获取用户实名认证状态失败");
            }

        });
        action.actionStart();
    }

    /**
     * Sends the caller's arguments unchanged; the reply body is ignored, and only success or
     * failure is reported.
     */
    public static void setIdentityInfo(Context context, Object... args) {
        RequestSaveIdentityAction action = new RequestSaveIdentityAction(
                context);
        action.putReqData(args);
        action.addObserver(new ActionObserver(action) {

            @Override
            public void onSuccess(Object message) {
                UserInterface.getListener().onCallBack(
                        USERVERIFIER_SET_IDENTITY_SUCCESS, "实名认证成功");
            }

            @Override
            public void onFailure(int code, String msg) {
                UserInterface.getListener().onCallBack(
                        USERVERIFIER_SET_IDENTITY_FAIL, "实名认证失败");
            }

        });
        action.actionStart();
    }

}
