package com.renvanex.woa;

/**
 * Setting real info returns no data; success is onSuccess() from IResult.
 */
public interface OnSetRealInfoListener extends IResult {
}
