package com.zalmenia.util;

/**
 * Hex encoding of schedule (program) data, upper case like the device data.
 */
public class ProgramDataUtil {

	/** Hour byte then minute byte ("0506" and "2006" programs): 07:21 gives "0715". */
	public static String TimeInt2Hex0506(int hour, int minute) {
		return String.format("%02X%02X", hour, minute);
	}

	/** Quarter hours since midnight, floored ("0204" programs): 08:30 gives "22". */
	public static String TimeInt2Hex0204(int hour, int minute) {
		return String.format("%02X", (hour * 60 + minute) / 15);
	}

	/** Raw temperature byte, (°C + 20) * 2: 84 gives "54". */
	public static String TempInt2Hex(int temp) {
		return String.format("%02X", temp);
	}

	/** Replaces the characters start..end of the header-less program body with hex. */
	public static String ChangeProgramData(String data, int start, int end, String hex) {
		return data.substring(0, start) + hex + data.substring(end);
	}
}
