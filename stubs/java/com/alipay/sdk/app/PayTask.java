/*
 * Stand-in for the Alipay SDK (a paid service that can't be had here); there is no Alipay. payV2 takes the
 * order string that the app's server prepared and answers at once, without paying: unpaid (the user cancelled,
 * resultStatus 6001) unless a test called answerPaymentsAsPaid(true), then paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	private static volatile boolean paymentsPaid;
	private static volatile String lastOrderInfo;

	public static void answerPaymentsAsPaid(boolean paid) {
		paymentsPaid = paid;
	}

	/** The order string the app last handed over (only tests read it). */
	public static String lastOrderInfo() {
		return lastOrderInfo;
	}

	public PayTask(Activity activity) {
	}

	public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
		lastOrderInfo = orderInfo;
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", paymentsPaid ? "9000" : "6001");
		result.put("memo", paymentsPaid ? "" : "用户取消");
		result.put("result", paymentsPaid ? orderInfo : "");
		return result;
	}
}
