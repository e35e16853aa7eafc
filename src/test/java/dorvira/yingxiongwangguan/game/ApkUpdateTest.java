/*
 * Tests the APK update that AntsEntry's static bridges start, checking what the game sees in the
 * foreground, in the background and from the download and storage checks. launch starts AntsEntry
 * through a controller so the tests can pause and resume it, and it writes a file with the text
 * "new apk" at the update's path in Caches. startUpdate points the update URL at that file and
 * then begins copying the running APK's assets. SetApkSize and InstallApk set values that
 * checkIsHaveDownloadApk and the storage checks read later, so the order of calls in each test
 * matters.
 */
package dorvira.yingxiongwangguan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.misarel.android.ApplicationHelper;
import com.misarel.android.MetaInfo;
import com.misarel.android.utils.FileUtils;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The update that the game hands over through AntsEntry's bridges: the running APK's assets into
 * Caches, then the installer on the new APK, at once or at the next resume.
 */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {
	private Application app;
	private ActivityController<AntsEntry> controller;
	private File caches;
	private File apk;

	@Before
	public void launch() throws Exception {
		app = RuntimeEnvironment.getApplication();
		controller = TestGame.launchController();
		// Caches sits beside the files folder, directly under the app's data folder.
		caches = new File(app.getFilesDir().getParentFile(), "Caches");
		apk = new File(caches, "dorvira.yingxiongwangguan.game_1.1.0.apk");
		FileUtils.writeStringToFile(apk, "new apk");
	}

	/**
	 * The bridges are called in this order: URL, size, version, and only then the start of
	 * extraction, which uses the values set before it.
	 */
	private void startUpdate() throws Exception {
		AntsEntry.SetApkUpdateUrl(apk.getAbsolutePath());
		AntsEntry.SetApkSize(0);
		AntsEntry.InstallApk("1.1.0");
		AntsEntry.BeginToExtractorOldApk();
	}

	private void assertInstallerOpened() {
		// getNextStartedActivity consumes the intent, so each assertion in this helper checks a
		// single start.
		Intent install = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Opening the installer is followed by an exit of the process, which shows in
		// ApplicationHelper's "exit ..., pid" log line.
		assertTrue(ShadowLog.getLogsForTag(ApplicationHelper.class.getName()).stream()
				.anyMatch(l -> l.msg.startsWith("exit ..., pid")));
	}

	@Test
	public void inFrontTheAssetsAreCopiedAndTheInstallerOpens() throws Exception {
		File kept = new File(caches, "apkRes.ver");
		// A file already in Caches that has an asset's name is left as it is during the copy.
		FileUtils.writeStringToFile(kept, "kept");
		startUpdate();
		// The copy runs away from the calling thread; the installer intent appears only when the
		// copy has finished, so waiting for it also waits for the copy.
		TestGame.await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		assertEquals("kept", FileUtils.readFileToString(kept));
		assertTrue(new File(caches, "StartupConfig.plist").isFile());
		// openning.mp4 in Caches has the same length as the asset, so the copy is complete.
		assertEquals(new File(caches, "openning.mp4").length(), app.getAssets().openFd("openning.mp4").getLength());
		assertInstallerOpened();
	}

	@Test
	public void inTheBackgroundANotificationWaitsForTheNextResume() throws Exception {
		// A paused activity makes the update post a notification instead of starting the installer
		// at once.
		controller.pause();
		startUpdate();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestGame.await(() -> shadowOf(notifications).size() == 1);
		assertNull(shadowOf(controller.get()).peekNextStartedActivity());
		Notification ready = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue(ready.icon != 0);
		// The notification's content intent reopens AntsEntry, and the next resume is what opens
		// the installer.
		assertEquals(AntsEntry.class.getName(), shadowOf(ready.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.resume();
		TestGame.idle();
		assertInstallerOpened();
	}

	@Test
	public void downloadedApkAndFreeSpaceAreCheckedAgainstTheApkSize() throws Exception {
		// External storage has to be mounted, or the card path is never looked at.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AntsEntry.InstallApk("1.1.0");
		AntsEntry.SetApkSize(1);
		File sdApk = new File(Environment.getExternalStorageDirectory(), "tmp/dorvira.yingxiongwangguan.game_1.1.0.apk");
		sdApk.getParentFile().mkdirs();
		new RandomAccessFile(sdApk, "rw").setLength(1024 * 1024);
		// The size is counted in units of 1024*1024 bytes: a size of 1 accepts the 1048576-byte
		// file on the card.
		assertEquals(sdApk.getAbsolutePath(), ApkUpdateControl.checkIsHaveDownloadApk("1.1.0"));
		// a partial download on the card, the whole one in Caches
		new RandomAccessFile(sdApk, "rw").setLength(1000);
		new RandomAccessFile(apk, "rw").setLength(1024 * 1024 + 1000);
		// The card file now holds only 1000 bytes, too short for a size of 1, so the 1049576-byte
		// file in Caches is picked instead.
		assertEquals(apk.getAbsolutePath(), ApkUpdateControl.checkIsHaveDownloadApk("1.1.0"));
		AntsEntry.SetApkSize(2);
		// With a size of 2 (2097152 bytes) neither file is long enough, so null is returned.
		assertNull(ApkUpdateControl.checkIsHaveDownloadApk("1.1.0"));

		assertTrue(MetaInfo.getSDCardStorage() > 12);
		assertTrue(ApkUpdateControl.checkIsSDCardHaveFullStorage());
		assertTrue(ApkUpdateControl.checkIsIneranlHaveFullStorage());
		AntsEntry.SetApkSize(MetaInfo.getInternalStorage());
		// A size equal to all the free internal storage fails the check.
		assertFalse(ApkUpdateControl.checkIsIneranlHaveFullStorage());
		AntsEntry.SetApkSize(MetaInfo.getSDCardStorage());
		assertFalse(ApkUpdateControl.checkIsSDCardHaveFullStorage());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AntsEntry.SetApkSize(0);
		// Once the card is removed, even a size of 0 fails the card check.
		assertFalse(ApkUpdateControl.checkIsSDCardHaveFullStorage());
	}
}
