package com.renvanex.passport;

import java.util.List;

public interface OnQueryAccountListener extends IFailure {

	/**
	 * Success hands over the accounts as a List of Strings.
	 */
	void onSuccess(List<String> accounts);
}
