package com.minovel.library.util;

public class StateUtil {

	/** bits is the status byte in binary; bit 0 (the last char) is "1" while heating. */
	public static String getheatingstate(String bits) {
		return bits.substring(bits.length() - 1);
	}
}
