/*
 * A SmartDevice subtype that adds nothing; its construction goes straight to SmartDevice.
 */
package com.minovel.library.device;

import android.content.Context;

public class PowerDistributer extends SmartDevice {

	public PowerDistributer(Context context) {
		super(context);
	}
}
