/*
 * A SmartDevice subtype that adds nothing; it only passes the context on.
 */
package com.minovel.library.device;

import android.content.Context;

public class HotWaterDevice extends SmartDevice {

	public HotWaterDevice(Context context) {
		super(context);
	}
}
