/*
 * Thin wrappers over HexHelper, except DecConvertHex, which pads to two digits where HexHelper's
 * pads to eight.
 */
package com.minovel.library.util;

public class DataTypeConverter {

	public static long HexConverDec(String hex) {
		return HexHelper.HexConverDec(hex);
	}

	/** One frame byte: 2 uppercase hex digits, e.g. 10 gives "0A". */
	public static String DecConvertHex(int value) {
		return String.format("%02X", value);
	}

	/**
	 * len must not exceed bytes.length.
	 */
	public static String bytesToHexString(byte[] bytes, int len) {
		return HexHelper.bytesToHexString(bytes, len);
	}

	public static byte[] hexStringToBytes(String hex) {
		return HexHelper.hexStringToBytes(hex);
	}
}
