package com.zalmenia.model;

import java.util.ArrayList;

/**
 * The MACs of all stored devices.
 */
public class Deviceinfo {
	private ArrayList<String> deviceslist;

	public Deviceinfo(ArrayList<String> deviceslist) {
		this.deviceslist = deviceslist;
	}

	public ArrayList<String> getDeviceslist() {
		return deviceslist;
	}
}
