/*
 * Reads and writes boolean, int and string settings in one private preferences file. Each call
 * fetches the file again through sp(). Writes use apply(), so the new value is readable at once
 * and reaches disk in the background.
 */
package com.zalmenia.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in the app's private SharedPreferences.
 */
public class SharedPreUtil {
	/**
	 * Changing this name leaves values saved under the old file unread.
	 */
	private static final String NAME = "config";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanValue(Context context, String key, boolean def) {
		return sp(context).getBoolean(key, def);
	}

	public static void putBooleanValue(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).apply();
	}

	public static int getIntValue(Context context, String key, int def) {
		return sp(context).getInt(key, def);
	}

	public static void putIntValue(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).apply();
	}

	public static String getStringValue(Context context, String key, String def) {
		return sp(context).getString(key, def);
	}
}
