/*
 * Holds one pending request: the mac, cmd and secondCmd that PacketManager builds its key from,
 * the sealed bytes, the observer to call, and its send bookkeeping.
 */
package com.minovel.library.data;

import com.minovel.library.util.DataSendDelegate;

/**
 * A request waiting for its reply. hexPacket holds the raw bytes written to the socket.
 */
public class RetainPacket {

	private int cmd;
	private String mac;
	/**
	 * A null secondCmd counts as "" in the PacketManager key.
	 */
	private String secondCmd;
	/**
	 * regetToken replaces these bytes with the same request resealed under the new token.
	 */
	private byte[] hexPacket;
	private DataSendDelegate packObserver;
	private long prevSendTime;
	/**
	 * Reset to 0 together with prevSendTime whenever the packet is resealed.
	 */
	private int countSent;

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSecondCmd() {
		return secondCmd;
	}

	public void setSecondCmd(String secondCmd) {
		this.secondCmd = secondCmd;
	}

	public byte[] getHexPacket() {
		return hexPacket;
	}

	public void setHexPacket(byte[] hexPacket) {
		this.hexPacket = hexPacket;
	}

	public DataSendDelegate getPackObserver() {
		return packObserver;
	}

	public void setPackObserver(DataSendDelegate packObserver) {
		this.packObserver = packObserver;
	}

	/** 0 until the packet is first sent. */
	public long getPrevSendTime() {
		return prevSendTime;
	}

	public void setPrevSendTime(long prevSendTime) {
		this.prevSendTime = prevSendTime;
	}

	public int getCountSent() {
		return countSent;
	}

	public void setCountSent(int countSent) {
		this.countSent = countSent;
	}
}
