package com.zalmenia.model;

/**
 * One row of the device table: MAC (or MAC plus slave id), 8-hex product type, vendor code and name.
 */
public class Listinfo {
	public String mac;
	public String type;
	public String vcode;
	public String name;

	public Listinfo(String mac, String type, String vcode, String name) {
		this.mac = mac;
		this.type = type;
		this.vcode = vcode;
		this.name = name;
	}
}
