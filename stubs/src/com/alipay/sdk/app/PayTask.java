// Stand-in for the Alipay SDK's PayTask: the billing provider, which answers "unpaid" (user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paidForTest;

	/** Only a test's own call may make the provider answer paid. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
