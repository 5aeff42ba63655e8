/*
 * A SmartDevice subtype with no behaviour of its own beyond SmartDevice.
 */
package com.minovel.library.device;

import android.content.Context;

public class LolutDemoDevice extends SmartDevice {

	public LolutDemoDevice(Context context) {
		super(context);
	}
}
