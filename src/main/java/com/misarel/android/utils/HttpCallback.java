package com.misarel.android.utils;

/**
 * Receives the outcome of HttpUtil.asyncGet and asyncPost on the GL thread.
 */
public interface HttpCallback {
	public void onSuccess(String result);

	/**
	 * statusCode is the HTTP status, or 0 when no response arrived; detail holds the stack trace
	 * of a failure, or "" for a bad status.
	 */
	public void onError(int statusCode, String message, String detail);
}
