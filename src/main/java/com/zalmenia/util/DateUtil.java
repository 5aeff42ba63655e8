package com.zalmenia.util;

import java.util.Locale;

/**
 * Formats schedule times.
 */
public class DateUtil {

	/** "HH:mm", zero-padded. */
	public static String getTime(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}
}
