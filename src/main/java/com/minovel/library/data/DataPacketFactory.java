package com.minovel.library.data;

import android.content.Context;

import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.config.Constants.Command;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.VerifyTools;

import java.util.Arrays;

/**
 * Builds TCP requests. Header: length(2) token(4) flag(2) end(1) device mac(6) server mac(6)
 * additionInfo(1) isRead(1) cmd(1) ack(1) subCount(1), then the body. Bytes from 8 on are
 * encrypted with the header token.
 */
public class DataPacketFactory {

	private static final int ACK_PUSH = 0xFF;

	public static byte[] createDataPacketDeviceConnect(SmartDevice device) {
		return createPacket(Constants.APP_TOKEN, device.getDeviceEntity().getMac(), 0, device.getCmd(), 0, "");
	}

	/** Body: slave id + block + data. Only a CmdDataRW read is marked isRead. */
	public static byte[] createDataPacketExchangeData(SmartDevice device, String subCmd, boolean write, String data) {
		int isRead = !write && device.getCmd() == Command.CmdDataRW.getCmd() ? 1 : 0;
		return createPacket(Constants.APP_TOKEN, device.getDeviceEntity().getMac(), isRead, device.getCmd(), 0,
				slaveId(device) + subCmd + data);
	}

	/** Answer to a device push: CmdDataRW with ack 0xFF, which the server does not answer. */
	public static byte[] createDataPacketExchangeDataFeedback(SmartDevice device, String subCmd, boolean write, String data) {
		return createPacket(Constants.APP_TOKEN, device.getDeviceEntity().getMac(), 0, device.getCmd(), ACK_PUSH,
				slaveId(device) + subCmd + data);
	}

	/** A query has an empty body; a set sends the new zone byte followed by the old one. */
	public static byte[] createTimeZoneDataPacketExchangeData(SmartDevice device, String subCmd, boolean setLocal, String time) {
		return createPacket(Constants.APP_TOKEN, device.getDeviceEntity().getMac(), setLocal ? 0 : 1, device.getCmd(), 0,
				setLocal ? time : "");
	}

	public static byte[] createDataPacketPushFeedback(Context context, String body) {
		return createPacket(Constants.APP_TOKEN, "", 0, Command.CmdPush.getCmd(), 0, body);
	}

	/** App-level request (mac ""). CmdInit goes out with the token 00000000. */
	public static byte[] createDataPacketApp(Command command) {
		String token = command == Command.CmdInit ? "00000000" : Constants.APP_TOKEN;
		return createPacket(token, "", 0, command.getCmd(), 0, "");
	}

	/** The same request sealed with the current APP_TOKEN. */
	public static byte[] renewToken(byte[] packet) {
		byte[] plain = packet.clone();
		byte[] body = VerifyTools.tokensDecrypt(Arrays.copyOfRange(packet, 2, 6), Arrays.copyOfRange(packet, 8, packet.length));
		System.arraycopy(body, 0, plain, 8, body.length);
		return seal(plain, Constants.APP_TOKEN);
	}

	private static String slaveId(SmartDevice device) {
		return device.getDeviceEntity().getSlaveid().replace("-", "");
	}

	private static byte[] createPacket(String token, String mac, int isRead, int cmd, int ack, String body) {
		String hex = "0000" + "00" + (mac.length() == 0 ? "000000000000" : mac) + Config.SERVER_MAC
				+ String.format("00%02X%02X%02X00", isRead, cmd, ack) + body;
		return seal(HexHelper.hexStringToBytes(String.format("%04X", hex.length() / 2 + 6) + token + hex), token);
	}

	private static byte[] seal(byte[] plain, String token) {
		byte[] key = HexHelper.hexStringToBytes(token);
		System.arraycopy(key, 0, plain, 2, 4);
		byte[] cipher = VerifyTools.tokensEncrypt(key, Arrays.copyOfRange(plain, 8, plain.length));
		System.arraycopy(cipher, 0, plain, 8, cipher.length);
		return plain;
	}
}
