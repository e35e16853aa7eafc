package dorvira.yingxiongwangguan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.misarel.android.utils.FileUtils;

import java.io.File;

import libgame.ShadowAntsEntry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start as a device makes it: the launcher intent of the package, then create, start and
 * resume, with the app's log and the native stand-in's calls printed to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@After
	public void stopPrinting() {
		ShadowLog.stream = null;
	}

	@Test
	public void launcherActivityStartsTheGame() throws Exception {
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		Log.i("LaunchTest", "screen " + AntsEntry.getScreenWidthSize() + "x" + AntsEntry.getScreenHeightSize()
				+ ", version " + AntsEntry.getGameVersion() + " (" + AntsEntry.getGameVersionCode() + ")");
		File caches = new File(context.getFilesDir().getParentFile(), "Caches");
		assertEquals("1.0.0", FileUtils.readFileToString(new File(caches, "bundleVersion")));
		assertEquals("c2f8e772dc1b846df76e510358b29ad1", FileUtils.readFileToString(new File(caches, "static_config.md5")));
		assertEquals("1.0.0", AntsEntry.getGameVersion());
		assertTrue(AntsEntry.getScreenWidthSize() > 0);
		assertTrue(logged("nativeGetLoginNetworkOnline()"));
		assertTrue(logged("nativeTransferParameters(0, 0, 0, 2)"));
		assertFalse(activity.isFinishing());
	}

	static boolean logged(String call) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowAntsEntry.TAG)) {
			if (item.msg.equals(call)) {
				return true;
			}
		}
		return false;
	}
}
