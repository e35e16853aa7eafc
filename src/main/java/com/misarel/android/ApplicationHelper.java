/*
 * Prepares the app's private data directory at startup and controls the process lifecycle.
 * handleBundleVersion compares the bundleVersion asset with its copy under Caches; when the copy
 * is missing, unreadable or different, it copies the matching asset entries out of the APK and
 * records the static config hash and the version. handleApkUUid works the same way for the native
 * library under external_lib, keyed by an apk_uuid file, and writes so_uuid, which
 * getLibraryVersion and loadLibrary read later to find the library. The crash handler, restart and
 * exit helpers all act through MainActivityHolder.ACTIVITY on its UI thread, so they need that
 * field set first.
 */
package com.misarel.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import com.misarel.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;

public class ApplicationHelper {
	public static final String LUA_FLAG_FILENAME = "luaflag.md5";
	public static final String STATIC_CONFIG_FLAG_FILENAME = "static_config.md5";
	public static final String BUNDLE_VERSION_FILENAME = "bundleVersion";
	public static final String RES_CACHE_FOLDER = "Caches";
	public static final String APP_ASSETS_FOLDER = "Assets";
	
	public static final String SO_UUID = "so_uuid";
	public static final String SO_NAME = "libgame";

	public static void handleBundleVersion(Context context) {
		// The parent of the files directory is the app's data root, so Caches sits beside files
		// rather than inside it.
		String prefix = context.getFilesDir().getParentFile().getAbsolutePath() + File.separator;
		String resCachePath = prefix + RES_CACHE_FOLDER;

		boolean extract = false;
		ZipExtractor apkExtractor = null;

		AssetManager manager = context.getAssets();
		try {
			// Trimming keeps a trailing newline in either copy from forcing extraction; a missing
			// asset throws IOException, which lands in the outer catch and extracts nothing.
			String bundleVersion = extractAssetsToString(manager, BUNDLE_VERSION_FILENAME).trim();
			File externalBundleVersion = new File(resCachePath, BUNDLE_VERSION_FILENAME);
			if (externalBundleVersion.exists()) {
				try {
					String externalVersionString = FileUtils.readFileToString(externalBundleVersion).trim();
					if (bundleVersion.equals(externalVersionString) == false) {
						extract = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "Unable to open bundle_version file", e);
					extract = true;
				}
				if (extract) {
					Log.i(TAG, "Bundle exists, need upgrading");
				}
			} else {
				Log.i(TAG, "First deploy, extracting bundle");
				extract = true;
			}

			// The do/while(false) lets each break skip the remaining writes and fall through to
			// the finally block that closes the extractor.
			do {
				if (extract == false) {
					break;
				}
				String apkPath = context.getApplicationInfo().sourceDir;
				Log.i(TAG, "apkPath is " + apkPath);
				apkExtractor = new ZipExtractor(apkPath);
				Enumeration<? extends ZipEntry> iter = apkExtractor.entries();
				String staticLinkFileName = null;
				String entryPrefix = "assets/";
				// split turns "static_config.md5" into "static_config", so the pattern accepts
				// entries such as "assets/static_config.<hash>.xml" and "assets/bundleVersion" and
				// rejects every other entry.
				Pattern bundlePattern = Pattern.compile(entryPrefix + "(" + STATIC_CONFIG_FLAG_FILENAME.split("\\.")[0] + "|" + BUNDLE_VERSION_FILENAME + ").*");
				String staticConfigRelativePathPrefix = entryPrefix + "static_config.";
				while (iter.hasMoreElements()) {
					ZipEntry next = iter.nextElement();
					if (bundlePattern.matcher(next.getName()).matches()) {
						// Stripping "assets/" maps "assets/bundleVersion" to Caches/bundleVersion,
						// keeping any subfolders below assets.
						File target = new File(resCachePath + File.separator +
								next.getName().substring(entryPrefix.length()));
						String filename = target.getName();
						// Only a file name exactly 50 characters long ending in ".xml" counts; if
						// several entries qualify, the last one seen wins.
						if (next.getName().startsWith(staticConfigRelativePathPrefix)
								&& (filename.endsWith(".xml")
										&& filename.length() == 50)) {
							staticLinkFileName = target.getAbsolutePath();
						}
						// Parent folders are created first because extractFile writes straight to
						// the target path.
						FileUtils.ensureFolder(target.getParentFile());
						apkExtractor.extractFile(next, target.getAbsolutePath());
					}
				}
				// Without a static config file the break skips both flag writes below.
				if (staticLinkFileName == null) {
					Log.e(TAG, "can not find static config file!");
					break;
				}
				// static_config.md5 receives only the hash part of the extracted file's name,
				// taken from its last 36 characters.
				File staticLinkFile = new File(resCachePath, STATIC_CONFIG_FLAG_FILENAME);
				// the 32-character md5 right before the ".xml" suffix
				String staticNum = staticLinkFileName.substring(staticLinkFileName.length() - 36, staticLinkFileName.length() - ".xml".length());
				FileUtils.writeStringToFile(staticLinkFile, staticNum);
				// The trimmed version is stored, so the next launch's comparison against the
				// trimmed asset matches.
				FileUtils.writeStringToFile(externalBundleVersion, bundleVersion);
			} while (false);
		} catch (IOException e) {
			Log.e(TAG, "Unable to extract assets from apk", e);
		} finally {
			// The extractor is closed on every path, including the breaks and the IOException
			// branch.
			if (apkExtractor != null) {
				try {
					apkExtractor.close();
				} catch (IOException e) {
					Log.e(TAG, "close zip extractor error", e);
				}
			}
		}
	}

	public static void handleApkUUid(Context context) {
		File apkUUIDFile = new File(context.getFilesDir(), "apk_uuid");
		ZipExtractor apkExtractor = null;
		try {
			String apkPath = context.getApplicationInfo().sourceDir;
			apkExtractor = new ZipExtractor(apkPath);
			String apkUUIDEntry = "assets/apk_uuid";
			String apkUUID = null;
			// Each uuid stays null when its entry is absent from the APK.
			if (apkExtractor.exists(apkUUIDEntry)) {
				apkUUID = apkExtractor.extractFileToString(apkUUIDEntry);
			}
			Log.i(TAG, "apk uuid:" + apkUUID);

			String soPath = context.getFilesDir().getParentFile() + "/external_lib";
			File soUUIDFile = new File(soPath, SO_UUID);
			String soUUIDEntry = "assets/so_uuid";
			String soUUID = null;
			if (apkExtractor.exists(soUUIDEntry)) {
				soUUID = apkExtractor.extractFileToString(soUUIDEntry);
			}

			boolean needExtract = true;
			// Extraction is skipped only when a stored apk_uuid exists and equals the APK's; an
			// APK without apk_uuid extracts on every call.
			if (apkUUIDFile.exists() && apkUUID != null) {
				String existUUID = FileUtils.readFileToString(apkUUIDFile);
				Log.i(TAG, "exist UUID:" + existUUID);
				if (existUUID.equals(apkUUID)) {
					needExtract = false;
					Log.i(TAG, "not need extracting so file");
				}
			}
			if (needExtract) {
				Log.i(TAG, "extracting so file");
				File soDir = new File(context.getFilesDir().getParentFile(), "external_lib");
				// The library name carries the so_uuid, e.g. so_uuid "abc" gives libgameabc.so,
				// which loadLibrary rebuilds from the same file; without so_uuid it is libgame.so.
				String soLibName = SO_NAME + (soUUID != null ? soUUID : "") + ".so";
				String soLibPath = new File(soDir, soLibName).getAbsolutePath();
				if (soDir.exists() == false) {
					// A failed mkdir throws, so nothing is extracted and no uuid file is updated.
					if (soDir.mkdir() == false) {
						throw new IOException("Error when make folder '" + soDir.getPath() + "'");
					}
				}
				apkExtractor.extractFile("lib/armeabi/" + soLibName, soLibPath);
				
				String targetConfigFile = "StartupConfig.plist"; 				
				Log.i(TAG, "extracting " + targetConfigFile);
				apkExtractor.extractFile("assets/" + targetConfigFile, new File(context.getFilesDir(), targetConfigFile).getAbsolutePath());


				// The uuid files are written only after both extractions succeed, so a failure
				// leaves the old apk_uuid and the next launch tries again.
				if (apkUUID != null) {
					FileUtils.writeStringToFile(apkUUIDFile, apkUUID);
				}
				if (soUUID != null) {
					FileUtils.writeStringToFile(soUUIDFile, soUUID);
				}
			}
			// This makes sure so_uuid exists even when extraction was skipped, so
			// getLibraryVersion and loadLibrary can find the library name.
			if (soUUIDFile.exists() == false && soUUID != null) {
				FileUtils.writeStringToFile(soUUIDFile, soUUID);
			}
		} catch (Exception e) {
			Log.e(TAG, "Unable to extract files from apk", e);
		} finally {
			if (apkExtractor != null) {
				try {
					apkExtractor.close();
				} catch (IOException e) {
					Log.e(TAG, "close zip extractor error", e);
				}
			}
		}
	}

	/**
	 * Unpacks a zip into a folder named after the zip without ".zip", e.g. "/x/src.abc.zip" goes
	 * to cachePath/src.abc.
	 */
	static void extractLuaZip(String filePath, String cachePath) throws IOException {
		File luaZipFile = new File(filePath);
		String luaDestPath = cachePath + File.separator + luaZipFile.getName().substring(0, luaZipFile.getName().length() - ".zip".length());
		File luaDestDir = new File(luaDestPath);
		if (luaDestDir.exists() == false) {
			luaDestDir.mkdirs();
		}
		ZipExtractor extractor = new ZipExtractor(luaZipFile);
		// The canonical folder path is computed once and every entry is checked against it before
		// writing; an entry resolving outside it (through "..") aborts with IOException, and
		// entries already written stay on disk.
		String luaDestCanonical = luaDestDir.getCanonicalPath();
		try {
			for (Enumeration<? extends ZipEntry> iter = extractor.entries(); iter.hasMoreElements();) {
				ZipEntry entry = iter.nextElement();
				File outFile = new File(luaDestPath + File.separator + entry.getName());
				if (!isInsideFolder(luaDestCanonical, outFile)) {
					throw new IOException("Zip entry '" + entry.getName() + "' is outside of '" + luaDestPath + "'");
				}
				FileUtils.ensureFolder(outFile.getParentFile());
				extractor.extractFile(entry, outFile.getAbsolutePath());
			}
		} finally {
			extractor.close();
		}
	}
	
	/**
	 * The separator is appended before the prefix test so "/a/lua2" is not taken as inside
	 * "/a/lua"; the folder itself also counts as inside.
	 */
	private static boolean isInsideFolder(String folderCanonicalPath, File file) throws IOException {
		String filePath = file.getCanonicalPath();
		return filePath.equals(folderCanonicalPath)
				|| filePath.startsWith(folderCanonicalPath.endsWith(File.separator)
						? folderCanonicalPath : folderCanonicalPath + File.separator);
	}

	/**
	 * Reads the whole asset into a string with IOUtils' default charset and closes the stream even
	 * when reading fails.
	 */
	static String extractAssetsToString(AssetManager manager, String path) throws IOException {
		InputStream in = manager.open(path);
		try {
			return IOUtils.toString(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/**
	 * Any failure during setup or start is only logged, so the caller never sees an exception.
	 */
	public static void startCiService(Context context, String baseUrl) {
		CIServiceHelper service;
		try {
			service = CIServiceHelper.init(context, baseUrl);
			service.startService();
		} catch (Exception e) {
			Log.e(TAG, "Unable to initialize ci service", e);
		}
	}

	static final String TAG = ApplicationHelper.class.getName();

	/**
	 * Replaces the process-wide default handler; the previous handler is not called.
	 */
	public static void initJavaCrashHandler(final Context context) {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				File folder = new File(MetaInfo.getCrashLogDir());
				folder.mkdirs();
				final StringWriter stackTrace = new StringWriter();
				// The thread name goes first, then the full stack trace through the PrintWriter
				// wrapping the same buffer.
				stackTrace.write(thread.getName() + " crashed\n");
				final PrintWriter printWriter = new PrintWriter(stackTrace);
				ex.printStackTrace(printWriter);
				String errorlog = stackTrace.toString();
				Log.e(ApplicationHelper.TAG, errorlog);
				// The file name uses whole seconds, so two crashes within the same second write to
				// the same file.
				long currentTime = System.currentTimeMillis() / 1000;
				File errorlogFile = new File(folder, "ANDROID_JAVA_" + currentTime + ".crash");
				try {
					FileUtils.writeStringToFile(errorlogFile, errorlog);
				} catch (IOException e) {
					Log.e(TAG, "write crash file error", e);
				}
				// exit() posts the kill to the UI thread after the log is written.
				ApplicationHelper.exit();
			}
		});
	}
	
	/**
	 * Returns the so_uuid written by handleApkUUid, or an empty string when the file is absent or
	 * cannot be read.
	 */
	public static String getLibraryVersion( Context context)
	{
		String soPath = context.getFilesDir().getParentFile() + "/external_lib";
		File soUUIDFile = new File(soPath, SO_UUID);
		if( soUUIDFile.exists() ){
			try {
				return FileUtils.readFileToString(soUUIDFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}


	//Load so library, if external is false, will load library inside apk 
	public static void loadLibrary(final Context context, boolean external) {

		// The path is built the same way as in handleApkUUid so it finds the library it extracted.
		if (external) {
			File soDir = new File(context.getFilesDir().getParentFile(), "external_lib");
			String soPath = context.getFilesDir().getParentFile() + "/external_lib";
			File soUUIDFile = new File(soPath, SO_UUID);

			if( soUUIDFile.exists() ){
				String soVersion;
				try {
					soVersion = FileUtils.readFileToString(soUUIDFile);					
					String soLibPath = new File(soDir, SO_NAME + soVersion + ".so").getAbsolutePath();
					System.load(soLibPath);
				} catch (IOException e) {
					// A read failure is only printed, and no library is loaded.
					e.printStackTrace();
				}
			}else{
				// Without so_uuid, handleApkUUid extracted the library as libgame.so.
				String soLibPath = new File(soDir, SO_NAME + ".so").getAbsolutePath();
				System.load(soLibPath);
			}
			
		} else {
			// Loads libgame.so from the APK's own native library directory.
			System.loadLibrary("game");
		}
	}
	
	public static void restart() {
		Log.i(TAG, "cw__________________restart ...");

		final Activity activity = MainActivityHolder.ACTIVITY;
		
		// Starting the activity and exiting both happen on the UI thread; exit posts a further
		// runnable, so the kill runs after startActivity returns.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "packageName ..." + activity.getPackageName());
				PackageManager pm = activity.getPackageManager();
				Intent it = pm.getLaunchIntentForPackage(activity.getPackageName());
				// FLAG_ACTIVITY_CLEAR_TOP lets the launch activity come back on top of any
				// existing task entries.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				activity.startActivity(it);
				
				exit();
			}
		});
	}
	
	public static void exit() {
		final Activity activity = MainActivityHolder.ACTIVITY;
		
		// Needs MainActivityHolder.ACTIVITY set; the kill waits for the UI thread's queue to reach
		// it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				int pid = android.os.Process.myPid();
				Log.i(TAG, "exit ..., pid: " + pid);

				android.os.Process.killProcess(pid);
			}
		});
	}
	
	public static void ExitMyApp() {
		
		Log.i(TAG, "ExitMyApp ........................");
		try {
			// Any failure while finishing the activity is logged, and the finally block still ends
			// the process.
			MainActivityHolder.ACTIVITY.finish();
		} catch (Exception e) {
			Log.i(TAG, "ExitMyApp Error ................");
		} finally {
			int pid = android.os.Process.myPid();
			Log.i(TAG, "exit ..., pid: " + pid);

			android.os.Process.killProcess(pid);
			
			// System.exit is called after killProcess as a second way to end the process.
			System.exit(0);
			
		}
	}
	
}
