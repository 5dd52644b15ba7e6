package com.renvanex.sdk.pay.ali;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.renvanex.sdk.pay.IFailure;
import com.renvanex.sdk.pay.OnPayListener;
import com.renvanex.sdk.pay.Order;

/**
 * 调起支付宝 SDK 支付，并把支付结果转给 OnPayListener
 *
 */
public class AliPayHelper {
	/** 支付成功 */
	private static final String STATUS_SUCCESS = "9000";
	/** 用户中途取消 */
	private static final String STATUS_CANCEL = "6001";

	private Activity activity;

	public AliPayHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 支付宝的 pay 调用会阻塞，所以在新线程中执行，结果回到 UI 线程
	 *
	 * @param orderInfo
	 *            服务器返回的支付宝订单串
	 */
	public void start(final Order order, final String orderInfo, final OnPayListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The second argument is Alipay's show-loading flag.
				String result = new PayTask(activity).pay(orderInfo, true);
				final String status = getValue(result, "resultStatus");
				final String memo = getValue(result, "memo");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A status other than 9000 or 6001 is passed on as the numeric code. A
						// non-numeric or empty status becomes CODE_SYSTEM_ERROR.
						if (STATUS_SUCCESS.equals(status)) {
							listener.onSuccess(order);
						} else if (STATUS_CANCEL.equals(status)) {
							listener.onFailure(OnPayListener.CODE_USER_CACEL_PAY, memo);
						} else {
							int code = IFailure.CODE_SYSTEM_ERROR;
							try {
								code = Integer.parseInt(status);
							} catch (NumberFormatException e) {
							}
							listener.onFailure(code, memo);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 从 key={value};key={value} 形式的支付结果中取值
	 */
	private static String getValue(String result, String key) {
		// For resultStatus={9000};memo={} and the key resultStatus, this returns 9000. A null
		// result or a missing key gives an empty string, and a missing closing brace gives the
		// rest of the string.
		String prefix = key + "={";
		int start = result == null ? -1 : result.indexOf(prefix);
		if (start < 0)
			return "";
		start += prefix.length();
		int end = result.indexOf("}", start);
		return end < 0 ? result.substring(start) : result.substring(start, end);
	}
}
