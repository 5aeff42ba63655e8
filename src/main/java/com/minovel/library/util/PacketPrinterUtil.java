/*
 * Logs a packet's hex text at info level through Log4j.
 */
package com.minovel.library.util;

public class PacketPrinterUtil {

	public static void printer(String hex) {
		Log4j.i("packet = " + hex);
	}
}
