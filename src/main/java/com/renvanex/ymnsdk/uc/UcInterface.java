/*
 * Adapts the UC game SDK to the channel plugin interface. onInit builds game parameters from the
 * GameId property and the screen orientation, passes the launch intent data, initializes the SDK
 * and registers receiver. Calls such as login, pay, logout and exit only start SDK actions with
 * the current activity, and outcomes come back through receiver as numbered events that become
 * sendResult codes. The stored "creatTime" preference links the two sides: it is written on init
 * success and read as a fallback in submitUserInfo.
 */
package com.renvanex.ymnsdk.uc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.OrderInfo;
import cn.uc.gamesdk.open.UCOrientation;
import cn.uc.gamesdk.param.SDKParams;

import com.renvanex.platform.PaymentWrapper;
import com.renvanex.platform.UserWrapper;
import com.renvanex.ymnsdk.feature.YmnDataBuilder;
import com.renvanex.ymnsdk.feature.plugin.YmnChannelInterface;
import com.renvanex.ymnsdk.feature.protocol.YFunction;
import com.renvanex.ymnsdk.feature.protocol.YPlugin;
import com.renvanex.ymnsdk.util.ResourceUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@YPlugin(entrance = YPlugin.Entrance.ACTIVITY, strategy = YPlugin.Policy.FORCE)
public class UcInterface extends YmnChannelInterface {

	@Override
	public String getPluginId() {
		return "10018";
	}

	@Override
	public String getPluginName() {
		return "uc";
	}

	@Override
	public String getSdkVersion() {
		return "7.3.4.2";
	}

	@Override
	public int getPluginVersion() {
		return 2;
	}

	@Override
	public void onInit(Context context) {
		super.onInit(context);
		GameParamInfo gpi = new GameParamInfo();
		// GameId must be present and numeric; otherwise parseInt throws and onInit stops before
		// the SDK is initialized.
		gpi.setGameId(Integer.parseInt(getPropertie("GameId")));
		gpi.setEnablePayHistory(true);
		gpi.setEnableUserChange(false);
		gpi.setOrientation(isScreenLandscape() ? UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gpi);
		Intent intent = getActivity().getIntent();
		// getDataString is null when the activity was launched without a data URI.
		sdkParams.put("pullup_info", intent.getDataString());
		try {
			UCGameSdk.defaultSdk().initSdk(getActivity(), sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
		UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			Log.i("UcInterface", "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
		}
	}

	SDKEventReceiver receiver = new SDKEventReceiver() {

		@Subscribe(event = 1)
		private void onInitSucc() {
			// 初始化成功
			sendResult(100, null);
			// Success emits two codes in order, 100 then 205; failure mirrors this with 101 and
			// 206.
			sendResult(205, null);
			// Written only when absent, so the first successful init keeps its time in seconds,
			// e.g. 1700000000123 ms becomes "1700000000".
			if (TextUtils.isEmpty(ResourceUtil.readPreferences(getActivity(), "creatTime")))
				ResourceUtil.savePreferences(getActivity(), "creatTime", "" + System.currentTimeMillis() / 1000);
		}

		@Subscribe(event = 2)
		private void onInitFailed(String desc) {
			// 初始化失败
			sendResult(101, desc);
			sendResult(206, desc);
		}

		// The session id is wrapped in JSON under "session" and sent with the login success code.
		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			// 获取用户的登录后的 Session ID
			YmnDataBuilder.createJson(UcInterface.this).append("session", sid).sendResult(UserWrapper.ACTION_RET_LOGIN_SUCCESS);
		}

		@Subscribe(event = 5)
		private void onLoginFailed(String desc) {
			//  登录失败
			sendResult(105, "登录失败: " + desc);
		}

		@Subscribe(event = 13)
		private void onLogoutSucc() {
			// 注销成功
			sendResult(UserWrapper.ACTION_RET_CHANNEL_LOGOUT_SUCCESS, "登出成功");
		}

		@Subscribe(event = 14)
		private void onLogoutFailed() {
			// 注销失败
			sendResult(108, "登出失败");
		}

		// Sends 112 whatever desc holds; a cancelled exit (event 16) sends nothing.
		@Subscribe(event = 15)
		private void onExit(String desc) {
			// 退出成功
			sendResult(112, null);
		}

		@Subscribe(event = 16)
		private void onExitCanceled(String desc) {
			// 取消退出
		}

		// Only logs; the client never reports payment success here.
		@Subscribe(event = 7)
		private void onCreateOrderSucc(OrderInfo orderinfo) {
			// 订单创建成功
			if (orderinfo != null) {
				// 此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准。
				Log.d("UcInterface", "此处为订单生成回调，客户端无支付成功回调，订单是否成功以服务端回调为准。");
			}
		}

		// When the user leaves payment, the order is logged and then handed to the inherited
		// checkOrder.
		@Subscribe(event = 8)
		private void onPayUserExit(OrderInfo orderInfo) {
			// 支付退出
			dumpOrderInfo(orderInfo);
			checkOrder();
		}
	};

	/**
	 * Builds a log line of four order fields; a null order logs nothing.
	 */
	private void dumpOrderInfo(final OrderInfo orderinfo) {
		if (orderinfo != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(String.format("'orderId':'%s'", orderinfo.getOrderId()));
			sb.append(String.format("'orderAmount':'%s'", orderinfo.getOrderAmount()));
			sb.append(String.format("'payWay':'%s'", orderinfo.getPayWay()));
			sb.append(String.format("'payWayName':'%s'", orderinfo.getPayWayName()));
			Log.i("UcInterface", "callback orderInfo = " + sb);
		}
	}

	@Override
	public void login() {
		// Only synchronous exceptions are reported here as 105; the normal result arrives through
		// events 4 or 5.
		try {
			UCGameSdk.defaultSdk().login(getActivity(), null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
			sendResult(105, "登录失败: " + e.getMessage());
		} catch (AliNotInitException e) {
			e.printStackTrace();
			sendResult(105, "登录失败: " + e.getMessage());
		}
	}

	@Override
	public void pay(Map<String, String> payInfo) {
		super.pay(payInfo);
		// client_callback must be a JSON object string; if it is missing or empty, the payment
		// fails before any SDK call.
		String callback = payInfo.get("client_callback");
		if (TextUtils.isEmpty(callback)) {
			sendResult(PaymentWrapper.PAYRESULT_FAIL, "未从服务获得订单详情");
		} else {
			SDKParams params = new SDKParams();
			try {
				JSONObject callbackInfo = new JSONObject(callback);
				// JSONObject.get throws when a key is absent, so any missing field returns the
				// format error and SDK pay is never called. Values keep their JSON types.
				params.put("callbackInfo", callbackInfo.get("callbackInfo"));
				params.put("serverId", callbackInfo.get("serverId"));
				params.put("roleId", callbackInfo.get("roleId"));
				params.put("roleName", callbackInfo.get("roleName"));
				params.put("grade", callbackInfo.get("grade"));
				params.put("notifyUrl", callbackInfo.get("notifyUrl"));
				params.put("amount", callbackInfo.get("amount"));
				params.put("cpOrderId", callbackInfo.get("cpOrderId"));
				params.put("accountId", callbackInfo.get("accountId"));
				params.put("signType", callbackInfo.get("signType"));
				params.put("sign", callbackInfo.get("sign"));
			} catch (JSONException e) {
				e.printStackTrace();
				sendResult(PaymentWrapper.PAYRESULT_FAIL, "从服务获得订单详情格式错误");
				return;
			}
			try {
				// Any exception from the SDK pay call becomes PAYRESULT_FAIL.
				UCGameSdk.defaultSdk().pay(getActivity(), params);
			} catch (Exception e) {
				e.printStackTrace();
				sendResult(PaymentWrapper.PAYRESULT_FAIL, "UC内部异常");
			}
		}
	}

	@Override
	public void onLogin(Map<String, String> data) {
		super.onLogin(data);
		// Runs after super and mutates the caller's map, copying platformUserId into accountId.
		data.put("accountId", data.get("platformUserId"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@YFunction(name = "exit")
	@Override
	public void exit() {
		super.exit();
		try {
			UCGameSdk.defaultSdk().exit(getActivity(), null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}

	@YFunction(name = "logout")
	@Override
	public void logout() {
		super.logout();
		try {
			UCGameSdk.defaultSdk().logout(getActivity(), null);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		} catch (AliNotInitException e) {
			e.printStackTrace();
		}
	}

	@YFunction(name = "submitUserInfo")
	@Override
	public void submitUserInfo(LinkedHashMap<String, String> info) {
		super.submitUserInfo(info);
		try {
			SDKParams sdkParams = new SDKParams();
			sdkParams.put("roleId", info.get("roleid"));
			sdkParams.put("roleName", info.get("rolename"));
			// rolelevel must parse as a long; NumberFormatException is not among the caught
			// exceptions and propagates.
			sdkParams.put("roleLevel", Long.valueOf(info.get("rolelevel")));
			sdkParams.put("zoneId", info.get("zoneid"));
			sdkParams.put("zoneName", info.get("zonename"));
			String rolectime = info.get("rolectime");
			// roleCTime falls back in order: the given rolectime, the stored creatTime, then the
			// current time in seconds.
			if (TextUtils.isEmpty(rolectime))
				rolectime = ResourceUtil.readPreferences(getActivity(), "creatTime");
			if (TextUtils.isEmpty(rolectime))
				rolectime = String.valueOf(System.currentTimeMillis() / 1000);
			sdkParams.put("roleCTime", Long.valueOf(rolectime));
			UCGameSdk.defaultSdk().submitRoleData(getActivity(), sdkParams);
		} catch (AliNotInitException e) {
			e.printStackTrace();
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}

}
