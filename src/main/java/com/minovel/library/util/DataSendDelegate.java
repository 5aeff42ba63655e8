package com.minovel.library.util;

import com.minovel.library.device.AbstractSmartDevice.DeviceStatus;

/**
 * Observer of one request. Called on the TCP reader or the packet sender thread.
 */
public interface DataSendDelegate {

	/** data is the reply body as an uppercase hex String. */
	void notifyTcpPacketSendSucceed(Object data);

	void notifyTcpPacketFailed(DeviceStatus status);
}
