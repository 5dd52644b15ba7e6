package com.renvanex.woa;

/**
 * A password reset returns no data; success is onSuccess() from IResult.
 */
public interface OnResetPasswordListener extends IResult {
}
