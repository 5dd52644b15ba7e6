package com.renvanex.woa.data;

/**
 * CONFIG 接口下发的登录配置，guid 与 encryptKey 供注册和短信登录使用一次
 */
public class LoginConfig {

	/**
	 * Row id assigned by LoginConfigStore.save; it is -1 when the insert failed.
	 */
	public long id;

	public String guid;

	public long guidTime;

	public String encryptKey;

	public String country;

	public int isDualCard;

	public int isRegistered;

	public int strongLogin;

	public long timeoutToExp;

	public String fastCallBack;

	/** 保存到本地的时间 */
	long timestamp;

	/**
	 * Set only by LoginConfigStore, on save or load, so a config that was never stored returns 0.
	 */
	public long getTimestamp() {
		return timestamp;
	}
}
