package com.zalmenia.model;

import android.graphics.Bitmap;

/**
 * A device icon keyed by MAC plus slave id.
 */
public class MyBitMap {
	public String deviceid;
	public Bitmap icon;

	public MyBitMap(String deviceid, Bitmap icon) {
		this.deviceid = deviceid;
		this.icon = icon;
	}
}
