/*
 * Tests the jobs that AntsEntry's static bridges and ApplicationHelper start, checking the files,
 * assets, intents and recorded native calls they leave behind. launch starts the game through
 * TestGame and finds the app's data folder and its Caches folder. installApk makes the app look
 * like another build by pointing the application's sourceDir at a zip. Several handlers keep a
 * marker file (bundleVersion, apk_uuid, apk_extractZip) and skip their work while the marker still
 * matches; the tests show this by deleting a result and calling again. Bridges that post work
 * elsewhere are followed by TestGame.idle or await before anything is checked.
 */
package dorvira.yingxiongwangguan.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.VideoView;

import com.misarel.android.ApplicationHelper;
import com.misarel.android.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The jobs that the game starts through AntsEntry's bridges and ApplicationHelper, on the assets,
 * files and intents they end at.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private Application app;
	private AntsEntry entry;
	private File data;
	private File caches;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		entry = TestGame.launch();
		data = app.getFilesDir().getParentFile();
		caches = new File(data, "Caches");
	}

	private String asset(String name) throws Exception {
		// Reads an asset of the running build as UTF-8 text, and closes the stream even when the
		// read throws.
		InputStream in = app.getAssets().open(name);
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	/** Installs another build: sourceDir points at a zip of the given entries. */
	private void installApk(Object... entries) throws Exception {
		// Handlers that open the APK through sourceDir now read the zip; the new sourceDir stays
		// in place until the end of the test.
		app.getApplicationInfo().sourceDir = TestGame.zip(new File(data, "other.apk"), entries).getAbsolutePath();
	}

	@Test
	public void bundleIsExtractedOnlyWhenItsVersionChanges() throws Exception {
		File staticFlag = new File(caches, "static_config.md5");
		File version = new File(caches, "bundleVersion");
		FileUtils.writeStringToFile(staticFlag, "kept");
		// the same version, with a trailing newline in the copy: nothing is extracted
		FileUtils.writeStringToFile(version, "1.0.0\n");
		// handleBundleVersion compares Caches/bundleVersion with the build's "1.0.0" and ignores
		// the trailing newline, so the flag file keeps "kept".
		ApplicationHelper.handleBundleVersion(app);
		assertEquals("kept", FileUtils.readFileToString(staticFlag));

		FileUtils.writeStringToFile(version, "0.9.0");
		ApplicationHelper.handleBundleVersion(app);
		// A different version starts the extraction, which rewrites both bundleVersion and
		// static_config.md5.
		assertEquals("1.0.0", FileUtils.readFileToString(version));
		assertEquals("c2f8e772dc1b846df76e510358b29ad1", FileUtils.readFileToString(staticFlag));
	}

	@Test
	public void bundleWithoutAFiftyCharacterStaticConfigWritesNoFlag() throws Exception {
		File staticFlag = new File(caches, "static_config.md5");
		File version = new File(caches, "bundleVersion");
		staticFlag.delete();
		version.delete();
		// "static_config." (14 characters) plus the 31-character hex part plus ".xml" (4) comes to
		// 49 characters, one short of fifty, so this entry does not count as the static config.
		installApk("assets/static_config.c2f8e772dc1b846df76e510358b29ad.xml", "<short_name/>");
		ApplicationHelper.handleBundleVersion(app);
		assertFalse(staticFlag.exists());
		// bundleVersion is not written either, so the next start attempts the extraction again.
		assertFalse(version.exists());
	}

	@Test
	public void externalLibraryIsExtractedOncePerApkUuid() throws Exception {
		// Arguments to zip come as name/content pairs. so_uuid "so-7" selects
		// lib/armeabi/libgameso-7.so, which means the library's name is "libgameso-" followed by
		// the so_uuid.
		installApk("assets/apk_uuid", "apk-1", "assets/so_uuid", "so-7", "lib/armeabi/libgameso-7.so", "ELF",
				"assets/StartupConfig.plist", asset("StartupConfig.plist"));
		ApplicationHelper.handleApkUUid(app);
		File library = new File(data, "external_lib/libgameso-7.so");
		assertEquals("ELF", FileUtils.readFileToString(library));
		// apk_uuid is stored under the files folder, while the library goes to external_lib under
		// the data folder.
		assertEquals("apk-1", FileUtils.readFileToString(new File(app.getFilesDir(), "apk_uuid")));
		assertEquals("so-7", AntsEntry.getLibraryVersion());

		library.delete();
		// The stored apk_uuid still matches, so the second call skips the extraction and the
		// deleted library stays gone.
		ApplicationHelper.handleApkUUid(app);
		assertFalse(library.exists());
	}

	@Test
	public void externalLibraryWithoutSoUuidIsExtractedAndLoaded() throws Exception {
		// a shared library of this machine's JDK stands in for the game's own
		byte[] library = FileUtils.readFileToBytes(new File(System.getProperty("java.home"), "lib/libsyslookup.so"));
		// Without so_uuid the library taken is lib/armeabi/libgame.so.
		installApk("assets/apk_uuid", "apk-2", "lib/armeabi/libgame.so", library,
				"assets/StartupConfig.plist", asset("StartupConfig.plist"));
		ApplicationHelper.handleApkUUid(app);
		assertArrayEquals(library, FileUtils.readFileToBytes(new File(data, "external_lib/libgame.so")));
		// The test passes only if loadLibrary returns without throwing while the extracted file is
		// in place.
		ApplicationHelper.loadLibrary(app, true);
	}

	@Test
	public void zipPacksAreUnpackedIntoCachesOnce() throws Exception {
		// "sub/" with empty content is a directory entry, and the two entries starting with ".."
		// try to write outside the unpack folder.
		File pack = TestGame.zip(new File(data, "pack.zip"), "a.txt", "A", "sub/", "", "sub/b.txt", "B", "../x", "X", "../resOld/y", "Y");
		installApk("assets/res/pack.zip", FileUtils.readFileToBytes(pack));
		AntsEntry.FirstGameExtractZipFile();
		// The unpacking runs away from the calling thread and ends by calling
		// nativeFirstGameExtractZipFileOver, so the test waits for that call.
		TestGame.await(() -> TestGame.nativeCalls().contains("nativeFirstGameExtractZipFileOver()"));
		assertEquals("A", FileUtils.readFileToString(new File(caches, "res/a.txt")));
		assertEquals("B", FileUtils.readFileToString(new File(caches, "res/sub/b.txt")));
		// The pack in assets/res is unpacked into Caches/res, and the zip file itself is not
		// copied there.
		assertFalse(new File(caches, "res/pack.zip").exists());
		// entries resolving outside the pack's folder, also into a sibling with its name as prefix
		assertFalse(new File(caches, "x").exists());
		assertFalse(new File(caches, "resOld/y").exists());
		// The apk_extractZip marker under files records a successful unpack.
		assertTrue(new File(app.getFilesDir(), "apk_extractZip").exists());

		new File(caches, "res/a.txt").delete();
		ShadowLog.clear();
		AntsEntry.FirstGameExtractZipFile();
		TestGame.await(() -> TestGame.nativeCalls().contains("nativeFirstGameExtractZipFileOver()"));
		// With the marker present the pack is skipped, so the deleted a.txt is not created again.
		assertFalse(new File(caches, "res/a.txt").exists());
	}

	@Test
	public void aPackThatFailsToUnpackIsTriedAgainNextTime() throws Exception {
		installApk("assets/res/pack.zip", "not a zip");
		AntsEntry.FirstGameExtractZipFile();
		TestGame.await(() -> TestGame.nativeCalls().contains("nativeFirstGameExtractZipFileOver()"));
		// An asset that is not a zip still ends with the Over call, but it writes no marker, so
		// the pack is tried again later.
		assertFalse(new File(app.getFilesDir(), "apk_extractZip").exists());
	}

	@Test
	public void copyFileFromAssetsReplacesTheCopyInCaches() throws Exception {
		File copy = new File(caches, "apkRes.ver");
		FileUtils.writeStringToFile(copy, "older");
		AntsEntry.CopyFileFromAssets("apkRes.ver");
		// Unlike the update's asset copy, CopyFileFromAssets overwrites a copy that already exists
		// in Caches.
		assertEquals(asset("apkRes.ver"), FileUtils.readFileToString(copy));
	}

	@Test
	public void copyResToSdCardReportsEachAssetFileThenTheEnd() {
		AntsEntry.copyResToSdCard();
		TestGame.idle();
		List<String> calls = TestGame.nativeCalls();
		assertTrue(calls.contains("nativeAddResPathTo(StartupConfig.plist)"));
		assertTrue(calls.contains("nativeAddResPathTo(openning.mp4)"));
		// The asset files are reported one by one through nativeAddResPathTo, followed by exactly
		// one nativeAddResPathEnd as the very last call.
		assertEquals("nativeAddResPathEnd()", calls.get(calls.size() - 1));
		assertEquals(1, calls.stream().filter(c -> c.equals("nativeAddResPathEnd()")).count());
	}

	@Test
	public void openingVideoPlaysFromFilesThenTheGameJumps() throws Exception {
		AntsEntry.setStarPlayVideo("openning.mp4");
		TestGame.idle();
		File copy = new File(app.getFilesDir(), "openning.mp4");
		// setStarPlayVideo first copies the video asset under the files folder and then starts
		// AntsVideo for a result.
		assertEquals(asset("openning.mp4"), FileUtils.readFileToString(copy));
		ShadowActivity.IntentForResult started = shadowOf(entry).getNextStartedActivityForResult();
		assertEquals(AntsVideo.class.getName(), started.intent.getComponent().getClassName());

		AntsVideo video = Robolectric.buildActivity(AntsVideo.class, started.intent).setup().get();
		VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		// The VideoView is the first child of the content view, and it plays the copy under files
		// by its path.
		assertEquals(copy.getAbsolutePath(), shadowOf(view).getVideoPath());
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
		// Completing the video finishes AntsVideo, and handing its result back to AntsEntry makes
		// the game call nativeJumpGame.
		shadowOf(entry).receiveResult(started.intent, shadowOf(video).getResultCode(), null);
		TestGame.idle();
		assertTrue(TestGame.nativeCalls().contains("nativeJumpGame()"));
	}

	@Test
	public void editTextLengthLimitsTheGameTextField() {
		EditText field = Cocos2dxGLSurfaceView.getInstance().getCocos2dxEditText();
		AntsEntry.setEditTextLength(6);
		TestGame.idle();
		field.setText("abcdefghijklmnop");
		assertEquals("abcdef", field.getText().toString());
		AntsEntry.setEditTextLength(12);
		TestGame.idle();
		field.setText("abcdefghijklmnop");
		// The second setEditTextLength replaces the first limit instead of adding to it: 12
		// characters are kept, and a single LengthFilter remains.
		assertEquals(12, field.length());
		assertEquals(1, field.getFilters().length);
		assertTrue(field.getFilters()[0] instanceof InputFilter.LengthFilter);
	}

	@Test
	public void uncaughtExceptionWritesACrashFileThenExits() throws Exception {
		Thread crasher = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "crasher");
		crasher.start();
		crasher.join();
		// An uncaught exception on any thread writes one file under errorlogs, named ANDROID_JAVA_
		// followed by digits and ending in .crash.
		File[] crashes = new File(data, "errorlogs").listFiles();
		assertEquals(1, crashes.length);
		assertTrue(crashes[0].getName().matches("ANDROID_JAVA_\\d+\\.crash"));
		String log = FileUtils.readFileToString(crashes[0]);
		// The crash file starts with the thread's name and "crashed", followed by the exception
		// and its message.
		assertTrue(log.startsWith("crasher crashed\njava.lang.IllegalStateException: boom"));
		// The exit runs after the crash file is written and only shows in the log once the posted
		// work has run.
		TestGame.idle();
		assertTrue(exitLogged());
	}

	private static boolean exitLogged() {
		return ShadowLog.getLogsForTag(ApplicationHelper.class.getName()).stream().anyMatch(l -> l.msg.startsWith("exit ..., pid"));
	}

	@Test
	public void deviceFactsForTheGame() throws Exception {
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, AntsEntry.getScreenWidthSize());
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, AntsEntry.getScreenHeightSize());
		assertEquals("1.0.0", AntsEntry.getGameVersion());
		assertEquals(1, AntsEntry.getGameVersionCode());
		assertEquals("1.0.0.0", AntsEntry.getApkResVer());
		assertEquals(1, AntsEntry.getApkVersionCode(app.getApplicationInfo().sourceDir));
		// A file that is not an APK gives version code 0.
		assertEquals(0, AntsEntry.getApkVersionCode(new File(caches, "bundleVersion").getPath()));
		// stringFilter removes the characters / : * ?, so "a/b:c*d?e" becomes "abcde".
		assertEquals("abcde", AntsEntry.stringFilter("a/b:c*d?e"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The network type is 1 for Wi-Fi, 2 for mobile and 0 when there is no active network.
		assertEquals(1, AntsEntry.checkNetworkType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, AntsEntry.checkNetworkType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, AntsEntry.checkNetworkType());

		AntsEntry.setSDKParameters(1, 2, 3, 4);
		// setSDKParameters stores four values, which come back in order from the four getters.
		assertArrayEquals(new int[] { 1, 2, 3, 4 }, new int[] { AntsEntry.getShowCenteBtn(), AntsEntry.getUpdateApk(),
				AntsEntry.getSdkClose(), AntsEntry.getPlatformType() });
	}

	@Test
	public void installerRestartAndExit() {
		File apk = new File(data, "new.apk");
		AntsEntry.sendInstallNewApk(apk.getAbsolutePath());
		TestGame.idle();
		// The installer is started from the application context, so its intent is read from the
		// application's shadow rather than the activity's.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		AntsEntry.restartGame();
		TestGame.idle();
		Intent relaunch = shadowOf(entry).getNextStartedActivity();
		assertEquals(AntsEntry.class.getName(), relaunch.getComponent().getClassName());
		// restartGame relaunches AntsEntry with the launcher category and then exits the process.
		assertTrue(relaunch.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(exitLogged());

		ShadowLog.clear();
		AntsEntry.ExitGame();
		assertTrue(TestGame.nativeCalls().contains("nativeCompleteExit()"));
		// ExitGame calls nativeCompleteExit and finishes the activity before any idle, while the
		// process exit only shows after the posted work has run.
		assertTrue(entry.isFinishing());
		TestGame.idle();
		assertTrue(exitLogged());
	}
}
