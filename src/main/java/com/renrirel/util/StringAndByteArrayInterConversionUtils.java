/*
 * Converts bytes to upper-case hex text, two characters per byte, and parses such text back into
 * bytes.
 */
package com.renrirel.util;

/**
 * 字节数组与十六进制字符串互转 (the gateway MAC is stored as hex text)
 */
public class StringAndByteArrayInterConversionUtils {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String toHexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking with 0x0F after the shift drops the sign extension: byte 0xAB gives HEX[0xA]
			// then HEX[0xB], so "AB".
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}

	public static byte[] toByteArray(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		// An odd length drops the last character. Upper and lower case both parse, and a pair that
		// is not hex throws NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
