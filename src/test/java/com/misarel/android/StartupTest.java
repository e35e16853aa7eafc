/*
 * Tests the plist reading the start depends on: PlistDictionary's typed getters on a plist packed
 * into a temporary APK, and what StartupConfig.init keeps when the plist is absent or ends early.
 * withAssets zips the given entries into a temporary file, opens it with a new AssetManager and
 * wraps the application so that only getAssets answers from that file. StartupConfig's values last
 * from one init call to the next, so each assertion in the second test depends on what the init
 * before it left.
 */
package com.misarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import dorvira.yingxiongwangguan.game.TestGame;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The plist reading that the start rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/** A context whose assets are the given entries, as another build's APK would hold them. */
	private static Context withAssets(Object... entries) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File apk = TestGame.zip(File.createTempFile("assets", ".apk", app.getFilesDir()), entries);
		// The reflective newInstance gives an AssetManager separate from the application's, and
		// addAssetPath makes it read the entries of the temporary zip.
		final AssetManager assets = AssetManager.class.newInstance();
		assets.addAssetPath(apk.getAbsolutePath());
		return new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	@Test
	public void plistDictionaryReadsBooleansAndStrings() throws Exception {
		// The plist covers both booleans and a string that is present but empty, so the test can
		// tell an empty value apart from a missing key.
		Context context = withAssets("assets/Test.plist", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<plist version=\"1.0\"><dict><key>On</key><true/><key>Off</key><false/>"
				+ "<key>Url</key><string>http://x/y</string><key>Empty</key><string></string></dict></plist>");
		PlistDictionary dict = PlistDictionary.mapFromAssetsFile(context, "Test.plist");
		assertTrue(dict.getBool("On"));
		assertFalse(dict.getBool("Off"));
		assertEquals("http://x/y", dict.getString("Url"));
		// An empty string element reads as "", while a missing key reads as null; getBool has no
		// such answer and throws IllegalArgumentException instead.
		assertEquals("", dict.getString("Empty"));
		assertNull(dict.getString("Missing"));
		try {
			dict.getBool("Missing");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void startupConfigKeepsEarlierValuesWhereThePlistFails() throws Exception {
		// The application's own StartupConfig.plist sets the values that the later init calls are
		// checked against.
		StartupConfig.init(RuntimeEnvironment.getApplication());
		assertEquals("SHOW_ALL", StartupConfig.getResolutionPolicy());
		assertFalse(StartupConfig.isLocalDevelopMode());

		// An APK with no StartupConfig.plist changes nothing, so ResolutionPolicy is still
		// SHOW_ALL and Channel still reads "1" from the earlier init.
		StartupConfig.init(withAssets("assets/other", ""));
		assertEquals("SHOW_ALL", StartupConfig.getResolutionPolicy());
		assertEquals("1", StartupConfig.getChannel());

		// a throw at the missing DisplayFps keeps the key before it and the earlier values after it
		StartupConfig.init(withAssets("assets/StartupConfig.plist", "<plist><dict><key>LocalDevelopMode</key><true/>"
				+ "<key>ResolutionPolicy</key><string>NO_BORDER</string></dict></plist>"));
		assertTrue(StartupConfig.isLocalDevelopMode());
		assertEquals("SHOW_ALL", StartupConfig.getResolutionPolicy());
	}
}
