// Stand-in for the Alipay SDK's cashier (com.alipay.sdk.app.PayTask): no money moves. pay() answers
// "resultStatus={4000};memo={...};result={}" (unpaid) for every order, "4000" with another memo for an
// empty order string, and only after a test's own answer(...) call another status: "9000" (paid, with the
// order string echoed in result) or "6001" (the user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String status = "4000";

	/** For tests only: the status that the next payments answer. */
	public static void answer(String resultStatus) {
		status = resultStatus;
	}

	public PayTask(Activity activity) {
	}

	/**
	 * Answers at once, unlike Alipay's own pay, which blocks while its cashier is shown.
	 */
	public String pay(String orderInfo, boolean showPayLoading) {
		if (orderInfo == null || orderInfo.isEmpty()) {
			return "resultStatus={4000};memo={order info is empty};result={}";
		}
		String s = status;
		String memo = "9000".equals(s) ? "paid" : "6001".equals(s) ? "user cancelled" : "not paid";
		return "resultStatus={" + s + "};memo={" + memo + "};result={" + ("9000".equals(s) ? orderInfo : "") + "}";
	}
}
