/*
 * A SmartDevice subtype with no members beyond a constructor that passes the context.
 */
package com.minovel.library.device;

import android.content.Context;

public class RocDevice extends SmartDevice {

	public RocDevice(Context context) {
		super(context);
	}
}
