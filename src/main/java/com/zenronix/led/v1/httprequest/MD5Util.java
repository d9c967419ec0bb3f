/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lower-case hex
 * characters.
 */
package com.zenronix.led.v1.httprequest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要(32位小写十六进制)
 */
public class MD5Util {

	public static String encrypt(String text) {
		try {
			// A null text throws NullPointerException here.
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The 0xFF mask makes each byte non-negative, so each one prints as exactly two
				// digits, with a leading zero below 0x10.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			// MD5 and UTF-8 are required on every Java platform; the checked exceptions are only
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
