package com.renvanex.woa;

/**
 * WOA 账号接口的失败回调
 */
public interface IFailure extends com.renvanex.sdk.pay.IFailure {
}
