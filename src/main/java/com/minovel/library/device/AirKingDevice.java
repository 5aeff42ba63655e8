/*
 * A SmartDevice subtype with no behaviour of its own beyond SmartDevice.
 */
package com.minovel.library.device;

import android.content.Context;

public class AirKingDevice extends SmartDevice {

	public AirKingDevice(Context context) {
		super(context);
	}
}
