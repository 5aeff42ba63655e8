package com.zalmenia.util;

import com.zalmenia.interfaces.CommValue;

/**
 * Maps a set temperature (5..35 °C, 0.5 °C steps) to the dial angle of RotatView and back.
 * The dial runs from 0 degrees (5 °C) to 300 degrees (35 °C), 10 degrees per °C.
 */
public class TempUtil {
	private static final float MIN_TEMP = CommValue.minSetTemp;
	private static final float MAX_TEMP = CommValue.maxSetTemp;
	private static final float DEGREE_PER_C = 10;
	private static TempUtil instance;

	public static synchronized TempUtil getInstance() {
		if (instance == null) {
			instance = new TempUtil();
		}
		return instance;
	}

	private float clamp(float temp) {
		return Math.max(MIN_TEMP, Math.min(MAX_TEMP, temp));
	}

	/** Angle for a temperature; out-of-range values (such as 0 or -20 for "unset") are clamped. */
	public float getDegreee(float temp) {
		return (clamp(temp) - MIN_TEMP) * DEGREE_PER_C;
	}

	/** Temperature for an angle, clamped to 5..35 and rounded to 0.5 °C. */
	public float getTemp(float degree) {
		return clamp(Math.round((MIN_TEMP + degree / DEGREE_PER_C) * 2) / 2f);
	}
}
