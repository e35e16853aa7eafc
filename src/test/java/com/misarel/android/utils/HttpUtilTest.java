/*
 * Drives HttpUtil's blocking get, post and download calls, its proxy setting and its async calls
 * against a StubServer on a loopback port. The server works from the cache folder "server": files
 * written there decide what it answers, and files it writes there show what a request carried.
 * Before each test, start launches the game through TestGame and then builds the server and its
 * base URL, and stop shuts the server after the test. The async test expects every answer on the
 * thread named GLThread.
 */
package com.misarel.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import ch.boye.httpclientandroidlib.HttpHost;
import ch.boye.httpclientandroidlib.conn.routing.HttpRoute;
import ch.boye.httpclientandroidlib.impl.conn.PoolingClientConnectionManager;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.seldenix.impl.Config;

import dorvira.yingxiongwangguan.game.TestGame;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * HttpUtil against the stub server, the way the CI service and the downloads use it.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private File served;
	private StubServer server;
	private String baseUrl;

	@Before
	public void start() throws Exception {
		TestGame.launch();
		served = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
		// Port 0 asks the system for a free port, which getPort then reports for the base URL.
		server = new StubServer(new InetSocketAddress("127.0.0.1", 0), served, Config.HD_APPKEY);
		baseUrl = "http://127.0.0.1:" + server.getPort();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void blockingCallsAndDownload() throws Exception {
		FileUtils.writeStringToFile(new File(served, "p.version"), "2.0.0");
		// The server answers latest_version.php for project p with the contents of p.version.
		assertEquals("2.0.0", HttpUtil.get(baseUrl + "/latest_version.php?project=p"));
		assertEquals("ok", HttpUtil.post(baseUrl + "/log.php?file=f.log", "body".getBytes()));
		assertEquals("body", FileUtils.readFileToString(new File(served, "f.log")));
		// A post with no body still reaches the server: login.php appends the session query,
		// followed by a newline, to logins.log.
		assertEquals("ok", HttpUtil.post(baseUrl + "/login.php?session=s"));
		assertEquals("session=s\n", FileUtils.readFileToString(new File(served, "logins.log")));
		// The name-value pair is sent URL-encoded as a form, so the space in "a b" arrives as "+".
		assertEquals("ok", HttpUtil.post(baseUrl + "/log.php?file=form.log", new BasicNameValuePair("k", "a b")));
		assertEquals("k=a+b", FileUtils.readFileToString(new File(served, "form.log")));

		byte[] apk = new byte[100000];
		// Seeding Random with 1 produces the same 100000 bytes on every run.
		new Random(1).nextBytes(apk);
		org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(served, "g.apk"), apk);
		File target = new File(served, "downloaded");
		final List<String> progress = new ArrayList<String>();
		// download returns the number of bytes written; the listener receives finished/total
		// pairs, and the last one must be 100000/100000, so the final update reports the whole
		// file.
		assertEquals(100000, HttpUtil.download(baseUrl + "/g.apk", target.getPath(), new HttpUtil.ProgressListener() {
			public void update(long finished, long total) {
				progress.add(finished + "/" + total);
			}
		}));
		assertArrayEquals(apk, FileUtils.readFileToBytes(target));
		assertEquals("100000/100000", progress.get(progress.size() - 1));

		File missing = new File(served, "missing");
		try {
			HttpUtil.download(baseUrl + "/none.apk", missing.getPath());
			fail();
		} catch (IOException expected) {
			// A failed download leaves no target file behind, not even a partial one.
			assertFalse(missing.exists());
		}
		try {
			HttpUtil.get(baseUrl + "/latest_version.php?project=none");
			fail();
		} catch (IOException expected) {
			// A 404 from get is thrown as an IOException with the message "response code is 404".
			assertEquals("response code is 404", expected.getMessage());
		}
		// the refused answers gave their connections back to the pool
		PoolingClientConnectionManager pool = (PoolingClientConnectionManager) HttpUtil.getHttpClient().getConnectionManager();
		// getLeased counts the connections still held by callers on the route to the stub server.
		assertEquals(0, pool.getStats(new HttpRoute(new HttpHost("127.0.0.1", server.getPort()))).getLeased());
	}

	@Test
	public void requestsGoThroughTheProxySet() throws Exception {
		FileUtils.writeStringToFile(new File(served, "p.version"), "2.0.0");
		// setProxy takes "host:port". The .invalid host never resolves, so the request can only
		// succeed by going through the stub server acting as proxy.
		HttpUtil.setProxy("127.0.0.1:" + server.getPort());
		try {
			assertEquals("2.0.0", HttpUtil.get("http://ci.invalid/latest_version.php?project=p"));
		} finally {
			// Clearing the proxy in finally keeps it from carrying into later tests that call
			// HttpUtil.
			HttpUtil.setProxy(null);
		}
	}

	@Test
	public void asyncCallsAnswerOnTheGLThread() throws Exception {
		FileUtils.writeStringToFile(new File(served, "p.version"), "2.0.0");
		final List<String> answers = new ArrayList<String>();
		HttpCallback callback = new HttpCallback() {
			public void onSuccess(String result) {
				answers.add(Thread.currentThread().getName() + " " + result);
			}

			public void onError(int statusCode, String message, String detail) {
				answers.add(Thread.currentThread().getName() + " " + statusCode + " " + message);
			}
		};
		HttpUtil.asyncGet(callback, baseUrl + "/latest_version.php?project=p");
		// Each await waits for one more answer before the next call starts, so the three answers
		// arrive in a fixed order.
		TestGame.await(() -> answers.size() == 1);
		HttpUtil.asyncPost(callback, baseUrl + "/nothing.php");
		TestGame.await(() -> answers.size() == 2);
		HttpUtil.asyncPost(callback, baseUrl + "/log.php?file=form.log", new BasicNameValuePair("k", "v"));
		TestGame.await(() -> answers.size() == 3);
		// An unknown path reaches onError with 404 and "Invalid response code", and every callback
		// runs on the thread named GLThread.
		assertEquals("[GLThread 2.0.0, GLThread 404 Invalid response code, GLThread ok]", answers.toString());
		assertEquals("k=v", FileUtils.readFileToString(new File(served, "form.log")));
	}
}
