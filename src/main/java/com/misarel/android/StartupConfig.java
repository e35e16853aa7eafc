/*
 * Loads a fixed set of startup flags and strings from the StartupConfig.plist asset into static
 * fields, then hands them out through static getters. init must run before any getter is read;
 * until then the booleans read false and the strings read null. If reading the plist throws at any
 * key, the exception is only logged. Fields read before the failing key keep their new values, and
 * the rest keep whatever they held before.
 */
package com.misarel.android;

import android.content.Context;
import android.util.Log;

public class StartupConfig {

	/**
	 * Process-wide state. Each field mirrors the plist key of the same name and is written only by
	 * init.
	 */
	private static boolean LocalDevelopMode;
	private static boolean DisplayFps;
	private static String ResolutionPolicy;
	private static boolean ExternalLibLoaderEnabled;
	private static boolean LogServiceEnabled;
	private static String LogUploadUrl;
	private static boolean CIServiceEnabled;
	private static String CIServiceUrl;
	private static String DcUrl;
	private static String DcUniqueKey;
	private static String StaticSettingsUrl;
	private static boolean LuaDebugEnable;
	private static String LuaDebugIdeIp;
	private static String Platform;
	private static String Channel;

	public StartupConfig() {
	}
	
	/**
	 * Reads the keys one after another from a single dictionary, so a throw at one key skips every
	 * key after it. Callers never see the exception; only a log entry records it. Calling init
	 * again re-reads the file and overwrites the fields.
	 */
	public static void init(Context context) {
		try {
			PlistDictionary dict = PlistDictionary
					.mapFromAssetsFile(context, "StartupConfig.plist");
			LocalDevelopMode = dict.getBool("LocalDevelopMode");
			DisplayFps = dict.getBool("DisplayFps");
			ResolutionPolicy = dict.getString("ResolutionPolicy");
			ExternalLibLoaderEnabled = dict.getBool("ExternalLibLoaderEnabled");
			LogServiceEnabled = dict.getBool("LogServiceEnabled");
			LogUploadUrl = dict.getString("LogUploadUrl");
			CIServiceEnabled = dict.getBool("CIServiceEnabled");
			CIServiceUrl = dict.getString("CIServiceUrl");
			DcUrl = dict.getString("DcUrl");
			DcUniqueKey = dict.getString("DcUniqueKey");
			StaticSettingsUrl = dict.getString("StaticSettingsUrl");
			LuaDebugEnable = dict.getBool("LuaDebugEnable");
			LuaDebugIdeIp = dict.getString("LuaDebugIdeIp");
			Platform = dict.getString("Platform");
			Channel = dict.getString("Channel");
		} catch (Exception ex) {
			Log.e("StartupConfig", "Unable to parse StartupConfig.plist", ex);
		}
	}
	
	/**
	 * Each getter returns the value init last stored, with no lazy loading. Calling one before
	 * init returns the Java default: false here, or null for the String getters.
	 */
	public static boolean isLocalDevelopMode() {
		return LocalDevelopMode;
	}
	
	public static boolean isDisplayFps() {
		return DisplayFps;
	}
	
	public static String getResolutionPolicy() {
		return ResolutionPolicy;
	}
	
	public static boolean isExternalLibLoaderEnabled() {
		return ExternalLibLoaderEnabled;
	}
	
	public static boolean isLogServiceEnabled() {
		return LogServiceEnabled;
	}

	public static String getLogUploadUrl() {
		return LogUploadUrl;
	}

	public static boolean isCIServiceEnabled() {
		return CIServiceEnabled;
	}

	public static String getCIServiceUrl() {
		return CIServiceUrl;
	}

	public static String getDcUrl() {
		return DcUrl;
	}

	public static String getDcUniqueKey() {
		return DcUniqueKey;
	}

	public static String getStaticSettingsUrl() {
		return StaticSettingsUrl;
	}
	
	public static boolean isLuaDebugEnable() {
		return LuaDebugEnable;
	}

	public static String getLuaDebugIdeIp() {
		return LuaDebugIdeIp;
	}

	public static String getPlatform() {
		return Platform;
	}

	public static String getChannel() {
		return Channel;
	}
}
