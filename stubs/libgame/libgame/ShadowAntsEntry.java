/*
 * Stand-in for the native game library (libgame) under Robolectric: it implements the natives of
 * AntsEntry that the Java side calls, logging each call with its arguments under the tag libgame,
 * where a run and the tests read what reached the game. nativeGetLoginNetworkOnline answers true.
 */
package libgame;

import android.util.Log;

import dorvira.yingxiongwangguan.game.AntsEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each shadowed native only writes one info line through call and runs no game code, so the tag's
 * entries under Robolectric's ShadowLog keep the order of the calls. For example,
 * nativePayError("5", 3) logs "nativePayError(5, 3)", and a null argument shows as "null".
 */
@Implements(AntsEntry.class)
public class ShadowAntsEntry extends ShadowActivity {
	public static final String TAG = "libgame";

	private static void call(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			line.append(i > 0 ? ", " : "").append(args[i]);
		}
		Log.i(TAG, line.append(')').toString());
	}

	@Implementation
	protected static void HDnativeLoginSDKSuccess(String userSession, String accessToken, String userId, String userSign) {
		call("HDnativeLoginSDKSuccess", userSession, accessToken, userId, userSign);
	}

	@Implementation
	protected static void nativeTransferChannelID(String channel) {
		call("nativeTransferChannelID", channel);
	}

	@Implementation
	protected static void updateApkOverCallBack(int successCode) {
		call("updateApkOverCallBack", successCode);
	}

	@Implementation
	protected static void nativeAddResPathTo(String path) {
		call("nativeAddResPathTo", path);
	}

	@Implementation
	protected static void nativeAddResPathEnd() {
		call("nativeAddResPathEnd");
	}

	@Implementation
	protected static void nativeJumpGame() {
		call("nativeJumpGame");
	}

	@Implementation
	protected static void nativeLoginDefaultAccountSuccess(int userId, String sessionId, String userName) {
		call("nativeLoginDefaultAccountSuccess", userId, sessionId, userName);
	}

	@Implementation
	protected static void nativeExitGame() {
		call("nativeExitGame");
	}

	@Implementation
	protected static void nativeLoginSdkFail() {
		call("nativeLoginSdkFail");
	}

	@Implementation
	protected static void nativeLoginSdkCancel() {
		call("nativeLoginSdkCancel");
	}

	@Implementation
	protected static boolean nativeGetLoginNetworkOnline() {
		call("nativeGetLoginNetworkOnline");
		return true;
	}

	@Implementation
	protected static void cancleExit() {
		call("cancleExit");
	}

	@Implementation
	protected static void nativeTransferParameters(int showCenteMark, int updateApkMark, int sdkCloseMark, int platformNumberid) {
		call("nativeTransferParameters", showCenteMark, updateApkMark, sdkCloseMark, platformNumberid);
	}

	@Implementation
	protected static void nativeFirstGameExtractZipFileOver() {
		call("nativeFirstGameExtractZipFileOver");
	}

	@Implementation
	protected static void nativeLifeFingerBack(String lifeFinger) {
		call("nativeLifeFingerBack", lifeFinger);
	}

	@Implementation
	protected static void nativeHDPayComplete() {
		call("nativeHDPayComplete");
	}

	@Implementation
	protected static void nativePayCancel() {
		call("nativePayCancel");
	}

	@Implementation
	protected static void nativePayException() {
		call("nativePayException");
	}

	@Implementation
	protected static void nativePayError(String amount, int errorCode) {
		call("nativePayError", amount, errorCode);
	}

	@Implementation
	protected static void nativeCompleteExit() {
		call("nativeCompleteExit");
	}
}
