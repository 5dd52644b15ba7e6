package com.renvanex.woa;

import android.content.Context;

import com.renvanex.woa.core.WoaEntry;

/**
 * WOA 账号 SDK 的入口, 其它方法调用前需先执行 init()。
 * <code>
 * setTokenInfo()       设置当前登录的用户
 * getTokenInfo()       获取当前登录的用户
 * </code>
 */
public class WoaSdk {

	/**
	 * Set before plugin.init runs, so a nested init call does nothing. It is reset on failure so a
	 * later init can retry.
	 */
	private static boolean initialized;
	/**
	 * Null until init succeeds. Until then every call below reports 702 to the listener instead of
	 * throwing, so the listener must not be null.
	 */
	private static WoaEntry plugin;
	/**
	 * Only held here; setTokenInfo just stores it and never passes it to the plugin.
	 */
	private static TokenInfo tokenInfo;
	
	/**
	 * 绑定手机号码到当前用户
	 * @param context 上下文
	 * @param account 帐号
	 * @param mobile 手机号
	 * @param listener 事件回调
	 */
	public static void bindMobile(Context context, String account, String mobile, OnBindListener listener) {
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return;
		}
		plugin.bindAccount(context, account, mobile, listener);
	}
	

	/**
	 * 修改密码
	 * @param context 上下文
	 * @param account 帐号
	 * @param newPassword 新密码
	 * @param listener 事件回调
	 */
	public static void changePassword(Context context, String account, String newPassword, OnChangePasswordListener listener) {
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return;
		}
		plugin.changePassword(context, account, newPassword, listener);
	}

	/**
	 * 判断帐号是否存在
	 * @param context 上下文
	 * @param account 帐号
	 * @param listener 事件回调
	 */
	public static void checkAccountExist(Context context, String account, OnCheckAccountExistListener listener) {
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return;
		}
		plugin.checkAccountExist(context, account, listener);
	}

	/**
	 * 获取短信验证码
	 * @param context 上下文
	 * @param account 帐号
	 * @param listener 事件回调
	 */
	public static void getSmsCaptcha(Context context, String account, OnGetSmsCaptchaListener listener) {
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return;
		}
		// Same as the four-argument overload with a null callerId.
		plugin.getSmsCaptcha(context, account, null, listener);
	}

	/**
	 * 获取短信验证码
	 * @param context 上下文
	 * @param account 帐号
	 * @param callerId 请求发起方的唯一身份，可为null
	 * @param listener 事件回调
	 */
	public static void getSmsCaptcha(Context context, String account, String callerId, OnGetSmsCaptchaListener listener) {
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return;
		}
		plugin.getSmsCaptcha(context, account, callerId, listener);
	}

	/**
	 * 获取当前的token
	 */
	public static TokenInfo getTokenInfo() {
		return tokenInfo;
	}
	
	/**
	 * 初始化插件
	 * @param context 上下文
	 */
	public static void init(Context context) {
		// Once init has succeeded, later calls are ignored, even with a different context.
		if (!initialized) {
			try {
				initialized = true;
				plugin = new WoaEntry();
				plugin.init(context);
			} catch (Exception e) {
				e.printStackTrace();
				initialized = false;
				plugin = null;
			}
		}
	}
	
	/**
	 * 用已经注册好的帐号登录
	 * @param context 上下文
	 * @param account 帐号
	 * @param password 密码
	 * @param listener 事件回调
	 */
	public static void login(Context context, String account, String password, OnLoginListener listener) {
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return;
		}
		plugin.login(context, account, password, listener);
	}


	/**
	 * 尝试使用上次的用户信息登录
	 * @param context 上下文
	 * @param listener 事件回调
	 * @return 尝试的结果，使用false表示这次登录没发起
	 */
	public static boolean loginByHistory(Context context, OnLoginListener listener) {
		// Returns false both when the plugin is missing and when the plugin does not start a
		// login.
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return false;
		}
		return plugin.loginWithHistory(context, listener);
	}

	/**
	 * 注册一个新的用户
	 * @param context 上下文
	 * @param account 帐号
	 * @param password 密码
	 * @param listener 事件回调
	 */
	public static void register(Context context, String account, String password, OnRegisterListener listener) {
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return;
		}
		plugin.register(context, account, password, listener);
	}

	/**
	 * 通过短信验证码注册新用户 
	 * @param context 上下文
	 * @param phone 手机号
	 * @param captchaResult 获取的短信验证码
	 * @param listener 事件回调
	 */
	public static void registerBySmsCaptcha(Context context, String phone, String captchaResult, OnRegisterBySmsListener listener) {
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return;
		}
		plugin.registerBySms(context, phone, captchaResult, listener);
	}

	/**
	 * 重设登录密码
	 * @param context 上下文
	 * @param account 帐号
	 * @param captchaResult 获取的短信验证码
	 * @param newPassword 新密码
	 * @param listener 事件回调
	 */
	public static void resetPassword(Context context, String account, String captchaResult, String newPassword, OnResetPasswordListener listener) {
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return;
		}
		plugin.resetPassword(context, account, captchaResult, newPassword, listener);
	}

	/**
	 * 设置实名认证信息
	 * @param context 上下文
	 * @param account 帐号
	 * @param realName 真实姓名
	 * @param idNumber 身份证号码
	 * @param listener 事件回调
	 */
	public static void setRealInfo(Context context, String account, String realName, String idNumber, OnSetRealInfoListener listener) {
		if (plugin == null) {
			listener.onFailure(702, "plugin not loaded");
			return;
		}
		plugin.setRealInfo(context, account, idNumber, realName, listener);
	}

	/**
	 * 设置token
	 * @param tokenInfo 当前的token
	 */
	public static void setTokenInfo(TokenInfo tokenInfo) {
		WoaSdk.tokenInfo = tokenInfo;
	}
}
