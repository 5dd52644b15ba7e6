package com.renvanex.passport;

/**
 * 票据校验返回的用户信息
 */
public class UserInfo {

	private String sndaId;
	private String displayAccount;
	private String inputUserId;
	/**
	 * Both types are raw ints; no range is checked here.
	 */
	private int userIdType;
	private int loginType;
	/**
	 * The binded flags stay false until their setters run.
	 */
	private boolean bindedEcard;
	private boolean bindedEkey;
	private boolean bindedEmail;
	private boolean bindedMobile;

	public void setSndaId(String sndaId) {
		this.sndaId = sndaId;
	}

	public void setDisplayAccount(String displayAccount) {
		this.displayAccount = displayAccount;
	}

	public void setInputUserId(String inputUserId) {
		this.inputUserId = inputUserId;
	}

	public void setUserIdType(int userIdType) {
		this.userIdType = userIdType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public void setBindedEcard(boolean bindedEcard) {
		this.bindedEcard = bindedEcard;
	}

	public void setBindedEkey(boolean bindedEkey) {
		this.bindedEkey = bindedEkey;
	}

	public void setBindedEmail(boolean bindedEmail) {
		this.bindedEmail = bindedEmail;
	}

	public void setBindedMobile(boolean bindedMobile) {
		this.bindedMobile = bindedMobile;
	}
}
