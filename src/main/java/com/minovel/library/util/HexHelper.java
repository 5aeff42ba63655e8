/*
 * Converts between hex text and numbers or bytes, using uppercase digits and two characters per
 * byte.
 */
package com.minovel.library.util;

public class HexHelper {

	public static long HexConverDec(String hex) {
		// Parses hex text with Long.parseLong; text that is not hex throws NumberFormatException.
		return Long.parseLong(hex, 16);
	}

	/** 8 uppercase hex digits, e.g. 0x0C000002 gives "0C000002". */
	public static String DecConvertHex(int value) {
		return String.format("%08X", value);
	}

	public static String bytesToHexString(byte[] bytes) {
		return bytesToHexString(bytes, bytes.length);
	}

	/** The first len bytes, 2 uppercase hex chars each. */
	public static String bytesToHexString(byte[] bytes, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			// The & 0xFF makes a negative byte print as two digits, so -1 gives "FF".
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hex) {
		// An odd last character is dropped, because the byte count is length / 2; for example,
		// "ABC" gives the single byte 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (Character.digit(hex.charAt(2 * i), 16) << 4 | Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return bytes;
	}
}
