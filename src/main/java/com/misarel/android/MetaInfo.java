/*
 * Facts about the installed app and the device, read once by init from the starting activity and
 * handed out through static getters to the CI service and the update control.
 */
package com.misarel.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class MetaInfo {

	private static String apkVersion;
	private static String filesDir;
	private static String packageName;
	private static String macAddress;
	private static String crashLogDir;

	public static void init(Context context) {
		packageName = context.getPackageName();
		filesDir = context.getFilesDir().getAbsolutePath();
		// The crash handler writes its crash files here, beside the files folder, and the CI service uploads them.
		crashLogDir = new File(context.getFilesDir().getParentFile(), "errorlogs").getAbsolutePath();
		try {
			apkVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("MetaInfo", "Unable to read the package version", e);
		}
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			macAddress = wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			Log.e("MetaInfo", "Unable to read the MAC address", e);
		}
	}

	public static String getApkVersion() {
		return apkVersion;
	}

	public static String getFilesDir() {
		return filesDir;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static String getMacAddress() {
		return macAddress;
	}

	@SuppressWarnings("deprecation")
	public static String getCpuAbi() {
		return Build.CPU_ABI;
	}

	public static String getCrashLogDir() {
		return crashLogDir;
	}

	/**
	 * Free space of the mounted external storage in whole MB, or 0 when none is mounted.
	 */
	public static int getSDCardStorage() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) == false) {
			return 0;
		}
		return freeMegabytes(Environment.getExternalStorageDirectory());
	}

	/**
	 * Free space of the app's internal storage in whole MB.
	 */
	public static int getInternalStorage() {
		return freeMegabytes(new File(filesDir));
	}

	private static int freeMegabytes(File path) {
		return (int) (path.getUsableSpace() / 1024 / 1024);
	}
}
