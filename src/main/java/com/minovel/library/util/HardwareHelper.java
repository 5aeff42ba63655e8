/*
 * Reads the MAC of the current Wi-Fi connection from WifiManager, through the application context.
 */
package com.minovel.library.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class HardwareHelper {

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
