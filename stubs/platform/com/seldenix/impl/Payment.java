/*
 * Stand-in for the platform's billing; no payment service is here. Every order is answered
 * unpaid (PAY_UNPAID); only a test sets paid, from the tests' own code.
 */
package com.seldenix.impl;

import android.app.Activity;
import android.util.Log;

import com.seldenix.bean.PayBean;

public class Payment {
	public static final int PAY_UNPAID = 2;

	static boolean paid = false;

	public static void doSdkPay(PayBean payInfo, Activity activity, SDKCallBacks callBacks) {
		Log.i("Payment", "doSdkPay order " + payInfo.getOrderId() + " user " + payInfo.getUserId()
				+ " price " + payInfo.getOrderPrice() + (paid ? " paid" : " unpaid"));
		callBacks.onPayResult(paid ? SDKCallBacks.PAY_SUCCESS : PAY_UNPAID, payInfo);
	}
}
