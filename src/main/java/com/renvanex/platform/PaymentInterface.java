package com.renvanex.platform;

import java.util.Map;

/**
 * 支付接口，实现类（执行器）由 YmnFeatures 按名称找到
 */
public abstract class PaymentInterface {

	private static PaymentInterface instance;
	/**
	 * Static and separate from UserInterface's listener; each must be set on its own.
	 */
	private static PlatformSdkListener listener;

	/**
	 * A null lookup result is not cached, so the next call looks it up again.
	 */
	public static PaymentInterface getInstance() {
		if (instance == null) {
			instance = YmnFeatures.findPaymentExecutor();
		}
		return instance;
	}

	public static void setListener(PlatformSdkListener l) {
		listener = l;
	}

	public static PlatformSdkListener getListener() {
		return listener;
	}

	public abstract void payForProduct(Map<String, String> productInfo);

	/** 当前订单的游戏订单号 */
	public abstract String getOrderId();

	public abstract Object getExt();
}
