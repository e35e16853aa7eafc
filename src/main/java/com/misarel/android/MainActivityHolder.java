package com.misarel.android;

/**
 * The running game activity, set at the start of its onCreate. The crash handler, the restart and
 * exit helpers and HttpUtil's async callbacks reach the activity through it.
 */
public class MainActivityHolder {
	public static BaseActivity ACTIVITY;
}
