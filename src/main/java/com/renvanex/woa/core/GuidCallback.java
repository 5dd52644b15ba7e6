package com.renvanex.woa.core;

import com.renvanex.woa.IFailure;
import com.renvanex.woa.data.LoginConfig;

/**
 * Result of a guid request: success hands over the login config, and failures are reported through
 * the inherited IFailure.
 */
public interface GuidCallback extends IFailure {

	void onSuccess(LoginConfig config);
}
