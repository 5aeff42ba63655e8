package com.minovel.library.util;

/**
 * The device's own access point. ConnectService keeps off the relay server while the phone is on it.
 */
public class APModeManager {
	public static String SSID = "E-thermostat_ap";
}
