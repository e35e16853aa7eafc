/*
 * Holds shared static network settings: proxy host and port, request charset, and the payment
 * endpoint.
 */
package com.seldenix.net;

public class GlobalParams {
	// 代理的IP
	public static String PROXY_IP = "";
	// 代理的端口号
	public static int PROXY_PORT = 0;

	// 字符集编码
	static String CHARSET = "UTF-8";
	public static String URL = "https://dev.paysdk.example/validate/pay.do";
}
