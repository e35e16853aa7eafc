/*
 * Stand-in for the platform SDK's sign-in, device fingerprint, player reports and lifecycle hooks;
 * the platform's service isn't here. Sign-in always succeeds, with a fresh session, user and
 * token for each call; reports and lifecycle calls are logged under the tag XSDK.
 */
package com.seldenix.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.seldenix.encrypt.MD5Encrypt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class XSDK {
	public static final int LOGIN_SUCCESS = 0;
	public static final int LOGIN_CANCEL = 1;
	private static final String TAG = "XSDK";

	public interface LoginCallBack {
		/**
		 * account holds session, userId, access_token, token_type, expires_in, refresh_token and
		 * scope on LOGIN_SUCCESS.
		 */
		void onLoginResult(int resultCode, Map<String, String> account);
	}

	public static void login(Activity activity, LoginCallBack callBack) {
		Map<String, String> account = new HashMap<String, String>();
		account.put("session", UUID.randomUUID().toString());
		account.put("userId", UUID.randomUUID().toString());
		account.put("access_token", UUID.randomUUID().toString());
		account.put("token_type", "bearer");
		account.put("expires_in", "7200");
		account.put("refresh_token", UUID.randomUUID().toString());
		account.put("scope", "basic");
		Log.i(TAG, "login " + account);
		callBack.onLoginResult(LOGIN_SUCCESS, account);
	}

	/**
	 * The device's fingerprint: the MD5 of its build fingerprint and Android id.
	 */
	public static String getLifeFinger(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return MD5Encrypt.MD5Encode(Build.FINGERPRINT + androidId);
	}

	public static void submitData(String event, Map<String, String> values) {
		Log.i(TAG, event + " " + values);
	}

	public static void onLifecycle(Activity activity, String event) {
		Log.i(TAG, event + " " + activity.getClass().getSimpleName());
	}
}
