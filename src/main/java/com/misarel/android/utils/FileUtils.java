/*
 * File helpers for the startup and CI code. Text is read and written as UTF-8, and the plain file
 * work is handed on to commons-io.
 */
package com.misarel.android.utils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

	public static String readFileToString(File file) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
	}

	public static void writeStringToFile(File file, String data) throws IOException {
		org.apache.commons.io.FileUtils.writeStringToFile(file, data, StandardCharsets.UTF_8);
	}

	public static byte[] readFileToBytes(File file) throws IOException {
		return org.apache.commons.io.FileUtils.readFileToByteArray(file);
	}

	/**
	 * Creates the folder and its parents when missing; a file in its place, such as a zip's folder
	 * entry unpacked as a file, gives way to it. Throws when it can't be made.
	 */
	public static void ensureFolder(File folder) throws IOException {
		if (folder.isFile()) {
			org.apache.commons.io.FileUtils.forceDelete(folder);
		}
		org.apache.commons.io.FileUtils.forceMkdir(folder);
	}

	/**
	 * Moves from onto to, replacing an existing to; throws when the rename fails.
	 */
	public static void ensureRename(File from, File to) throws IOException {
		if (to.exists() && to.delete() == false) {
			throw new IOException("Unable to replace '" + to + "'");
		}
		if (from.renameTo(to) == false) {
			throw new IOException("Unable to rename '" + from + "' to '" + to + "'");
		}
	}

	/**
	 * The file's MD5 as 32 lowercase hex digits.
	 */
	public static String getFileMd5(File file) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(readFileToBytes(file));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
