package com.minovel.library.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MultiSmartDevice extends SmartDevice{
	
	private List<SmartDevice> mDevices = new ArrayList<SmartDevice>();
	private List<String> mKeys = new ArrayList<String>();

	public MultiSmartDevice(Context context) {
		super(context);
	}
	
	public List<SmartDevice> getSmartDevices(){
		return mDevices;
	}
	
	/**
	 * Duplicates are detected by mac plus slave id, not by object identity. The device entity must
	 * be non-null.
	 */
	public void addSmartDevice(SmartDevice smartDevice){
		String key = smartDevice.getDeviceEntity().getMac()+smartDevice.getDeviceEntity().getSlaveid();
		if(mKeys.contains(key)){
			return;
		}
		mKeys.add(key);
		mDevices.add(smartDevice);
	}
	
	/**
	 * The keys follow the new list, so its devices are not added twice and earlier ones can be again.
	 */
	public void setSmartDevices(List<SmartDevice> devices){
		mDevices = devices;
		mKeys.clear();
		for (SmartDevice smartDevice : devices) {
			mKeys.add(smartDevice.getDeviceEntity().getMac()+smartDevice.getDeviceEntity().getSlaveid());
		}
	}

}
