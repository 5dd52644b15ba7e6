package com.renvanex.union;

/**
 * 支付接口
 */
public abstract class PaymentInterface extends com.renvanex.platform.PaymentInterface {

}
