package com.minovel.library.device;

/**
 * mac: 12 uppercase hex chars; slaveid: "00-00" for a base device, else 4 hex chars;
 * prdtype: the 8-hex type.
 */
public class DeviceEntity {

	private String mac;
	private String slaveid;
	private String prdtype;
	private String validatecode;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSlaveid() {
		return slaveid;
	}

	public void setSlaveid(String slaveid) {
		this.slaveid = slaveid;
	}

	public String getPrdtype() {
		return prdtype;
	}

	public void setPrdtype(String prdtype) {
		this.prdtype = prdtype;
	}

	public String getValidatecode() {
		return validatecode;
	}

	public void setValidatecode(String validatecode) {
		this.validatecode = validatecode;
	}
}
