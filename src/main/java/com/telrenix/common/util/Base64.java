/*
 * Wraps java.util.Base64, encoding with the basic encoder and decoding with the MIME decoder,
 * which ignores line breaks.
 */
package com.telrenix.common.util;

public class Base64 {
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
