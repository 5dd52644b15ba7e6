package com.renvanex.platform.executor;

import com.renvanex.platform.PaymentInterface;
import com.renvanex.platform.PaymentWrapper;
import com.renvanex.platform.PlatformSdkListener;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.action.ActionObserver;
import com.renvanex.platform.action.RequestOrderAction;

import java.util.Map;

/**
 * 支付执行器：先在服务端下单，订单的渠道参数写回 map 后交渠道插件支付
 */
public class PaymentExecutor extends PaymentInterface {

	/**
	 * Holds the caller's map itself rather than a copy, so getOrderId reads whatever order_id is
	 * in it at call time.
	 */
	private Map<String, String> order;

	@Override
	public void payForProduct(final Map<String, String> productInfo) {
		order = productInfo;
		RequestOrderAction action = new RequestOrderAction(PlatformExecutor.activity);
		action.putReqData(productInfo);
		action.addObserver(new ActionObserver(action) {
			@Override
			public void onSuccess(Object message) {
				// The channel receives the same productInfo map that was sent with the order
				// request.
				PlatformExecutor.channel.pay(productInfo);
			}

			@Override
			public void onFailure(int code, String msg) {
				// A failed order goes to the payment listener as PAYRESULT_FAIL with the server
				// message; with no listener it is dropped.
				PlatformSdkListener listener = getListener();
				if (listener != null) {
					listener.onCallBack(PaymentWrapper.PAYRESULT_FAIL, msg);
				}
			}
		});
		action.actionStart();
	}

	@Override
	public String getOrderId() {
		// Null before any payment, or when the map has no order_id.
		return order == null ? null : order.get("order_id");
	}

	@Override
	public Object getExt() {
		return UserInterface.getInstance().getExt();
	}
}
