package dorvira.yingxiongwangguan.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import libgame.ShadowAntsEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * What the tests share: the start as the launcher makes it, the calls that reached the native
 * stand-in, and waiting for the app's worker threads.
 */
public class TestGame {

	public static AntsEntry launch() {
		return launchController().get();
	}

	public static ActivityController<AntsEntry> launchController() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<AntsEntry> controller = Robolectric.buildActivity(AntsEntry.class, launch).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The calls that reached the native stand-in, in order, e.g. "nativeJumpGame()".
	 */
	public static List<String> nativeCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowAntsEntry.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	/**
	 * Runs the main looper until the condition holds, for at most 20 seconds.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (condition.call() == false) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Writes a zip of name/content pairs.
	 */
	public static File zip(File file, Object... entries) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		for (int i = 0; i < entries.length; i += 2) {
			out.putNextEntry(new ZipEntry((String) entries[i]));
			Object content = entries[i + 1];
			out.write(content instanceof byte[] ? (byte[]) content : content.toString().getBytes("UTF-8"));
		}
		out.close();
		return file;
	}
}
