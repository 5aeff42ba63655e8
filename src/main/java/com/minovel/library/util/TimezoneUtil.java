package com.minovel.library.util;

import java.util.TimeZone;

public class TimezoneUtil {

	/** The phone's current UTC offset in whole hours. */
	public static int getCurTimeZone() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
	}

	/** The same offset as one two's-complement byte: 8 gives "08", -8 gives "F8". */
	public static String getTimeZone() {
		return String.format("%02X", getCurTimeZone() & 0xFF);
	}
}
