package com.renvanex.passport;

/**
 * ActionObserver's base notifySuccess only reaches callbacks of this type.
 */
public interface IResult extends IFailure {

	/**
	 * Carries no result; failures arrive through the inherited onFailure.
	 */
	void onSuccess();
}
