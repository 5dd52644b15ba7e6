package com.renvanex.woa;

/**
 * A password change returns no data; failures come through IFailure.
 */
public interface OnChangePasswordListener extends IResult {
}
