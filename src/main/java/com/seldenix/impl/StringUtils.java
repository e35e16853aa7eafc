/*
 * Gives true only for a non-null string that has at least one character.
 */
package com.seldenix.impl;

public class StringUtils {
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}
}
