/*
 * A SmartDevice subtype that adds nothing; it only passes the context on.
 */
package com.minovel.library.device;

import android.content.Context;

public class AirMediaDevice extends SmartDevice {

	public AirMediaDevice(Context context) {
		super(context);
	}
}
