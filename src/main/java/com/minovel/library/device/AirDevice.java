/*
 * A SmartDevice subtype that adds nothing; its constructor only calls SmartDevice's.
 */
package com.minovel.library.device;

import android.content.Context;

public class AirDevice extends SmartDevice {

	public AirDevice(Context context) {
		super(context);
	}
}
