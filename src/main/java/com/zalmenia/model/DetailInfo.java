package com.zalmenia.model;

/**
 * Stored state of a device; a null field means "not set".
 */
public class DetailInfo {
	public String deviceid;
	public Integer switchstate;
	public Double indoortemp;
	public Double temp;
	public Double humidity;
	public Integer mode;

	public DetailInfo(String deviceid, Integer switchstate, Double indoortemp, Double temp, Double humidity, Integer mode) {
		this.deviceid = deviceid;
		this.switchstate = switchstate;
		this.indoortemp = indoortemp;
		this.temp = temp;
		this.humidity = humidity;
		this.mode = mode;
	}
}
