package com.renvanex.sdk.pay;

import java.io.Serializable;

/**
 * 支付订单对象
 * 
 *
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 19891105001L;

	protected String tradeNo;
	protected String title;
	protected String description;
	protected float amount;

	/**
	 * 获取订单号
	 * 
	 * @return 订单号
	 */
	public String getTradeNo() {
		return tradeNo;
	}

	/**
	 * 获取支付订单的标题
	 * 
	 * @return 订单的标题
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * 获取支付订单的描述
	 * 
	 * @return 支付订单的描述
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 获取支付订单的总金额
	 * 
	 * @return 支付订单的总金额
	 */
	public float getAmount() {
		return amount;
	}

	/**
	 * 带描述的支付订单对象
	 */
	public Order(String tradeNo, float amount, String title, String description) {
		// Sets tradeNo, amount and title, then replaces the empty description.
		this(tradeNo, amount, title);
		this.description = description;
	}

	/**
	 * 支付订单的对象，描述为空
	 * 
	 * @param tradeNo
	 *            订单号
	 * @param amount
	 *            订单金额
	 * @param title
	 *            订单主题
	 */
	public Order(String tradeNo, float amount, String title) {
		this.tradeNo = tradeNo;
		this.title = title;
		this.amount = amount;
		// Never null here, so callers can send description without a null check.
		this.description = "";
	}
}
