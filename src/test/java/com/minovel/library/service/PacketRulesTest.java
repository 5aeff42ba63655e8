/*
 * Exercises the request and reply path without a socket. A heater built by SmartDeviceFactory
 * queues encrypted requests in PacketManager's static cache, and reply() builds encrypted server
 * frames that go straight into TcpResponseHandler. plain() undoes the cipher so whole packets can
 * be compared as hex. The tests build cache keys from the MAC, the command and, for reads, the
 * block id, while the token request sits under the bare command 3. Constants.APP_TOKEN is shared
 * static state, so tests that depend on it set it first.
 */
package com.minovel.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Constants;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.device.AbstractSmartDevice.DeviceStatus;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.device.SmartDeviceFactory;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.VerifyTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The wire rules the connection jobs rest on: layout and cipher, reply keys, offline ack, token renewal. */
@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest {
	private static final String MAC = "02A0B1000001";
	private static final String BLOCK01 = "5338000004FFFF05E604B0FFFFFF015300534A503C4E326E00FF00FFFFFFFFFFFFFFFF";
	private SmartDevice heater;

	@Before
	public void setUp() {
		// The cache is static, so a request queued by an earlier test would otherwise satisfy the
		// later assertNotNull checks.
		PacketManager.getAllCachedPacket().clear();
		heater = SmartDeviceFactory.getSmartDeviceInstance("00000001", RuntimeEnvironment.getApplication());
		heater.setDeviceEntity("00000001", MAC, "3A7F2C914B06");
	}

	@Test
	public void readRequestLayoutAndReplyRoundTrip() throws Exception {
		Constants.APP_TOKEN = "1A2B3C4D";
		heater.getDeviceData("01");
		byte[] request = PacketManager.getAllCachedPacket().get(MAC + 7 + "01").getHexPacket();
		// the cipher starts at byte 8 with key byte 0: byte 23 (cmd 07) is XOR-ed with key byte 3
		assertEquals((byte) (0x07 ^ 0x4D), request[23]);
		// The length field counts the whole packet: 8 + 1 + 6 + 6 + 5 + 3 = 29 bytes, 0x1D.
		assertEquals("001D1A2B3C4D0000" + "00" + MAC + "000000000000" + "0001070000" + "000001", plain(request));

		// The reply carries a new token. The asserts below expect it to replace APP_TOKEN, update
		// the heater from the block, drop the pending block 01 read and queue the read for block
		// 02.
		TcpResponseHandler.handleTcpResponse(RuntimeEnvironment.getApplication(), reply("55AA0FF0", MAC, 0x07, 0, "000001" + BLOCK01));
		assertEquals("55AA0FF0", Constants.APP_TOKEN);
		assertEquals(21.5f, heater.getInnerTpt(), 0);
		assertNull(PacketManager.getAllCachedPacket().get(MAC + 7 + "01"));
		assertNotNull(PacketManager.getAllCachedPacket().get(MAC + 7 + "02"));
	}

	@Test
	public void offlineAckMarksConnectingDeviceOffline() throws Exception {
		SdkApplication.getInstance(RuntimeEnvironment.getApplication()).setAppStatus(SdkApplication.AppStatus.READY);
		heater.start();
		assertNotNull(PacketManager.getAllCachedPacket().get(MAC + 6));
		// A command 6 reply with ack 0x02 is expected to drop the pending command and set the
		// device OFFLINE.
		TcpResponseHandler.handleTcpResponse(RuntimeEnvironment.getApplication(), reply("1A2B3C4D", MAC, 0x06, 0x02, ""));
		assertNull(PacketManager.getAllCachedPacket().get(MAC + 6));
		assertEquals(DeviceStatus.OFFLINE, heater.getStatus());
	}

	@Test
	public void tokenInvalidReplyGetsNewTokenAndResealsPendingRequests() throws Exception {
		SdkApplication.getInstance(RuntimeEnvironment.getApplication());
		Constants.APP_TOKEN = "11111111";
		heater.getDeviceData("02");
		RetainPacket read = PacketManager.getAllCachedPacket().get(MAC + 7 + "02");
		// Dropping 12 hex chars removes the length and token, so the rest of the request can be
		// compared after the token changes. The send time of 1 marks the read as already sent.
		String before = plain(read.getHexPacket()).substring(12);
		read.setPrevSendTime(1);

		// Ack 0x01 on the read is expected to adopt the reply's token and queue a token request
		// under key "3", whose header holds length 0x1A and the new token.
		TcpResponseHandler.handleTcpResponse(RuntimeEnvironment.getApplication(), reply("22222222", MAC, 0x07, 0x01, ""));
		assertEquals("22222222", Constants.APP_TOKEN);
		RetainPacket retoken = PacketManager.getAllCachedPacket().get("" + 3);
		assertEquals("001A22222222", plain(retoken.getHexPacket()).substring(0, 12));

		TcpResponseHandler.handleTcpResponse(RuntimeEnvironment.getApplication(), reply("33333333", "000000000000", 0x03, 0, ""));
		assertNull(PacketManager.getAllCachedPacket().get("" + 3));
		// After the command 3 answer, the pending read must keep its body but be resealed with the
		// latest token, and its send time must be reset to 0.
		assertEquals("001D33333333" + before, plain(read.getHexPacket()));
		assertEquals(0, read.getPrevSendTime());
	}

	@Test
	public void modeChangeAfterShortTypeOneFrameWritesNoNullText() throws Exception {
		Constants.APP_TOKEN = "1A2B3C4D";
		heater.getDeviceData("01");
		// Only 14 bytes of the block arrive, so the heater holds a short frame. The write that
		// changeMode builds must still decode to plain hex.
		TcpResponseHandler.handleTcpResponse(RuntimeEnvironment.getApplication(), reply("1A2B3C4D", MAC, 0x07, 0, "000001" + BLOCK01.substring(0, 28)));
		heater.changeMode("01");
		// changeMode queues its write under the same key as the block 01 read.
		String write = plain(PacketManager.getAllCachedPacket().get(MAC + 7 + "01").getHexPacket());
		// readings, then power off, set point, mode 01, unset mode temperatures, protections, lock, rail off, smart mode FF
		assertEquals("000001" + "5338000004FFFF05E6FFB0FFFFFF" + "002801FFFFFFFFFF282800FFFF", write.substring(52));
	}

	/** The packet in hex with bytes 8.. decrypted by the token in its header. */
	private static String plain(byte[] packet) {
		// Bytes 2 to 5 hold the token that serves as the key; bytes 0 to 7 stay in clear.
		byte[] body = VerifyTools.tokensDecrypt(Arrays.copyOfRange(packet, 2, 6), Arrays.copyOfRange(packet, 8, packet.length));
		return HexHelper.bytesToHexString(Arrays.copyOf(packet, 8)) + HexHelper.bytesToHexString(body);
	}

	/** A server reply as the contract lays it out, encrypted with its header token. */
	private static String reply(String token, String mac, int cmd, int ack, String body) {
		// Everything after the length and token fields; the length counts those 6 bytes as well.
		// Example: an empty body gives 20 bytes here, so length 26, 0x1A.
		String hex = "0000" + "00" + mac + "000000000000" + String.format("0000%02X%02X00", cmd, ack) + body;
		byte[] p = HexHelper.hexStringToBytes(String.format("%04X", hex.length() / 2 + 6) + token + hex);
		// As on the device side, only bytes 8 onward are encrypted, keyed by the header token.
		byte[] sealed = VerifyTools.tokensEncrypt(HexHelper.hexStringToBytes(token), Arrays.copyOfRange(p, 8, p.length));
		System.arraycopy(sealed, 0, p, 8, sealed.length);
		return HexHelper.bytesToHexString(p);
	}
}
