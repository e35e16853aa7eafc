package com.seldenix.impl;

import com.seldenix.bean.PayBean;

/**
 * Receives the result of a payment once: PAY_SUCCESS, PAY_CANCEL, PAY_FAIL when the payment server
 * refuses or can't be reached, or the platform's error code.
 */
public interface SDKCallBacks {
	int PAY_SUCCESS = 0;
	int PAY_CANCEL = 1;
	int PAY_FAIL = -1;

	void onPayResult(int resultCode, PayBean payInfo);
}
