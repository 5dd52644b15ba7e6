package com.renvanex.passport;

/**
 * 绑定回调，成功时 onSuccess()
 */
public interface OnBindListener extends IResult {
}
