/*
 * Launches the game the way a device does and checks what the start leaves behind:
 * Caches/bundleVersion and Caches/static_config.md5 written, screen size and game version
 * readable, and the native calls made during the start. Setting ShadowLog.stream prints the log to
 * stdout for this test only; stopPrinting sets it back to null afterwards so later tests print
 * nothing. The Log.i line adds the values read to that printed output.
 */
package dorvira.yingxiongwangguan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import com.misarel.android.utils.FileUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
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
		AntsEntry activity = TestGame.launch();

		File caches = new File(context.getFilesDir().getParentFile(), "Caches");
		// TestGame.launch has already run the bundle handling, so both files in Caches exist by
		// this point.
		String bundleVersion = FileUtils.readFileToString(new File(caches, "bundleVersion"));
		String staticConfig = FileUtils.readFileToString(new File(caches, "static_config.md5"));
		Log.i("LaunchTest", "Caches/bundleVersion " + bundleVersion + ", Caches/static_config.md5 " + staticConfig
				+ ", screen " + AntsEntry.getScreenWidthSize() + "x" + AntsEntry.getScreenHeightSize()
				+ ", version " + AntsEntry.getGameVersion() + " (" + AntsEntry.getGameVersionCode() + ")"
				+ ", finishing " + activity.isFinishing());
		assertEquals("1.0.0", bundleVersion);
		assertEquals("c2f8e772dc1b846df76e510358b29ad1", staticConfig);
		assertEquals("1.0.0", AntsEntry.getGameVersion());
		assertTrue(AntsEntry.getScreenWidthSize() > 0);
		assertTrue(TestGame.nativeCalls().contains("nativeGetLoginNetworkOnline()"));
		assertTrue(TestGame.nativeCalls().contains("nativeTransferParameters(0, 0, 0, 2)"));
		// A normal start must leave the activity running rather than finishing it.
		assertFalse(activity.isFinishing());
	}
}
