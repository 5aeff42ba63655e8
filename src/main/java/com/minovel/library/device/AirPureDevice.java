/*
 * A SmartDevice subtype with no behaviour of its own beyond SmartDevice.
 */
package com.minovel.library.device;

import android.content.Context;

public class AirPureDevice extends SmartDevice {

	public AirPureDevice(Context context) {
		super(context);
	}
}
