package com.minovel.library.util;

/**
 * Temperature byte: raw / 2 - 20 degrees, in 0.5 degree steps (0x5A is 25.0).
 */
public class TmpUtils {

	public static float DataToTpt(String hex) {
		return HexHelper.HexConverDec(hex) / 2f - 20;
	}

	public static String tptToData(float tpt) {
		return String.format("%02X", Math.round((tpt + 20) * 2));
	}
}
