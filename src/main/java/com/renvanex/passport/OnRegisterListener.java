package com.renvanex.passport;

public interface OnRegisterListener extends IFailure {

	/**
	 * In this package sndaId comes from the action result; account and password are echoed back
	 * from the request.
	 */
	void onSuccess(String sndaId, String account, String password);
}
