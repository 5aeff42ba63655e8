package com.minovel.library.util;

/**
 * The packet cipher: every byte is XOR-ed with token[j % 4], j counted from the slice start.
 */
public class VerifyTools {

	public static byte[] tokensEncrypt(byte[] token, byte[] data) {
		byte[] out = new byte[data.length];
		for (int j = 0; j < data.length; j++) {
			out[j] = (byte) (data[j] ^ token[j % 4]);
		}
		return out;
	}

	public static byte[] tokensDecrypt(byte[] token, byte[] data) {
		return tokensEncrypt(token, data);
	}
}
