/*
 * Stand-in for the CI server and the payment server, which can't be had: one small program on the
 * JDK's HTTP server, keeping its files in one folder.
 *
 *   java stubs/server/stubserver/StubServer.java <port> <folder> <app key>
 *
 * CI (StartupConfig's CIServiceUrl points here):
 *   POST /log_java_crash.php, /log.php, /log_logcat.php ?file=<name>  stores the body as <name>
 *   POST /login.php?session=..&mac=..&project=..&version=..            appends the query to logins.log
 *   GET  /latest_version.php?project=<package>                          the file <package>.version
 *   GET  /<name>.apk                                                    an APK file of the folder
 * Payment (GlobalParams.URL points here):
 *   POST /validate/pay.do  appid, message, sign: checks that sign is the MD5 of appid, message and
 *   the app key, decrypts the message (Base64 of AES with the SHA-256 of the app key), stores it as
 *   order.<order number>.json and answers {"status":"1","orderNo":..,"userid":<its userId>}, or
 *   {"status":"0"} on a bad sign.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer implements HttpHandler {
	private static final Pattern USER_ID = Pattern.compile("\"userId\":\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final HttpServer server;
	private final File folder;
	private final String appKey;

	public StubServer(InetSocketAddress address, File folder, String appKey) throws IOException {
		this.folder = folder;
		this.appKey = appKey;
		folder.mkdirs();
		server = HttpServer.create(address, 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubServer stub = new StubServer(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), new File(args[1]), args[2]);
		System.out.println("stub server on http://127.0.0.1:" + stub.getPort() + ", folder " + args[1]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		Map<String, String> query = parse(rawQuery, true);
		byte[] body = exchange.getRequestBody().readAllBytes();
		boolean post = exchange.getRequestMethod().equals("POST");
		try {
			if (post && path.matches("/log(_java_crash|_logcat)?\\.php") && query.containsKey("file")) {
				Files.write(file(query.get("file")).toPath(), body);
				respond(exchange, 200, "ok".getBytes());
			} else if (post && path.equals("/login.php")) {
				Files.write(file("logins.log").toPath(), (URLDecoder.decode(rawQuery, "UTF-8") + "\n").getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				respond(exchange, 200, "ok".getBytes());
			} else if (!post && path.equals("/latest_version.php") && file(query.get("project") + ".version").isFile()) {
				respond(exchange, 200, Files.readAllBytes(file(query.get("project") + ".version").toPath()));
			} else if (!post && path.endsWith(".apk") && file(path).isFile()) {
				respond(exchange, 200, Files.readAllBytes(file(path).toPath()));
			} else if (post && path.equals("/validate/pay.do")) {
				respond(exchange, 200, pay(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			} else {
				respond(exchange, 404, "not found".getBytes());
			}
		} catch (Exception e) {
			respond(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private String pay(String form) throws Exception {
		// The sign covers the values as sent, before any decoding.
		Map<String, String> values = parse(form, false);
		String message = values.get("message");
		if (message == null || md5(values.get("appid") + message + appKey).equals(values.get("sign")) == false) {
			return "{\"status\":\"0\"}";
		}
		byte[] key = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		String order = new String(cipher.doFinal(Base64.getDecoder().decode(URLDecoder.decode(message, "UTF-8"))), StandardCharsets.UTF_8);
		String orderNo = UUID.randomUUID().toString().replace("-", "");
		Files.write(file("order." + orderNo + ".json").toPath(), order.getBytes(StandardCharsets.UTF_8));
		Matcher userId = USER_ID.matcher(order);
		return "{\"status\":\"1\",\"orderNo\":\"" + orderNo + "\",\"userid\":\"" + (userId.find() ? userId.group(1) : "") + "\"}";
	}

	/**
	 * A file directly in the folder, by the last part of the given name.
	 */
	private File file(String name) {
		return new File(folder, new File(name).getName());
	}

	private static Map<String, String> parse(String pairs, boolean decode) throws IOException {
		Map<String, String> values = new HashMap<String, String>();
		if (pairs != null) {
			for (String pair : pairs.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String value = pair.substring(eq + 1);
					values.put(pair.substring(0, eq), decode ? URLDecoder.decode(value, "UTF-8") : value);
				}
			}
		}
		return values;
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, digest));
	}

	private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
