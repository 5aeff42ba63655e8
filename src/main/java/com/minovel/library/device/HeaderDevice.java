/*
 * A SmartDevice subtype with no members beyond a constructor that passes the context.
 */
package com.minovel.library.device;

import android.content.Context;

public class HeaderDevice extends SmartDevice {

	public HeaderDevice(Context context) {
		super(context);
	}
}
