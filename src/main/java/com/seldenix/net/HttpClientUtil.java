package com.seldenix.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * 发送表单请求
 */
public class HttpClientUtil {

	/**
	 * Posts the values as a form, each as given (the caller escapes what it must), in
	 * GlobalParams.CHARSET, through GlobalParams' proxy when one is set, and returns the body.
	 */
	public String sendPost(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(entry.getKey()).append('=').append(entry.getValue());
		}
		Proxy proxy = GlobalParams.PROXY_IP.length() > 0
				? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(GlobalParams.PROXY_IP, GlobalParams.PROXY_PORT))
				: Proxy.NO_PROXY;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(proxy);
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + GlobalParams.CHARSET);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes(GlobalParams.CHARSET));
			out.close();
			InputStream in = conn.getInputStream();
			try {
				return IOUtils.toString(in, GlobalParams.CHARSET);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
