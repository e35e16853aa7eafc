/*
 * Runs an in-app apk update. After the user agrees, it downloads the new apk with an AsyncTask
 * into external or internal storage. At the same time a separate thread unpacks the running apk's
 * assets into a cache folder. Both workers report back through the static main-looper handler, and
 * the shared static flags isExtractOldAPKFinished and iApkDownloadingResultState let whichever
 * finishes last send the success or failure message. The handler then starts installation, or
 * defers it while the activity is paused until onResume. init must run first, and SetApkUpdateUrl,
 * InstallApk and SetApkSize supply the url, version and size used for paths, space checks and
 * progress text.
 */
package dorvira.yingxiongwangguan.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.misarel.android.ApplicationHelper;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;
import com.misarel.android.ZipExtractor;
import com.misarel.android.utils.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

public class ApkUpdateControl {
	/**
	 * Set by onPause and cleared by onResume; while true, a finished download is only recorded in
	 * isNeedApkUpGrade, and success or failure also raises a status-bar notification.
	 */
	public static boolean isInGround = false;
	/**
	 * Set when success arrives while paused; onResume clears it and resends the success message so
	 * installation starts in the foreground.
	 */
	public static boolean isNeedApkUpGrade = false;
	/**
	 * Written by the extraction thread and read by the download task's callbacks on the main
	 * thread; it becomes true only after the whole asset pass ends, whether it succeeded or hit an
	 * IOException.
	 */
	private static boolean isExtractOldAPKFinished = false;
	private Activity hostActivity;
	/**
	 * Assigned by init; the handler and every static method dereference it, so init must run
	 * before any of them.
	 */
	protected static ApkUpdateControl instance;

	private String apkurl;
	private String apkVersion;
	/**
	 * 0 while a download is pending or running, 1 once an apk is ready at apkLocalSavingFile, and
	 * -1 after a failed download; read by both the extraction thread and the main thread.
	 */
	private static int iApkDownloadingResultState = 0;
	/**
	 * Expected apk size from SetApkSize; used for the progress text, the free-space checks and
	 * matching an earlier download by whole megabytes.
	 */
	private float apkSize = 0.0F;
	private ProgressBar progressBar;
	private TextView progressDisText;
	private TextView progressStateText;
	private Dialog progressDialog;
	/**
	 * 0 means the apk sits in the external tmp folder, 1 means the app's Caches folder; only 1
	 * goes through Install, which chmods before installing.
	 */
	private int downloadPathType = 1;
	private String apkLocalSavingFile;

	/**
	 * Values 0 to 6 select a branch in handler.handleMessage.
	 */
	public static final int InnerMsgType_Unknown = 0;
	public static final int InnerMsgType_ApkUpgradeSucceeded = InnerMsgType_Unknown + 1;
	public static final int InnerMsgType_ApkUpgradeFailed = InnerMsgType_Unknown + 2;
	public static final int InnerMsgType_ApkUpgradeProgressChanged = InnerMsgType_Unknown + 3;
	public static final int InnerMsgType_WaitingExtracting = InnerMsgType_Unknown + 4;
	public static final int InnerMsgType_RefuseDownloadApk = InnerMsgType_Unknown + 5;
	public static final int InnerMsgType_apkDownloadNotification = InnerMsgType_Unknown + 6;

	static private NotificationManager notificationManager;
	static private Notification notification;
	/**
	 * Every notify uses this id, so each new notification replaces the previous one.
	 */
	private static final int ID = 10;

	/**
	 * Only openIntentToDownload assigns it, to NO_SPACE_ERROR; left at 0, showDownloadReTryDialog
	 * takes the generic retry branch.
	 */
	private int errorCode = 0;
	public static final int NO_SPACE_ERROR = 100;
	public static final int NO_NETWORK_ERROR = 101;
	public static final int UNKOWN_ERROR = 102;
	List<String> apkDownLoadPathList;

	/**
	 * Bound to the main looper, so messages sent from the extraction thread or the AsyncTask are
	 * handled on the UI thread, where the dialog views can be touched.
	 */
	static public Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InnerMsgType_ApkUpgradeSucceeded:
				if (ApkUpdateControl.isInGround) {
					isNeedApkUpGrade = true;
				} else {
					// Not paused, so install right away from the path chosen by
					// openIntentToDownload.
					beginInstallNewApk(instance.apkLocalSavingFile);
				}
				break;

			case InnerMsgType_ApkUpgradeFailed:
				if (ApkUpdateControl.isInGround) {
					notificationToMsg("\u65b0\u7248\u672c\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u70b9\u51fb\u91cd\u65b0\u4e0b\u8f7d\u66f4\u65b0");
				}
				// The progress dialog exists here because failure is only reported after
				// openIntentToDownload has created it.
				instance.progressDialog.dismiss();
				instance.showDownloadReTryDialog(instance.errorCode);
				break;

			case InnerMsgType_WaitingExtracting:
				instance.progressStateText.setText("\u89e3\u538b\u6587\u4ef6\u4e2d...");
				break;

			case InnerMsgType_apkDownloadNotification:
				if (ApkUpdateControl.isInGround) {
					notificationToMsg("\u65b0\u7248\u672c\u4e0b\u8f7d\u6210\u529f\uff0c\u70b9\u51fb\u5b89\u88c5");
				}
				break;

			case InnerMsgType_ApkUpgradeProgressChanged:
				// arg1 is a percentage from 0 to 100.
				int value = msg.arg1;
				instance.progressBar.setProgress(value);

				// Example: value 37 with apkSize 24.5 gives 9.065, rounded to one decimal as 9.1,
				// shown as "9.1M/24.5M".
				float down = (float) (value / 100.0 * instance.apkSize);
				down = Math.round(down * 10) / 10f;
				String disSize = down + "M/" + instance.apkSize + "M";
				instance.progressDisText.setText(disSize);
				break;

			case InnerMsgType_RefuseDownloadApk:
				// Refusing the download ends the app instead of continuing with the old version.
				ApplicationHelper.exit();
				break;

			default:
				break;
			}
		}
	};

	public void init(Activity context) {
		hostActivity = context;
		// Handler() binds to the calling thread's looper, so init must run on a looper thread;
		// every dialog posted later runs there.
		uiThreadHandler = new Handler();
		instance = this;
	}

	public void onPause() {
		isInGround = true;
	}

	public void onResume() {
		isInGround = false;
		// Replays a success deferred while paused, then clears the flag so it fires only once.
		if (isNeedApkUpGrade) {
			isNeedApkUpGrade = false;
			sendMessage(InnerMsgType_ApkUpgradeSucceeded, 0, 0);
		}
	}

	// ---------------------------- Private Functions ----------------------------

	static String getMatchedResolution(List<String> supportResolutions) {
		// picks the first resolution whose height is at least rHeight
		int rHeight = 0;

		// Since rHeight is 0, the loop stops at the first entry whose leading number is
		// non-negative, e.g. ["720.1280","1080.1920"] gives "720.1280"; an empty list returns
		// null, no match leaves the last entry, and a non-numeric leading part throws
		// NumberFormatException.
		String kp = null;
		for (int i = 0; i < supportResolutions.size(); i++) {
			kp = supportResolutions.get(i);
			int sHeight = Integer.parseInt(kp.split("\\.")[0]);
			if (rHeight <= sHeight) {
				break;
			}
		}
		return kp;
	}

	static String getAssetsFolder() {
		return MetaInfo.getFilesDir() + "/../Caches";
	}

	static String getResolutionFromMainConfig(String config) {
		// Example: resolutions=" 720.1280, ,1080.1920" yields ["720.1280","1080.1920"] after
		// trimming and dropping blanks; without the attribute the result is null.
		Pattern pattern = Pattern.compile("resolutions=\"([^\"]+)\"");
		Matcher m = pattern.matcher(config);
		if (m.find()) {
			String[] ss = m.group(1).split(",");
			List<String> lst = new ArrayList<String>(ss.length);
			for (int i = 0; i < ss.length; ++i) {
				String s = ss[i].trim();
				if (s.length() > 0) {
					lst.add(s);
				}
			}
			return getMatchedResolution(lst);
		}

		return null;
	}

	public static void notificationToMsg(String msg) {
		// Builds a fresh notification on each call through instance.hostActivity, so init must
		// have run.
		notificationManager = (NotificationManager) instance.hostActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = msg;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(instance.hostActivity, AntsEntry.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Tapping the notification launches AntsEntry as a launcher entry, bringing back the
		// existing task if there is one.
		notification.contentIntent = PendingIntent.getActivity(instance.hostActivity, 0, intent, 0);

		notificationManager.notify(ID, notification);
	}

	/*
	 * Makes the apk and its folder readable for the installer, starts the installation and exits.
	 */
	public static void Install(Context ctx, String strLocalFile) {
		Intent intentInstall = new Intent();
		File file = new File(strLocalFile);
		if (file != null) {
			try {
				// Existence is only logged; chmod and the installer intent go ahead either way.
				if (!file.exists()) {
					Log.e("", "----------- has been copy to ");
				} else {
					Log.e("", "-----------cunzai ");
				}

				// Any exception from the chmod step is logged and swallowed, so the installer
				// still starts.
				chmodPermissionInternalAPK(strLocalFile);

			} catch (Exception e) {
				String s = e.toString();
				Log.e("", s);
			}
			Log.e("", "fl--" + file.getName() + "-dd---" + file.getAbsolutePath() + "-pa-" + file.getPath());
			intentInstall.setAction(Intent.ACTION_VIEW);
			intentInstall.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intentInstall);
			// The app exits right after handing the apk to the installer.
			ApplicationHelper.exit();
		}
	}

	/**
	 * Runs the command once and returns its stderr, a newline, then its stdout as one string; if
	 * the process cannot start, the result stays "".
	 */
	public static String exec(String[] cmd) {
		String result = "";
		ProcessBuilder pb = new ProcessBuilder(cmd);
		Process p = null;
		InputStream errIs = null;
		InputStream inIs = null;
		// do/while(false) runs the body exactly once.
		do {
			try {
				int read = -1;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				p = pb.start();
				errIs = p.getErrorStream();
				while ((read = errIs.read()) != -1) {
					baos.write(read);
				}
				baos.write('\n');
				inIs = p.getInputStream();
				while ((read = inIs.read()) != -1) {
					baos.write(read);
				}
				byte[] data = baos.toByteArray();
				result = new String(data);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (errIs != null) {
						errIs.close();
					}
					if (inIs != null) {
						inIs.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The process is destroyed even after a read error, once both streams are closed.
				if (p != null) {
					p.destroy();
				}
			}
		} while (false);
		Log.e("", "----------- exec:" + result);
		return result;
	}

	/**
	 * Changes the permissions of the internal storage folder and apk file so that the package installer can read the apk.
	 */
	public static void chmodPermissionInternalAPK(String apkPath) {
		String saveFileDir = instance.getStoreDataPath();
		// 701 lets other users traverse the folder without listing it, and 604 lets them read the
		// apk file itself.
		String[] chmodCmd = { "chmod", "701", saveFileDir };
		ApkUpdateControl.exec(chmodCmd);
		String[] chmodCmdApk = { "chmod", "604", apkPath };
		ApkUpdateControl.exec(chmodCmdApk);
	}

	public static void beginInstallNewApk(String apkPath) {
		// Internal-storage apks (type 1) need their permissions widened through Install; external
		// ones are opened directly.
		if (instance.downloadPathType == 1) {
			Log.e("", "----------- beginInstallNewApk:" + apkPath);
			Install(instance.hostActivity, apkPath);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
			instance.hostActivity.startActivity(intent);
			ApplicationHelper.exit();
		}
	}

	private Handler uiThreadHandler;

	private void downloadErrorAndQuit() {

		// Posted to the looper thread from init, as the caller may not be on it.
		uiThreadHandler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(instance.hostActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("\u4e0b\u8f7d\u5931\u8d25")
						.setMessage("\u7f51\u7edc\u4e0d\u592a\u7ed9\u529b\uff0c\u8bf7\u91cd\u65b0\u4e0b\u8f7d...").setCancelable(false)
						.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Confirming reports code 0 to AntsEntry, then finishes the
								// activity and kills the process.
								extractorOldApkCallBack(0);
								instance.hostActivity.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						}).show();
			}
		});
	}

	/**
	 * Callable from any thread; handling always happens on the main looper.
	 */
	public static void sendMessage(int what, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		handler.sendMessage(msg);
	}

	public static void extractorOldApkCallBack(int successCode) {
		AntsEntry.extractorOldApkCallBack(successCode);
	}

	// --------------------------- Native Functions ---------------------------
	public static native void updateApkOverCallBack(int successCode);

	/**
	 * True means the target already exists and extraction skips it, so earlier files are never
	 * overwritten.
	 */
	public static boolean nativeCheckFileNeedExtracotrFormOldApk(String filePath) {
		File folder = new File(filePath);
		return folder.exists();
	}

	public static void extractOldAPK() {
		Thread extractThread = new Thread(new Runnable() {
			public void run() {
				// Reset at the start so a retry makes the download wait for this new pass.
				ApkUpdateControl.isExtractOldAPKFinished = false;
				String assetsFolder = getAssetsFolder();

				String apkPath = MainActivityHolder.ACTIVITY.getApplicationInfo().sourceDir;
				try {
					ZipExtractor extractor = new ZipExtractor(apkPath);

					Enumeration<? extends ZipEntry> e = extractor.entries();
					while (e.hasMoreElements()) {
						ZipEntry entry = e.nextElement();
						if (entry.getName().startsWith("assets")) {
							// Example: entry "assets/data/a.pak" is written to getAssetsFolder() +
							// "/data/a.pak".
							String targetFile = assetsFolder + entry.getName().substring("assets".length());
							if (ApkUpdateControl.nativeCheckFileNeedExtracotrFormOldApk(targetFile)) {
								targetFile = null;
							}
							if (targetFile != null) {
								File folder = new File(targetFile).getParentFile();
								// Parent folders are created on demand before each file is
								// written.
								if (!folder.exists())
									folder.mkdirs();
								extractor.extractFile(entry, targetFile);
							}
						}
					}
					extractor.close();
				} catch (IOException e) {
					Log.d("extractOldAPK", "extrack apk fail in extact...exception");
					e.printStackTrace();
				}
				// A plain path is the apk that the game has downloaded itself; a url with a scheme
				// is downloaded by openIntentToDownload, which keeps the saving file and the state.
				if (Uri.parse(instance.apkurl).getScheme() == null) {
					instance.apkLocalSavingFile = instance.apkurl;
					iApkDownloadingResultState = 1;
				}
				isExtractOldAPKFinished = true;
				// A download still running reports its own result when it ends.
				if (iApkDownloadingResultState == 1) {
					Log.d("extractOldAPK", "extrack apk success and downlad success");
					sendMessage(InnerMsgType_ApkUpgradeSucceeded, 0, 0);
					sendMessage(InnerMsgType_apkDownloadNotification, 0, 0);
				} else if (iApkDownloadingResultState == -1) {
					Log.d("extractOldAPK", "extrack apk fail iapkdownloadingResultState error!" + iApkDownloadingResultState);
					sendMessage(InnerMsgType_ApkUpgradeFailed, 0, 0);
				}
			}

		});

		extractThread.start();

	}

	
	public static void SetApkUpdateUrl(String url) {
		// Must be set before extractOldAPK, which parses this url to decide whether a download
		// happens.
		Log.i("cw__", "apk update url:" + url);
		instance.apkurl = url;
	}

	// an apk counts as usable when its size in whole MB matches the expected size
	private boolean checkTheApkIsEnableUse(String path) {
		// Integer division truncates: 25,165,824 bytes gives 24, which matches an apkSize of 24.9
		// because the cast also truncates.
		boolean isDownload = false;
		File f = new File(path);
		if (f.exists()) {
			long apkSizeApp = f.length() / 1024 / 1024;
			if (apkSizeApp == (long) instance.apkSize) {
				isDownload = true;
			}
		}
		return isDownload;
	}

	public static boolean checkIsSDCardHaveFullStorage() {

		int sdcardSize = MetaInfo.getSDCardStorage();
		Log.d("apkUpdateControl", "cw___________MetaInfo.getSDCardStorage():" + sdcardSize);
		// The free storage must exceed apkSize plus 10; e.g. apkSize 24.5 needs a reported value
		// of at least 35.
		if (sdcardSize > (instance.apkSize + 10)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean checkIsIneranlHaveFullStorage() {
		int inernalSize = MetaInfo.getInternalStorage();
		Log.d("apkUpdateControl", "cw___________MetaInfo.getInternalStorage():" + inernalSize);
		// Same margin as the external check, applied to internal storage.
		if (inernalSize > (instance.apkSize + 10)) {
			return true;
		} else {
			return false;
		}
	}

	
	public static String checkIsHaveDownloadApk(String version) {
		String apkLocalPath = "";
		// The file name uses instance.apkVersion, not the version argument; external storage is
		// tried first, then internal, and downloadPathType is set to match the hit.
		apkLocalPath = instance.getSDCardPath() + "/" + MetaInfo.getPackageName() + "_" + instance.apkVersion + ".apk";
		if (instance.checkTheApkIsEnableUse(apkLocalPath)) {
			instance.downloadPathType = 0;
			return apkLocalPath;
		}

		apkLocalPath = instance.getStoreDataPath() + "/" + MetaInfo.getPackageName() + "_" + instance.apkVersion + ".apk";
		if (instance.checkTheApkIsEnableUse(apkLocalPath)) {
			instance.downloadPathType = 1;
			return apkLocalPath;
		}

		return null;
	}

	public static void InstallApk(String version) throws Exception {
		Log.i("cw__", "InstallApk version:" + version);
		// Only records the version used in apk file names; nothing is installed here.
		instance.apkVersion = version;
	}

	public static void SetApkSize(float size) {
		Log.i("cw__", "InstallApk size:" + size);
		instance.apkSize = size;
	}

	private void showDownloadDialogInBackground(final String version) {

		// "Yes" starts asset extraction and the download together; "No" exits the app through the
		// handler.
		uiThreadHandler.post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(instance.hostActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("\u65b0\u7248\u672c\u66f4\u65b0")
						.setMessage("\u53d1\u73b0\u65b0\u7248\u672c" + version + "'\u5927\u5c0f\u4e3a:" + instance.apkSize + "Mb, \u73b0\u5728\u4e0b\u8f7d\u5417\uff1f").setCancelable(false)
						.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								extractOldAPK();
								openIntentToDownload(version);

							}
						}).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								sendMessage(InnerMsgType_RefuseDownloadApk, 0, 0);
							}
						}).show();
			}
		});
	}

	private String errorString(int errorType) {
		String msg = "";
		// Any code other than the two known ones gets the generic message.
		if (errorType == NO_NETWORK_ERROR) {
			msg = "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef";
		} else if (errorType == NO_SPACE_ERROR) {
			msg = "\u7a7a\u95f4\u4e0d\u8db3";
		} else {
			msg = "\u672a\u77e5\u9519\u8bef\uff0c\u8bf7\u68c0\u6d4b\u7f51\u7edc\u72b6\u51b5";
		}
		return msg;

	}

	private void showDownloadReTryDialog(int errorType) {
		// Network errors go to the quit-only dialog; other errors offer a retry that reruns
		// extraction and download.
		if (errorType == NO_NETWORK_ERROR) {
			instance.downloadErrorAndQuit();
		} else {
			final String errorStr = errorString(errorType) + "\u662f\u5426\u91cd\u8bd5";

			uiThreadHandler.post(new Runnable() {
				public void run() {
					new AlertDialog.Builder(instance.hostActivity).setIcon(android.R.drawable.ic_dialog_alert).setTitle("\u4e0b\u8f7d\u5931\u8d25")
							.setMessage(errorStr).setCancelable(false).setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									extractOldAPK();
									openIntentToDownload(instance.apkVersion);
								}
							}).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									sendMessage(InnerMsgType_RefuseDownloadApk, 0, 0);
								}
							}).show();
				}
			});
		}

	}

	
	public static String getSDCardRoot() {
		String path = null;
		// Returns null when external storage is not mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			return path;
		}

		return null;
	}

	private String getSDCardPath() {

		String sdroot = getSDCardRoot();
		if (sdroot == null || sdroot.length() == 0) {
			// Falls back to the app's files dir when there is no external root, then makes sure
			// its tmp subfolder exists.
			sdroot = MetaInfo.getFilesDir();
		}
		String path = sdroot + "/tmp";
		File dstPath = new File(path);
		if (!dstPath.exists())
			dstPath.mkdirs();

		return path;
	}

	private String getStoreDataPath() {
		return hostActivity.getFilesDir().getParent() + "/Caches";
	}

	private void showDialog(Context context, String title, String msg) {
		// Its single button retries the download.
		new AlertDialog.Builder(context)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				openIntentToDownload(instance.apkVersion);
			}
		}).show();
	}

	private void openIntentToDownload(final String version) {

		// The progress views are built once and reused on later retries.
		if (progressDialog == null) {
			progressBar = new ProgressBar(hostActivity, null, android.R.attr.progressBarStyleHorizontal);
			progressDisText = new TextView(hostActivity);
			progressStateText = new TextView(hostActivity);
			LinearLayout progressView = new LinearLayout(hostActivity);
			progressView.setOrientation(LinearLayout.VERTICAL);
			progressView.addView(progressStateText);
			progressView.addView(progressBar);
			progressView.addView(progressDisText);
			progressDialog = new AlertDialog.Builder(hostActivity).setTitle("\u65b0\u7248\u672c\u66f4\u65b0").setView(progressView)
					.setCancelable(false).create();
		}
		progressDialog.show();
		String disSize = "0M/" + instance.apkSize + "M";
		progressDisText.setText(disSize);
		// A complete earlier download is reused without fetching; setting state 1 lets the
		// extraction thread send success when it ends.
		String apkPath = checkIsHaveDownloadApk(version);
		if (apkPath != null) {
			instance.apkLocalSavingFile = apkPath;
			iApkDownloadingResultState = 1;
			if (!isExtractOldAPKFinished) {
				sendMessage(InnerMsgType_WaitingExtracting, 0, 0);
			}
		} else {
			// External storage is preferred when it has room; otherwise internal storage,
			// otherwise the no-space dialog, whose button calls this method again.
			if (checkIsSDCardHaveFullStorage()) {
				instance.downloadPathType = 0;
				apkLocalSavingFile = instance.getSDCardPath() + "/" + MetaInfo.getPackageName() + "_" + instance.apkVersion + ".apk";
			} else {
				if (checkIsIneranlHaveFullStorage()) {
					instance.downloadPathType = 1;
					apkLocalSavingFile = instance.getStoreDataPath() + "/" + MetaInfo.getPackageName() + "_" + instance.apkVersion + ".apk";
				} else {
					instance.errorCode = NO_SPACE_ERROR;
					showDialog(instance.hostActivity, "\u65b0\u7248\u672c\u4e0b\u8f7d\u5931\u8d25", "\u521b\u5efa\u4e34\u65f6\u4e0b\u8f7d\u76ee\u5f55\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u6709\u8db3\u591f\u7a7a\u95f4");
					return;
				}
			}
			Log.d("cw______", "apk saving file path:" + apkLocalSavingFile);
			// Cleared before starting so a -1 from an earlier attempt does not trigger a failure
			// report.
			iApkDownloadingResultState = 0;
			try {
				new DownloadApkTask(instance.hostActivity, apkurl, apkLocalSavingFile).execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Downloads on a background thread; progress and the final result are reported on the main
	 * thread as handler messages and the shared state.
	 */
	static class DownloadApkTask extends AsyncTask<String, Integer, Boolean> {
		private String url;
		private String file;
		private ThisProgressListener listener;
		private int lastProgress = 0;

		public DownloadApkTask(Context context, String url, String file) {
			this.url = url;
			this.file = file;
			Log.d("cw______", "apk download url:" + this.url + " save file dir: " + this.file);

			listener = new ThisProgressListener(this);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean downloadResult = false;
			try {
				// Explicit 0 and 100 bracket the listener's updates so the bar starts empty and
				// ends full.
				sendMessage(InnerMsgType_ApkUpgradeProgressChanged, 0, 0);
				HttpUtil.download(url, file, listener);
				sendMessage(InnerMsgType_ApkUpgradeProgressChanged, 100, 0);
				downloadResult = true;
			} catch (Exception ex) {
				downloadResult = false;
			}
			return downloadResult;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			int newProgress = values[0];
			// Repeated percentages are dropped to avoid flooding the handler.
			if (newProgress != lastProgress) {
				sendMessage(InnerMsgType_ApkUpgradeProgressChanged, newProgress, 0);
				lastProgress = newProgress;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Log.d("cw______", "apk download success");
				iApkDownloadingResultState = 1;
				// Extraction is still running, so its thread will send success once it finishes.
				if (!isExtractOldAPKFinished) {
					sendMessage(InnerMsgType_WaitingExtracting, 0, 0);
				} else {
					sendMessage(InnerMsgType_ApkUpgradeSucceeded, 0, 0);
					sendMessage(InnerMsgType_apkDownloadNotification, 0, 0);
				}
			} else {
				Log.d("cw______", "apk download result:" + result);
				iApkDownloadingResultState = -1;
				// If extraction is still running, its thread reports the failure when it ends.
				if (isExtractOldAPKFinished) {
					sendMessage(InnerMsgType_ApkUpgradeFailed, 0, 0);
				}
			}
		}

		private class ThisProgressListener implements HttpUtil.ProgressListener {
			private DownloadApkTask owner;

			public ThisProgressListener(DownloadApkTask aOwner) {
				owner = aOwner;
			}

			@Override
			public void update(long size, long total) {
				// Adding 0.005 before truncation rounds to the nearest percent: 994 of 1000 gives
				// 99, while 995 of 1000 gives 100.
				double progress = ((double) size) / total + 0.005;
				owner.publishProgress((int) (progress * 100));
			}
		}
	}
}
