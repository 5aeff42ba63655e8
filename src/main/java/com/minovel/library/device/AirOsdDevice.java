/*
 * A SmartDevice subtype with no members beyond a constructor that passes the context.
 */
package com.minovel.library.device;

import android.content.Context;

public class AirOsdDevice extends SmartDevice {

	public AirOsdDevice(Context context) {
		super(context);
	}
}
