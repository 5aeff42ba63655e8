package com.minovel.library.util;

public class ModeSumUtil {

	/** The number of mode temperatures set (not "FF") among the 4 bytes of hex. */
	public static int ModeCheack(String hex) {
		int count = 0;
		for (int i = 0; i + 2 <= hex.length(); i += 2) {
			if (!hex.substring(i, i + 2).equals("FF")) {
				count++;
			}
		}
		return count;
	}
}
