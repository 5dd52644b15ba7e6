package com.renvanex.woa;

/**
 * 当前登录用户的凭据
 */
public class TokenInfo {

	public final String token;

	public final String userId;

	/**
	 * Both fields are final and set only here.
	 */
	public TokenInfo(String token, String userId) {
		this.token = token;
		this.userId = userId;
	}
}
