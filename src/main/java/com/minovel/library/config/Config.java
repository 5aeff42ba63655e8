package com.minovel.library.config;

public class Config {

	/** TCP relay server; the port 2026 is fixed in ConnectService. */
	public static String TCP_SERVER_IP = "127.0.0.1";

	/** Taken from every received header; written into the header of every request. */
	public static String SERVER_MAC = "000000000000";

	/** Where provisioning and local search datagrams go. */
	public static String DEVICE_IP = "127.0.0.1";

	public static int DEVICE_PORT = 10000;
}
