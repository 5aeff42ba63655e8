/*
 * A SmartDevice whose start and temperature-setpoint hooks do nothing; the device field holds any
 * object.
 */
package com.minovel.library.device;

import android.content.Context;

public class PluginDevice extends  SmartDevice{
	
	public Object device;

	public PluginDevice(Context context) {
		super(context);
	}

	@Override
	public void changeTptSetting(float tpt) {
	}

	@Override
	public void start() {
	}
	
}
