/*
 * Tests sign-in, recharge, reports and the exit prompt through AntsEntry's static bridges, with a
 * StubServer on a loopback port answering at GlobalParams.URL for order validation. The billing
 * answer is Payment's private static field paid: setPaid changes it by reflection, and stop sets
 * it back to false after each test. Reports are read from log lines under the tag "XSDK", and what
 * the game was told is read from TestGame's recorded native calls. recharge waits for the
 * validating worker thread to end, then idles so the payment step on the UI thread can run.
 */
package dorvira.yingxiongwangguan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;

import com.seldenix.encrypt.AES256;
import com.seldenix.encrypt.Base64;
import com.seldenix.encrypt.MD5Encrypt;
import com.seldenix.impl.Config;
import com.seldenix.impl.Payment;
import com.seldenix.impl.SDKCallBacks;
import com.seldenix.net.GlobalParams;
import com.seldenix.net.HttpClientUtil;
import com.seldenix.net.TaskThread;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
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
 * Sign-in, payment, reports and the exit prompt, as the game calls them through AntsEntry, with the
 * platform stand-ins and the stub payment server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPaymentTest {
	private AntsEntry entry;
	private File served;
	private StubServer server;

	@Before
	public void start() throws Exception {
		entry = TestGame.launch();
		served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		server = new StubServer(new InetSocketAddress("127.0.0.1", 0), served, Config.HD_APPKEY);
		// GlobalParams.URL is a static field, so every validation in the test goes to this server.
		GlobalParams.URL = "http://127.0.0.1:" + server.getPort() + "/validate/pay.do";
	}

	@After
	public void stop() throws Exception {
		server.stop();
		setPaid(false);
	}

	/** The billing stand-in's answer, which only the tests change. */
	private static void setPaid(boolean paid) throws Exception {
		Field field = Payment.class.getDeclaredField("paid");
		field.setAccessible(true);
		// The null target works because the field is static.
		field.set(null, paid);
	}

	private static List<String> reports() {
		List<String> reports = new ArrayList<String>();
		ShadowLog.getLogsForTag("XSDK").forEach(l -> reports.add(l.msg));
		return reports;
	}

	@Test
	public void signInFillsTheGettersAndTellsTheGame() {
		AntsEntry.ToLoginSDK();
		TestGame.idle();
		String token = AntsEntry.getToken();
		assertEquals(Config.HD_APPID, AntsEntry.getClientId());
		assertEquals("bearer", AntsEntry.getTokenType());
		assertEquals("7200", AntsEntry.getExpiresIn());
		assertEquals("MD5", AntsEntry.getSignType());
		// The sign is the MD5 of the app id, token, timestamp and app key joined in that order.
		assertEquals(MD5Encrypt.MD5Encode(Config.HD_APPID + token + AntsEntry.getTimeStamp() + Config.HD_APPKEY), AntsEntry.getSign());
		// The success call carries two ids in 36-character UUID form, along with the token and the
		// sign.
		assertTrue(TestGame.nativeCalls().stream().anyMatch(c -> c.matches(
				"HDnativeLoginSDKSuccess\\([-0-9a-f]{36}, " + token + ", [-0-9a-f]{36}, " + AntsEntry.getSign() + "\\)")));

		AntsEntry.ToLoginSDK();
		TestGame.idle();
		// Each sign-in produces a new token.
		assertNotEquals(token, AntsEntry.getToken());

		assertEquals(Build.MODEL, AntsEntry.getDeviceModel());
		assertEquals(Build.VERSION.RELEASE, AntsEntry.getOsVersion());
		assertEquals(AntsEntry.getScreenWidthSize() + "*" + AntsEntry.getScreenHeightSize(), AntsEntry.getResolution());
		// The extended id is the MD5 of the MAC address, IMEI and device model joined in that
		// order.
		assertEquals(MD5Encrypt.MD5Encode(AntsEntry.getMacAddress() + AntsEntry.getIMei() + Build.MODEL), AntsEntry.getMd5ExtendId());
	}

	private void recharge() throws Exception {
		AntsEntry.setPayGoodsInfo1("item-6", "600", "bill-1", "Hero", "Gems");
		AntsEntry.setPayGoodsInfo2("2", "app-9", "Gems x2", "two gems");
		// HD_recharge takes the user, the server zone and the role, and joins them with the goods
		// info set by the two calls before it.
		AntsEntry.HD_recharge("user-5", "zone-3", "role-8");
		// the order is validated on TaskThread's worker, then paid on the UI thread
		TestGame.await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(TaskThread.class.getName())));
		TestGame.idle();
	}

	@Test
	public void rechargeIsValidatedByTheServerThenPaid() throws Exception {
		recharge();
		// For each order it validates, the server writes one file named order.<orderNo>.json.
		File[] orders = served.listFiles((dir, name) -> name.startsWith("order."));
		assertEquals(1, orders.length);
		JSONObject order = new JSONObject(FileUtils.readFileToString(orders[0], "UTF-8"));
		assertEquals("user-5", order.getString("userId"));
		assertEquals("item-6", order.getString("goodstNo"));
		assertEquals("600", order.getString("price"));
		assertEquals("bill-1", order.getString("appSerialNumber"));
		assertEquals("Hero", order.getString("nickname"));
		assertEquals("zone-3", order.getString("serverid"));
		assertEquals("Gems x2", order.getString("goodsName"));
		assertEquals("2", order.getString("goodsNumber"));
		// The role passed to HD_recharge is sent as note2, and no note1 is sent.
		assertEquals("role-8", order.getString("note2"));
		assertFalse(order.has("note1"));
		// The order number is the part of the file name between the first and second dots.
		String orderNo = orders[0].getName().split("\\.")[1];
		assertTrue(ShadowLog.getLogsForTag("Payment").get(0).msg.startsWith("doSdkPay order " + orderNo + " user user-5 price 600"));
		// While paid is false, the game receives nativePayError with the price and PAY_UNPAID.
		assertTrue(TestGame.nativeCalls().contains("nativePayError(600, " + Payment.PAY_UNPAID + ")"));

		setPaid(true);
		recharge();
		// Once paid is true, the same recharge ends with nativeHDPayComplete.
		assertTrue(TestGame.nativeCalls().contains("nativeHDPayComplete()"));
	}

	@Test
	public void refusedOrUnreachableValidationFailsThePayment() throws Exception {
		String key = Config.HD_APPKEY;
		Config.HD_APPKEY = "another-key";
		try {
			recharge();
		} finally {
			// The original key is restored in finally so that later tests sign with it.
			Config.HD_APPKEY = key;
		}
		String failed = "nativePayError(600, " + SDKCallBacks.PAY_FAIL + ")";
		// The server refuses the signature made with the other key, so it writes no order file and
		// the game gets a single PAY_FAIL.
		assertEquals(0, served.listFiles((dir, name) -> name.startsWith("order.")).length);
		assertEquals(1, Collections.frequency(TestGame.nativeCalls(), failed));

		server.stop();
		recharge();
		// A stopped server fails the payment in the same way, which adds a second PAY_FAIL.
		assertEquals(2, Collections.frequency(TestGame.nativeCalls(), failed));
		// In neither case was the Payment step reached, since it logged nothing.
		assertTrue(ShadowLog.getLogsForTag("Payment").isEmpty());
	}

	@Test
	public void unreadableOrderReachesTheGameAsAnException() {
		new LoginActivity().HD_pay("{not json");
		// Text that does not parse as JSON reaches the game as nativePayException.
		assertTrue(TestGame.nativeCalls().contains("nativePayException()"));
	}

	@Test
	public void platformRechargeWithThePayMap() {
		AntsEntry.setPayMap("s1", "60 gems", "role-8", "Hero", "12");
		AntsEntry.recharge("user-5", "item-6", "600", "1", "bill-2", "http://notify");
		TestGame.idle();
		// Here the app's bill number bill-2 appears as the order number in the Payment log.
		assertTrue(ShadowLog.getLogsForTag("Payment").get(0).msg.startsWith("doSdkPay order bill-2 user user-5 price 600"));
		assertTrue(TestGame.nativeCalls().contains("nativePayError(600, " + Payment.PAY_UNPAID + ")"));
	}

	@Test
	public void fingerprintAndExitPrompt() {
		AntsEntry.setLifeFinger();
		TestGame.idle();
		// The fingerprint is 32 lowercase hex characters and is handed to the game through
		// nativeLifeFingerBack.
		assertTrue(AntsEntry.getLifeFinger().matches("[0-9a-f]{32}"));
		assertTrue(TestGame.nativeCalls().contains("nativeLifeFingerBack(" + AntsEntry.getLifeFinger() + ")"));

		entry.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestGame.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestGame.idle();
		// The back key opens the exit prompt; its negative button sends cancleExit and leaves the
		// activity running.
		assertTrue(TestGame.nativeCalls().contains("cancleExit()"));
		assertFalse(entry.isFinishing());

		AntsEntry.exitGame();
		TestGame.idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestGame.idle();
		// The positive button of the exit prompt sends nativeCompleteExit and finishes the
		// activity.
		assertTrue(TestGame.nativeCalls().contains("nativeCompleteExit()"));
		assertTrue(entry.isFinishing());
	}

	@Test
	public void roleAndUpdateReportsReachThePlatform() {
		AntsEntry.HD_CreateUser("u1", "s1", "Hero");
		AntsEntry.HD_UCCreateUser("u1", "s1", "Hero", "3", "North");
		AntsEntry.HD_UserLevel("u1", "s1", "4");
		AntsEntry.postUpdatingGameLog("d1");
		AntsEntry.postUpdatedGameLog("d1", "100", "1");
		List<String> reports = reports();
		// Each report is logged as the event name followed by the text of a map, and the expected
		// text comes from the toString of a HashMap built from the same pairs.
		assertTrue(reports.contains("createRole " + map("playerName", "Hero", "userId", "u1", "serverId", "s1")));
		assertTrue(reports.contains("createRole " + map("playerName", "Hero", "playerLevel", "3", "serverName", "North", "userId", "u1", "serverId", "s1")));
		assertTrue(reports.contains("levelUp " + map("playerLevel", "4", "userId", "u1", "serverId", "s1")));
		assertTrue(reports.contains("updating " + map("updateDataId", "d1")));
		assertTrue(reports.contains("updated " + map("updateDataId", "d1", "updateProgress", "100", "updateIsSuccess", "1")));
	}

	/**
	 * Pairs the arguments up as key, value, key, value; an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static Map<String, String> map(String... keysAndValues) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void serverReadsTheEncryptedMessageAndChecksTheSign() throws Exception {
		// The message contains "+", "/" and an escaped quote, so the round trip through
		// encryption, encoding and JSON is tested.
		String message = "{\"userId\":\"u+1/\\\"x\",\"price\":\"6\"}";
		// A "+" in the Base64 text is sent as %2B, because a bare "+" in form data would be read
		// as a space.
		String encoded = Base64.encode(AES256.encrypt(message.getBytes("UTF-8"), AES256.initkey())).replace("+", "%2B");
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", Config.HD_APPID);
		params.put("message", encoded);
		// The request's sign is the MD5 of the app id, the encoded message and the app key joined
		// in that order.
		params.put("sign", MD5Encrypt.MD5Encode(Config.HD_APPID + encoded + Config.HD_APPKEY));
		JSONObject answer = new JSONObject(new HttpClientUtil().sendPost(GlobalParams.URL, params));
		assertEquals("1", answer.getString("status"));
		assertEquals("u+1/\"x", answer.getString("userid"));
		// The server decrypts the message, answers with status "1" and the user id, and stores the
		// decrypted text unchanged as the order file.
		assertEquals(message, FileUtils.readFileToString(new File(served, "order." + answer.getString("orderNo") + ".json"), "UTF-8"));

		params.put("sign", MD5Encrypt.MD5Encode(Config.HD_APPID + encoded + "another-key"));
		// A sign made with a different key makes the server answer with status "0".
		assertEquals("0", new JSONObject(new HttpClientUtil().sendPost(GlobalParams.URL, params)).getString("status"));
	}
}
