/*
 * Robolectric tests that launch the game activity through TestGame and start a StubServer on a
 * free local port. The tests both fill and read that server's folder under the cache directory.
 * start clears CIServiceHelper's private static instance by reflection. stop halts the service,
 * interrupts and joins the thread named CIService, and then stops the server, so each test begins
 * without a running service. The tests wait with TestGame.await until files, log lines or dialogs
 * appear, rather than sleeping for fixed times.
 */
package com.misarel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.misarel.android.utils.FileUtils;
import com.seldenix.impl.Config;

import dorvira.yingxiongwangguan.game.AntsEntry;
import dorvira.yingxiongwangguan.game.TestGame;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * The CI service as BaseActivity starts it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CIServiceTest {
	private Application app;
	private AntsEntry entry;
	private File served;
	private StubServer server;
	private String baseUrl;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		entry = TestGame.launch();
		served = new File(app.getCacheDir(), "server");
		// Port 0 lets the system pick a free port, which getPort then reports. The server gets the
		// same app key that the client code uses.
		server = new StubServer(new InetSocketAddress("127.0.0.1", 0), served, Config.HD_APPKEY);
		baseUrl = "http://127.0.0.1:" + server.getPort();
		// the service is one per process; each test is a new process here
		Field instance = CIServiceHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Field.set with a null target writes the static field, so getInstance returns null until
		// a test starts the service.
		instance.set(null, null);
	}

	@After
	public void stop() throws Exception {
		// This guard is needed because a test may never create the service.
		if (CIServiceHelper.getInstance() != null) {
			CIServiceHelper.getInstance().stopService();
		}
		Thread service = serviceThread();
		if (service != null) {
			// stopService alone may leave the thread sleeping; interrupting it wakes the thread,
			// and join waits for it to end.
			service.interrupt();
			service.join();
		}
		server.stop();
	}

	/**
	 * Returns the first live thread named CIService, or null when none is running.
	 */
	private static Thread serviceThread() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("CIService")) {
				return thread;
			}
		}
		return null;
	}

	private File served(String name) {
		return new File(served, name);
	}

	@Test
	public void serviceSendsLoginAndUploadsCrashFilesUntilStopped() throws Exception {
		File trace = new File(app.getFilesDir(), "a.stacktrace");
		FileUtils.writeStringToFile(trace, "java trace");
		String md5 = FileUtils.getFileMd5(trace);
		File crash = new File(MetaInfo.getCrashLogDir(), "ANDROID_JAVA_1.crash");
		FileUtils.writeStringToFile(crash, "crash dump");
		// The crash file's name on the server uses its modification time in seconds; for example,
		// 1234567 ms gives android.crash.1234.log.
		long modified = crash.lastModified() / 1000;

		ApplicationHelper.startCiService(entry, baseUrl);
		// Both files being deleted is the sign that their uploads finished.
		TestGame.await(() -> trace.exists() == false && crash.exists() == false);
		assertEquals("java trace", FileUtils.readFileToString(served("java.crash." + md5 + ".log")));
		assertEquals("crash dump", FileUtils.readFileToString(served("android.crash." + modified + ".log")));
		String login = FileUtils.readFileToString(served("logins.log"));
		// The session must be 36 characters of uppercase hex and dashes, the shape of a UUID. The
		// MAC may be any text, and the line ends with a newline.
		assertTrue(login, login.matches("session=[0-9A-F-]{36}&mac=.*&project=dorvira.yingxiongwangguan.game&version=1.0.0\n"));

		CIServiceHelper.getInstance().stopService();
		Thread service = serviceThread();
		// Gives the thread one full SLEEP_INTERVAL plus five seconds to notice the stop and end.
		service.join(CIServiceHelper.SLEEP_INTERVAL + 5000);
		assertFalse(service.isAlive());
	}

	@Test
	public void filesStayWhileTheServerIsDown() throws Exception {
		// Stopping the server before the service starts makes every upload fail.
		server.stop();
		File trace = new File(app.getFilesDir(), "b.stacktrace");
		FileUtils.writeStringToFile(trace, "java trace");
		File crash = new File(MetaInfo.getCrashLogDir(), "ANDROID_JAVA_2.crash");
		FileUtils.writeStringToFile(crash, "crash dump");

		ApplicationHelper.startCiService(entry, baseUrl);
		// the logcat upload ends each round
		TestGame.await(() -> ShadowLog.getLogsForTag(CIServiceHelper.TAG).stream()
				.anyMatch(l -> l.msg.startsWith("Unable to submit logcat output")));
		// A failed upload keeps the files and neither ends the loop nor marks the service stopped.
		assertTrue(trace.exists());
		assertTrue(crash.exists());
		assertTrue(serviceThread().isAlive());
		assertFalse(CIServiceHelper.getInstance().isServiceStop());
	}

	@Test
	public void newVersionIsOfferedAndItsApkInstalled() throws Exception {
		byte[] apk = "new apk".getBytes();
		// The server offers version 1.1.0 and serves its APK under the name package_version.apk.
		FileUtils.writeStringToFile(served("dorvira.yingxiongwangguan.game.version"), "1.1.0\n");
		org.apache.commons.io.FileUtils.writeByteArrayToFile(served("dorvira.yingxiongwangguan.game_1.1.0.apk"), apk);

		ApplicationHelper.startCiService(entry, baseUrl);
		TestGame.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1.0"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestGame.await(() -> shadowOf(entry).peekNextStartedActivity() != null);
		Intent install = shadowOf(entry).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at the downloaded copy, byte for byte.
		assertArrayEquals(apk, FileUtils.readFileToBytes(new File(install.getData().getPath())));
	}

	@Test
	public void versionRuleOffersEachNewVersionOnceAndReportsAFailedDownload() throws Exception {
		// init without startCiService runs no thread, so each version check below runs only when
		// the test invokes it.
		CIServiceHelper helper = CIServiceHelper.init(entry, baseUrl);
		Method process = CIServiceHelper.class.getDeclaredMethod("processApkVersionUpdate");
		process.setAccessible(true);
		File version = served("dorvira.yingxiongwangguan.game.version");

		// A version equal to the installed 1.0.0 must not bring up an offer.
		FileUtils.writeStringToFile(version, "1.0.0");
		process.invoke(helper);
		TestGame.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		FileUtils.writeStringToFile(version, "1.2.0");
		process.invoke(helper);
		TestGame.idle();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// Clearing the latest dialog lets the next null check see only dialogs opened after this
		// point.
		ShadowAlertDialog.reset();
		process.invoke(helper);
		TestGame.idle();
		// A second check of the same 1.2.0 offers nothing, so each new version is offered only
		// once.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// no APK of 1.2.0 on the server
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestGame.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("New version download failure", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
