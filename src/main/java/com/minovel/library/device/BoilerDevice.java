/*
 * A SmartDevice subtype that adds nothing; its constructor only calls SmartDevice's.
 */
package com.minovel.library.device;

import android.content.Context;

public class BoilerDevice extends SmartDevice {

	public BoilerDevice(Context context) {
		super(context);
	}
}
