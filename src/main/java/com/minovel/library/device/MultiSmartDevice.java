package com.minovel.library.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MultiSmartDevice extends SmartDevice{
	
	private List<SmartDevice> mDevicesMap = new ArrayList<SmartDevice>();
	private List<String> mKeyMap = new ArrayList<String>();

	public MultiSmartDevice(Context context) {
		super(context);
	}
	
	public List<SmartDevice> getSmartDevices(){
		return mDevicesMap;
	}
	
	/**
	 * Duplicates are detected by mac plus slave id, not by object identity. The device entity must
	 * be non-null.
	 */
	public void addSmartDevice(SmartDevice smartDevice){
		String key = smartDevice.getDeviceEntity().getMac()+smartDevice.getDeviceEntity().getSlaveid();
		if(mKeyMap.contains(key)){
			return;
		}
		mKeyMap.add(key);
		mDevicesMap.add(smartDevice);
	}
	
	/**
	 * The keys follow the new list, so its devices are not added twice and earlier ones can be again.
	 */
	public void setSmartDevices(List<SmartDevice> device){
		mDevicesMap = device;
		mKeyMap.clear();
		for (SmartDevice smartDevice : device) {
			mKeyMap.add(smartDevice.getDeviceEntity().getMac()+smartDevice.getDeviceEntity().getSlaveid());
		}
	}

}
