/*
 * A singleton created by init keeps the context, the CI base URL, a random upper-case session id
 * and a Handler tied to the creating thread. processApkVersionUpdate announces a new version only
 * when it differs from both the installed one and the last one announced, remembering it in
 * currentLatest. DownloadApkTask fetches an APK in the background, then opens the package
 * installer on it or shows an error dialog. The crash-log submitters post each file's bytes to
 * endpoints under baseUrl and delete a file only after its post returns without throwing.
 */
package com.misarel.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.misarel.android.utils.FileUtils;
import com.misarel.android.utils.HttpUtil;
import com.misarel.android.utils.StringUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

/**
 * CI service
 * 
 */
public class CIServiceHelper implements Runnable {

	static final String TAG = CIServiceHelper.class.getName();
	static final int SLEEP_INTERVAL = 10000;
	
	private String baseUrl;
	
	private int runningTime;
	private Context context;
	private String session;
	private Handler uiThreadHandler;
	/**
	 * Last version announced, so the same new version prompts only once.
	 */
	private String currentLatest;
	/**
	 * Starts true, and stopService sets it back to true.
	 */
	private boolean isStop;

	private static CIServiceHelper instance;

	public static CIServiceHelper getInstance() {
		return instance;
	}

	@SuppressLint("DefaultLocale")
	private CIServiceHelper(Context context, String baseUrl) {
		this.context = context;
		this.runningTime = 0;
		this.baseUrl = baseUrl;
		this.session = UUID.randomUUID().toString().toUpperCase(Locale.getDefault());
		// new Handler() binds to the calling thread's Looper, so init must run on a thread that
		// has one, such as the main thread.
		this.uiThreadHandler = new Handler();
		this.isStop = true;
	}

	/**
	 * Only the first call creates the instance; later calls ignore their arguments and return it
	 * unchanged.
	 */
	public static CIServiceHelper init(Context context, String baseUrl) throws Exception {
		if (instance == null) {
			instance = new CIServiceHelper(context, baseUrl);
		}
		return instance;
	}
	
	public boolean isServiceStop() {
		return this.isStop;
	}

	public void startService() {
		this.isStop = false;
		new Thread(this, "CIService").start();
	}

	public void stopService() {
		this.isStop = true;
	}

	/**
	 * Sends the login info once, then every SLEEP_INTERVAL checks for a new version and uploads
	 * the crash files and the logcat output, until stopService; a failed round is only logged.
	 */
	@Override
	public void run() {
		sendLoginInfo();
		while (this.isStop == false) {
			try {
				processApkVersionUpdate();
				submitCrashLog();
				submitLogcatInfo();
			} catch (Exception e) {
				Log.e(TAG, "CI service round failed", e);
			}
			try {
				Thread.sleep(SLEEP_INTERVAL);
			} catch (InterruptedException e) {
				break;
			}
			this.runningTime += SLEEP_INTERVAL;
		}
	}

	private void processApkVersionUpdate() {
		String latestVersion = getLatestVersion();
		if (StringUtil.isEmpty(latestVersion) == false) {
			// Both checks must pass: a version equal to the installed APK or to the one already
			// announced is ignored.
			if (latestVersion.equals(MetaInfo.getApkVersion()) == false &&
			    latestVersion.equals(this.currentLatest) == false) {
				this.currentLatest = latestVersion;
				Log.d(TAG, "New version coming:" + latestVersion);
				this.showDownloadDialogInBackground(latestVersion);
				Log.d(TAG, "after pop new version dialog:" + latestVersion);
			}
		}
	}

	
	private void showDownloadDialogInBackground(final String newVersion) {
		this.uiThreadHandler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setTitle("New version")
						.setMessage("Version " + newVersion + " is available. Download it now?")
						.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The APK is served under baseUrl as <package>_<version>.apk.
								String name = MetaInfo.getPackageName() + "_" + newVersion + ".apk";
								File file = new File(getSDCardPath(), name);
								file.getParentFile().mkdirs();
								new DownloadApkTask(context, baseUrl + "/" + name, file.getAbsolutePath()).execute();
							}
						})
						.setNegativeButton("No", null)
						.show();
			}
		});
	}
	
	static String urlEncode(String arg) {
		String ret = "";
		try {
			// An encoding exception leaves the empty string as the result.
			ret = URLEncoder.encode(arg, "utf-8");
		} catch (Exception ignore) {
			// do nothing
		}
		return ret;
	}

	public void sendLoginInfo() {
		String url = this.baseUrl + "/login.php?session=" + urlEncode(this.session)
				+ "&mac=" + urlEncode(MetaInfo.getMacAddress())
				+ "&project=" + urlEncode(MetaInfo.getPackageName())
				+ "&version=" + urlEncode(MetaInfo.getApkVersion());
		try {
			HttpUtil.post(url);
		} catch (Exception e) {
			Log.e(TAG, "Unable to send login info to " + url, e);
		}
	}

	/**
	 * The latest version of this package on the server, trimmed, or null when the request fails.
	 */
	public String getLatestVersion() {	
		try {
			return HttpUtil.get(this.baseUrl + "/latest_version.php?project=" + urlEncode(MetaInfo.getPackageName())).trim();
		} catch (Exception e) {
			Log.e(TAG, "Unable to get the latest version", e);
			return null;
		}
	}
	
	public static String getSDCardRoot() {
		String sdroot = null;
		// Returns null unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sdroot = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return sdroot;
	}

	private String getSDCardPath() {
		String sdroot = getSDCardRoot();
		// Falls back to the files directory when no external storage is mounted, then appends
		// /tmp/poseidon either way.
		if (sdroot == null || sdroot.length() == 0) {
			sdroot = MetaInfo.getFilesDir();
		}
		return sdroot + "/tmp/poseidon";
	}

	private static void showDialog(final Context context, final String title, final String msg) {
		// Builds the dialog with the given context, so it must be usable for showing a window; the
		// "Yes" button only dismisses.
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).show();

	}

	@SuppressWarnings("unused")
	private void openIntentToDownload(String version) {
	}

	static class DownloadApkTask extends AsyncTask<String, Integer, Boolean> {

		private String url;
		private String file;
		private Context context;

		public DownloadApkTask(Context context, String url, String file) {
			this.context = context;
			this.url = url;
			this.file = file;
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				HttpUtil.download(url, file);
				return true;
			} catch (Exception e) {
				Log.e(TAG, "Unable to download latest version apk", e);
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The downloaded file is opened with the APK MIME type so the system offers to
				// install it.
				intent.setDataAndType(Uri.fromFile(new File(file)), "application/vnd.android.package-archive");
				context.startActivity(intent);
			} else {
				showDialog(this.context, "New version download failure", "Unable to download apk" + " from " + url);
			}
		}
	}

	/**
	 * Posts this app's logcat output under this run's session; where the device doesn't let
	 * logcat run, the failure is only logged.
	 */
	private void submitLogcatInfo() {
		try {
			Process logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
			byte[] log = IOUtils.toByteArray(logcat.getInputStream());
			HttpUtil.post(this.baseUrl + "/log_logcat.php?file=" + urlEncode("logcat." + this.session + ".log")
					+ "&mac=" + urlEncode(MetaInfo.getMacAddress())
					+ "&project=" + urlEncode(MetaInfo.getPackageName()), log);
		} catch (Exception e) {
			Log.e(TAG, "Unable to submit logcat output", e);
		}
	}

	private void submitCrashLog() {
		submitJavaCrashLog();
		submitNativeCrashLog();
	}

	private void submitJavaCrashLog() {
		File folder = new File(MetaInfo.getFilesDir());
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only files ending in ".stacktrace" directly in the files directory are sent.
				return name.endsWith(".stacktrace");
			}
		};
		File[] listOfFiles = folder.listFiles(filter);

		for (File file : listOfFiles) {
			try {
				String mac = MetaInfo.getMacAddress();
				String md5 = FileUtils.getFileMd5(file);
				// The upload name comes from the file's MD5, so identical contents always map to
				// the same remote name.
				String name = "java.crash." + md5 + ".log";
				String url = this.baseUrl + "/log_java_crash.php?file=" + name + "&mac=" + mac + "&project=" + MetaInfo.getPackageName();
				byte[] buff = FileUtils.readFileToBytes(file);
				HttpUtil.post(url, buff);
				Log.d(TAG, "Success to send trace log to url [BUNDLE HELPER]");
				// The file is deleted only after the post succeeds; a failed file stays for the
				// next pass.
				file.delete();
			} catch (Exception e) {
				Log.e(TAG, "Unable to handle stacktrace file:" + file.getName(), e);
			}
		}
	}
	
	private void submitNativeCrashLog() {
		File folder = new File(MetaInfo.getCrashLogDir());
		File[] listOfFiles = folder.listFiles();
		// listFiles returns null when the folder is missing or unreadable, and then nothing is
		// sent.
		if(listOfFiles == null)
		return;

		for (File file : listOfFiles) {
			// The remote file name uses the dump's modification time in whole seconds.
			long modifyTime = file.lastModified() / 1000;
			String url = this.baseUrl+"/log.php"
				+"?project="+MetaInfo.getPackageName()
				+"&mac="+MetaInfo.getMacAddress()
				+"&version="+MetaInfo.getApkVersion()
				+"&file=android.crash."+modifyTime+".log"
				+ "&cpuabi=" + MetaInfo.getCpuAbi();
			try {
				byte[] buf = FileUtils.readFileToBytes(file);
				HttpUtil.post(url, buf);
				// Deletion follows a successful post only, so failed uploads remain for a later
				// call.
				file.delete();
			} catch (Exception e) {
				Log.e(TAG, "Unable to upload crash dump to " + url, e);
			}
		}
	}

}
