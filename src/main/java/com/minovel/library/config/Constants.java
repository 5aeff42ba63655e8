package com.minovel.library.config;

public class Constants {

	/** 8 hex chars; replaced by the token of every received TCP header. */
	public static String APP_TOKEN = "00000000";

	public enum Command {
		CmdInit(0x01),
		CmdReg(0x02),
		CmdReToken(0x03),
		CmdForward(0x04),
		CmdBeat(0x05),
		CmdConnect(0x06),
		CmdDataRW(0x07),
		CmdAdd(0x08),
		CmdCancel(0x09),
		CmdDelete(0x0A),
		CmdSumerTime(0x0B),
		CmdPush(0x0C),
		CmdDataAddDeviceAp(0x0D),
		CmdOfflinePush(0x0E);

		private final int cmd;

		Command(int cmd) {
			this.cmd = cmd;
		}

		public int getCmd() {
			return cmd;
		}
	}

	/** 0x00 is ok, 0xFF a device push and 0x40 a failed delete, so none of them is used here. */
	public enum Ack {
		AckTokenInvalid(0x01),
		AckOffline(0x02),
		AckNoDevice(0x03),
		AckRejected(0x04),
		AckValideFail(0x05),
		AckConnFull(0x06);

		private final int ack;

		Ack(int ack) {
			this.ack = ack;
		}

		public int getAck() {
			return ack;
		}
	}
}
