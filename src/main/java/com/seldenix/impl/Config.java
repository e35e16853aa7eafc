/*
 * Holds the channel, app id and app key as plain static fields, none of them final.
 */
package com.seldenix.impl;

public class Config {
	// 渠道号
	public static String CHANNELID = "1";
	// 应用的ID
	public static String HD_APPID = "1002";
	// 应用的密钥，支付服务器用它验证签名、解密消息
	public static String HD_APPKEY = "dev-app-key";
}
