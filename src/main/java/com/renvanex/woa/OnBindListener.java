package com.renvanex.woa;

/**
 * A bind returns no data; success arrives through onSuccess() from IResult.
 */
public interface OnBindListener extends IResult {
}
