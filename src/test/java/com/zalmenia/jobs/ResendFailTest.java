/*
 * Binds a silent server on the app's configured address and port 2026, starts the SDK and its
 * ConnectService, and asks a heater for block 01. A background thread records each packet it
 * reads; every packet is framed by a two-byte big-endian length that includes those two bytes. The
 * test takes the cached outgoing packet and runs app time in 200 ms steps, up to 25 s, until the
 * heater reports FAIL. It then counts the exact copies of that packet that arrived.
 */
package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Config;
import com.minovel.library.data.PacketManager;
import com.minovel.library.device.AbstractSmartDevice.DeviceStatus;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.device.SmartDeviceFactory;
import com.minovel.library.service.ConnectService;
import com.zalmenia.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A read that is never answered is sent, resent once after 10 s, and ends FAIL 10 s later. The
 * server here takes the app's connection and reads its packets but never answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ResendFailTest {

	@Test
	public void unansweredReadIsResentThenFails() throws Exception {
		List<byte[]> received = new CopyOnWriteArrayList<>();
		try (ServerSocket silent = new ServerSocket()) {
			// Address reuse lets the bind succeed while a socket left by an earlier test on the
			// same port is still closing.
			silent.setReuseAddress(true);
			silent.bind(new InetSocketAddress(Config.TCP_SERVER_IP, 2026));
			new Thread(() -> {
				try (Socket s = silent.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					while (true) {
						int len = in.readUnsignedShort();
						byte[] p = new byte[len];
						// The length header is written back into the first two bytes, so p is the
						// whole packet as sent and compares with getHexPacket. For example, len
						// 0x0012 gives p[0]=0x00 and p[1]=0x12, then 16 more bytes are read.
						p[0] = (byte) (len >> 8);
						p[1] = (byte) len;
						in.readFully(p, 2, len - 2);
						received.add(p);
					}
				} catch (IOException e) {
					// the test is over
				}
			}).start();
			SdkApplication.getInstance(AppHost.app());
			AppHost.app().startService(new Intent(AppHost.app(), ConnectService.class));
			AppHost.run(1000);

			SmartDevice heater = SmartDeviceFactory.getSmartDeviceInstance("00000001", AppHost.app());
			heater.setDeviceEntity("00000001", "02A0B1000009", "000000000000");
			heater.getDeviceData("01");
			// Taken from the packet cache right after the read is sent, so these are the exact
			// bytes the server must see.
			byte[] read = PacketManager.getAllCachedPacket().get("02A0B1000009" + 7 + "01").getHexPacket();
			for (int t = 0; t < 25000 && heater.getStatus() != DeviceStatus.FAIL; t += 200) {
				AppHost.run(200);
			}
			assertEquals(DeviceStatus.FAIL, heater.getStatus());
			// Exactly two copies, the first send and one resend; a third resend would fail this.
			assertEquals(2, received.stream().filter(p -> Arrays.equals(p, read)).count());
		}
	}
}
