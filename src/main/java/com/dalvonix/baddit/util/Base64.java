/*
 * Turns bytes into standard Base64 text, with padding and no line breaks.
 */
package com.dalvonix.baddit.util;

public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
