/*
 * The platform helper that AntsEntry creates in onCreate: it holds the device and sign-in values
 * that AntsEntry's getters hand to the game, signs in, pays and reports through the platform SDK,
 * and tells the game of each result through AntsEntry's natives.
 */
package dorvira.yingxiongwangguan.game;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.misarel.android.MetaInfo;
import com.misarel.android.StartupConfig;
import com.seldenix.bean.PayBean;
import com.seldenix.encrypt.MD5Encrypt;
import com.seldenix.impl.Config;
import com.seldenix.impl.Payment;
import com.seldenix.impl.SDKCallBacks;
import com.seldenix.impl.XSDK;
import com.seldenix.net.TaskThread;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the login listener and the payment listener, so XSDK.login, TaskThread and
 * Payment.doSdkPay all report back to this same object.
 */
public class LoginActivity implements XSDK.LoginCallBack, SDKCallBacks {

	/**
	 * Set by onCreate. Every other method uses it, so onCreate must run first or those methods
	 * throw a NullPointerException.
	 */
	private Activity activity;

	/**
	 * These device values are filled once by onCreate and are package-private, so other classes in
	 * this package can read them.
	 */
	String deviceModelStr;
	String osTypeStr;
	String osVersionStr;
	/**
	 * Takes the form width*height, for example 1080*1920.
	 */
	String resoulutionStr;
	String macAdressStr;
	String imeiStr;
	String phoneRamStr;
	String md5ExtendIdStr;
	String UIIDStr;
	String IosIdStr;

	/**
	 * These sign-in values stay null until onLoginResult sees a successful login.
	 */
	String clientIdStr;
	String tokenStr;
	String tokenTypeStr;
	String expiresStr;
	String refreshTokenStr;
	String scopeStr;
	String timestampStr;
	String signTypeStr;
	String signStr;

	/**
	 * Stays null until GetGyyxLifeFinger runs.
	 */
	String lifeFinger;

	/**
	 * Reads the device values, then hands the SDK flags and the channel to the game.
	 */
	public void onCreate(Activity activity) {
		this.activity = activity;
		deviceModelStr = Build.MODEL;
		osTypeStr = "android";
		osVersionStr = Build.VERSION.RELEASE;
		resoulutionStr = AntsEntry.getScreenWidthSize() + "*" + AntsEntry.getScreenHeightSize();
		// This can be null if MetaInfo could not read the MAC address; the hash at 694 then takes
		// it in as the text "null".
		macAdressStr = MetaInfo.getMacAddress();
		// The default of "" keeps a device with no telephony service, or no permission for it,
		// from putting null into the hash.
		imeiStr = "";
		try {
			String imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (imei != null) {
				imeiStr = imei;
			}
		} catch (Exception e) {
			Log.i("LoginActivity", "no IMEI on this device: " + e);
		}
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		// totalMem is in bytes, so dividing by 1024 twice gives MB; for example 3221225472 becomes
		// "3072".
		phoneRamStr = String.valueOf(memory.totalMem / 1024 / 1024);
		// For example, a null MAC, an empty IMEI and the model X give the MD5 of "nullX". The same
		// device therefore gives the same value on every run.
		md5ExtendIdStr = MD5Encrypt.MD5Encode(macAdressStr + imeiStr + deviceModelStr);
		// A name-based UUID of the hex hash, so it stays as stable as the hash it comes from.
		UIIDStr = UUID.nameUUIDFromBytes(md5ExtendIdStr.getBytes()).toString();
		// Despite the field name, this holds the Android ID.
		IosIdStr = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

		AntsEntry.nativeTransferParameters(AntsEntry.getShowCenteBtn(), AntsEntry.getUpdateApk(),
				AntsEntry.getSdkClose(), AntsEntry.getPlatformType());
		AntsEntry.nativeTransferChannelID(StartupConfig.getChannel());
	}

	public void login() {
		XSDK.login(activity, this);
	}

	@Override
	public void onLoginResult(int resultCode, Map<String, String> account) {
		if (resultCode == XSDK.LOGIN_SUCCESS) {
			clientIdStr = Config.HD_APPID;
			tokenStr = account.get("access_token");
			tokenTypeStr = account.get("token_type");
			expiresStr = account.get("expires_in");
			refreshTokenStr = account.get("refresh_token");
			scopeStr = account.get("scope");
			// The time in whole seconds since the epoch.
			timestampStr = String.valueOf(System.currentTimeMillis() / 1000);
			signTypeStr = "MD5";
			// The digest joins the app id, token, seconds and key with no separators, so changing
			// their order changes the sign. A null token would go in as "null".
			signStr = MD5Encrypt.MD5Encode(clientIdStr + tokenStr + timestampStr + Config.HD_APPKEY);
			AntsEntry.loginSuccess();
			// The session and userId go straight from the account map to the game; only the token
			// and the sign are kept here.
			AntsEntry.HDnativeLoginSDKSuccess(account.get("session"), tokenStr, account.get("userId"), signStr);
		} else if (resultCode == XSDK.LOGIN_CANCEL) {
			AntsEntry.nativeLoginSdkCancel();
		} else {
			AntsEntry.nativeLoginSdkFail();
		}
	}

	/**
	 * Asks the player whether to leave: yes ends the game, no tells the game that it goes on.
	 */
	public void exit() {
		// runOnUiThread runs the dialog at once when already on the UI thread, and posts it
		// otherwise, so exit may be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Because setCancelable(false) stops the back key and outside touches from
				// dismissing the dialog, the game always gets either ExitGame or cancleExit.
				new AlertDialog.Builder(activity).setTitle("\u9000\u51fa\u6e38\u620f")
						.setMessage("\u786e\u5b9a\u8981\u9000\u51fa\u6e38\u620f\u5417\uff1f").setCancelable(false)
						.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								AntsEntry.ExitGame();
							}
						}).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								AntsEntry.cancleExit();
							}
						}).show();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and opens the exit dialog. Other keys return false so the
		// caller can handle them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return false;
	}

	public void GetGyyxLifeFinger() {
		lifeFinger = XSDK.getLifeFinger(activity);
		// The game is told right after the call returns, whatever value was read.
		AntsEntry.getFingerSuccess();
	}

	/**
	 * Turns HD_recharge's JSON into an order and validates it with the payment server on the UI
	 * thread, whose looper TaskThread's handler needs; a JSON that can't be read reaches the game
	 * as an exception.
	 */
	public void HD_pay(String json) {
		final PayBean bean = new PayBean();
		try {
			// optString with a null fallback leaves a field null when its key is missing, instead
			// of setting it to "". Numbers become their text form.
			JSONObject o = new JSONObject(json);
			bean.setOrderPrice(o.optString("paramPrice", null));
			bean.setZoneId(o.optString("paramZoneId", null));
			bean.setUserId(o.optString("paramUserId", null));
			bean.setOrderId(o.optString("paramBillNo", null));
			bean.setOrderTitle(o.optString("paramBillTitle", null));
			bean.setRoleName(o.optString("paramUserName", null));
			bean.setProductCount(o.optString("paramProductCount", null));
			bean.setProductId(o.optString("paramProductId", null));
			bean.setNoteOne(o.optString("paramNoteOne", null));
			bean.setNoteTwo(o.optString("paramNoteTwo", null));
		} catch (JSONException e) {
			Log.e("LoginActivity", "Unable to read the order " + json, e);
			// Only JSON that cannot be parsed stops here. Missing keys still send an order with
			// null fields.
			AntsEntry.nativePayException();
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new TaskThread(bean, LoginActivity.this, activity);
			}
		});
	}

	public void pay(String userId, String item, String singlePrice, String amountNum, String order, String notify_url,
			Map<String, String> extendMap) {
		// extendMap must not be null. A missing key only leaves that field null.
		final PayBean bean = new PayBean();
		bean.setUserId(userId);
		bean.setProductId(item);
		bean.setOrderPrice(singlePrice);
		bean.setProductCount(amountNum);
		bean.setOrderId(order);
		bean.setNoteOne(notify_url);
		bean.setZoneId(extendMap.get("serverFlag"));
		bean.setOrderTitle(extendMap.get("description"));
		bean.setNoteTwo(extendMap.get("gameRoleId"));
		bean.setRoleName(extendMap.get("gameRoleName"));
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This path goes through Payment.doSdkPay rather than TaskThread, but both report
				// back through onPayResult.
				Payment.doSdkPay(bean, activity, LoginActivity.this);
			}
		});
	}

	@Override
	public void onPayResult(int resultCode, PayBean payInfo) {
		if (resultCode == SDKCallBacks.PAY_SUCCESS) {
			AntsEntry.nativeHDPayComplete();
		} else if (resultCode == SDKCallBacks.PAY_CANCEL) {
			AntsEntry.nativePayCancel();
		} else {
			// payInfo must not be null on this branch, because its price is read here. The code is
			// PAY_FAIL or the platform's own error code.
			AntsEntry.nativePayError(payInfo.getOrderPrice(), resultCode);
		}
	}

	public void HD_CreateUser(String userId, String serverId, String playerName) {
		// Sends the same createRole event as HD_UCCreateUser, minus the level and server name.
		report("createRole", "userId", userId, "serverId", serverId, "playerName", playerName);
	}

	public void HD_UCCreateUser(String userId, String serverId, String playerName, String playerLevel, String serverName) {
		report("createRole", "userId", userId, "serverId", serverId, "playerName", playerName,
				"playerLevel", playerLevel, "serverName", serverName);
	}

	public void HD_UserLevel(String userId, String serverId, String playerLv) {
		// The level travels under the key playerLevel, the same key that HD_UCCreateUser uses.
		report("levelUp", "userId", userId, "serverId", serverId, "playerLevel", playerLv);
	}

	public void postUpdatingGameLog(Map<String, String> extendMap) {
		XSDK.submitData("updating", extendMap);
	}

	public void postUpdatedGameLog(Map<String, String> extendMap) {
		XSDK.submitData("updated", extendMap);
	}

	/**
	 * The arguments alternate key, value. For example, ("levelUp","userId","7","playerLevel","30")
	 * gives {userId=7, playerLevel=30}. An odd count throws ArrayIndexOutOfBoundsException on the
	 * last key, and a repeated key keeps its later value.
	 */
	private static void report(String event, String... keysAndValues) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			values.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		XSDK.submitData(event, values);
	}

	public void onResume() {
		// Each lifecycle method forwards its event to XSDK by name.
		XSDK.onLifecycle(activity, "onResume");
	}

	public void onPause() {
		XSDK.onLifecycle(activity, "onPause");
	}

	public void onStop() {
		XSDK.onLifecycle(activity, "onStop");
	}

	public void onDestroy() {
		XSDK.onLifecycle(activity, "onDestroy");
	}
}
