package com.minovel.library.data;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PacketManager {

	/**
	 * Pending requests keyed by mac + cmd (decimal) + secondCmd, the key TcpResponseHandler
	 * looks replies up by. App-level requests use the mac "".
	 */
	private static final Map<String, RetainPacket> PACKETS = new ConcurrentHashMap<String, RetainPacket>();

	public static void putTcpPacket(String mac, RetainPacket packet) {
		String secondCmd = packet.getSecondCmd() == null ? "" : packet.getSecondCmd();
		PACKETS.put(mac + packet.getCmd() + secondCmd, packet);
	}

	public static Map<String, RetainPacket> getAllCachedPacket() {
		return PACKETS;
	}

	/** Drops the device requests without telling their observers; app-level ones stay. */
	public static void removeDevicePackage() {
		for (Iterator<RetainPacket> it = PACKETS.values().iterator(); it.hasNext();) {
			if (!"".equals(it.next().getMac())) {
				it.remove();
			}
		}
	}
}
