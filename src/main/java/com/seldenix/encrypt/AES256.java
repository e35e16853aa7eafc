package com.seldenix.encrypt;

import com.seldenix.impl.Config;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 256-bit key (ECB, PKCS5 padding), the cipher of the payment message.
 */
public class AES256 {
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}

	/**
	 * The SHA-256 of the app key, so that the payment server, which knows the key, can decrypt.
	 */
	public static byte[] initkey() throws Exception {
		return MessageDigest.getInstance("SHA-256").digest(Config.HD_APPKEY.getBytes("UTF-8"));
	}
}
