/* Stand-in for the Alipay SDK's PayTask (not the real SDK): billing is not rebuilt. pay() answers unpaid (6001, cancelled),
 * unless a test called PayTask.payNextOrder(): then the next pay() alone answers paid (9000) with the order echoed. */
package com.alipay.sdk.app;

import java.util.concurrent.atomic.AtomicBoolean;

import android.app.Activity;

public class PayTask {

	private static final AtomicBoolean sPayNext = new AtomicBoolean();

	/**
	 * The activity is ignored here; the real PayTask uses it to show the payment screen.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests only: the next pay() answers 9000 (paid). */
	public static void payNextOrder() {
		sPayNext.set(true);
	}

	public String pay(String orderInfo) {
		if (sPayNext.getAndSet(false)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
