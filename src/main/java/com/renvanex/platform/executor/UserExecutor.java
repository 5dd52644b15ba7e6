package com.renvanex.platform.executor;

import android.app.Activity;

import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.UserWrapper;
import com.renvanex.platform.action.ActionObserver;
import com.renvanex.platform.action.RequestLoginAction;
import com.renvanex.platform.plugin.PluginManager;
import com.renvanex.ymnsdk.feature.YmnPluginWrapper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户执行器：渠道登录后的 session 交服务端验证，验证后的用户数据即登录状态；
 * 插件功能先找 ymn插件（@YFunction），再交给功能插件
 */
public class UserExecutor extends UserInterface implements PlatformSdkListener {

	private Activity activity;
	private Map<String, String> loginData;
	private Object ext;

	@Override
	public void init(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void login() {
		// Needs PlatformExecutor.init to have found a channel.
		PlatformExecutor.channel.login();
	}

	@Override
	public void thirdLogin(PlatformSdkListener listener) {
		// Replaces any earlier listener. The result arrives through onCallBack only after server
		// verification.
		setListener(listener);
		login();
	}

	/** 插件的用户结果：渠道登录成功（102）时 msg 为渠道的登录数据，先交服务端验证 */
	@Override
	public void onCallBack(int code, String msg) {
		switch (code) {
		case UserWrapper.ACTION_RET_LOGIN_SUCCESS:
			verifyLogin(msg);
			return;
		case UserWrapper.ACTION_RET_LOGOUT_SUCCESS:
		case UserWrapper.ACTION_RET_CHANNEL_LOGOUT_SUCCESS:
		case UserWrapper.ACTION_RET_ACCOUNT_SWITCH:
			// Logout and account switch clear login state before the code is reported, so
			// isLogined is already false inside the listener.
			loginData = null;
			break;
		}
		// Codes other than login success are forwarded unchanged.
		report(code, msg);
	}

	private void verifyLogin(String channelData) {
		RequestLoginAction action = new RequestLoginAction(activity);
		action.putReqData(channelData);
		action.addObserver(new ActionObserver(action) {
			@Override
			public void onSuccess(Object message, String resExt) {
				ext = resExt;
				Map<String, String> data = new LinkedHashMap<String, String>();
				// message must be a JSONObject. Each value is copied as a string through
				// optString, keeping the key order.
				JSONObject json = (JSONObject) message;
				for (Iterator<String> keys = json.keys(); keys.hasNext();) {
					String key = keys.next();
					data.put(key, json.optString(key));
				}
				PlatformExecutor.channel.onLogin(data);
				loginData = data;
				PluginManager.onLogined();
				// The listener receives the verified user data as JSON, not the channel's login
				// data.
				report(UserWrapper.ACTION_RET_LOGIN_SUCCESS, new JSONObject(data).toString());
			}

			@Override
			public void onFailure(int code, String msg) {
				// A verification failure leaves any earlier login state as it was.
				report(UserWrapper.ACTION_RET_LOGIN_VERIFY_FAIL, msg);
			}
		});
		action.actionStart();
	}

	private void report(int code, String msg) {
		PlatformSdkListener listener = getListener();
		if (listener != null) {
			listener.onCallBack(code, msg);
		}
	}

	@Override
	public boolean isLogined() {
		return loginData != null;
	}

	@Override
	public String getUserId() {
		return loginData == null ? null : loginData.get("platformUserId");
	}

	@Override
	public String getPid() {
		return loginData == null ? null : loginData.get("pid");
	}

	@Override
	public boolean isSupportFunction(String function) {
		// ymn plugins are asked first, then feature plugins.
		for (YmnPluginWrapper plugin : PlatformExecutor.plugins) {
			if (plugin.isSupportFunction(function)) {
				return true;
			}
		}
		return PluginManager.isSupportFunction(function);
	}

	@Override
	public void callFunction(String method) {
		if (!callPlugin(method)) {
			PluginManager.callFunction(method);
		}
	}

	@Override
	public void callFunction(String method, String[] args) {
		if (!callPlugin(method, args)) {
			PluginManager.callFunction(method, args);
		}
	}

	/**
	 * Stops at the first ymn plugin that supports the method. An exception it throws is printed
	 * and still counts as handled, so PluginManager is not tried. A call without arguments passes
	 * an empty args array.
	 */
	private boolean callPlugin(String method, String... args) {
		for (YmnPluginWrapper plugin : PlatformExecutor.plugins) {
			if (plugin.isSupportFunction(method)) {
				try {
					plugin.callFunction(method, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public Object getExt() {
		return ext;
	}

	@Override
	public void release() {
		loginData = null;
	}
}
