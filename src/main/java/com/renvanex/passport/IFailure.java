package com.renvanex.passport;

/**
 * 账号API失败回调，与支付的失败回调相同
 */
public interface IFailure extends com.renvanex.sdk.pay.IFailure {
}
