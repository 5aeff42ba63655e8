/*
 * A process-wide static registry that maps a key to a SmartDevice; the key is the mac followed by
 * the slave id with its dashes removed. The map is a ConcurrentHashMap, and getAllSmartDevices
 * returns it live, not as a copy. putBaseDevice also attaches a slave device to each
 * MultiSmartDevice in the map that has the same mac.
 */
package com.minovel.library.device;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
	
	
	protected final static Map<String, SmartDevice> DEVICE_MAP = new ConcurrentHashMap<String, SmartDevice>();
	
	/**
	 * 通过 key 获取设备
	 * @param key  mac + slaveid
	 */
	public static SmartDevice getSmartDevice(String key){
		// ConcurrentHashMap holds no null values, so this returns the same result as a plain get.
		if(DEVICE_MAP.containsKey(key)){
			return DEVICE_MAP.get(key);
		}
		return null;
	}

	public static SmartDevice getDevice(String mac, String addrSlave) {
		// Dashes are removed from both parts here, but putDevice removes them only from the slave
		// id. For this lookup to find a device, the mac given to putDevice must already have no
		// dashes.
		String sMac = mac.replace("-", "");
		String sSlave = addrSlave.replace("-", "");
		
		return getSmartDevice(sMac+sSlave);
	}
	
	public static void putDevice(String mac,SmartDevice device,String addrSlave){
		DEVICE_MAP.put(mac + addrSlave.replace("-", ""), device);
		Log.e("putDevice","mac:"+mac);
		Log.e("putDevice","devicemapsize:"+DEVICE_MAP.size());
	}
	
	public static void deleteDevice(String mac,String addrSlave){
		DEVICE_MAP.remove(mac + addrSlave.replace("-", ""));
	}
	
	/**
	 * Stores the device under deviceKey exactly as given. If addrSlave is not "0000", every map
	 * entry is scanned. Each device and every MultiSmartDevice involved needs a DeviceEntity with
	 * a mac, or the scan throws.
	 */
	public static void putBaseDevice(String deviceKey,SmartDevice device,String addrSlave){
		DEVICE_MAP.put(deviceKey, device);
		Log.e("putBaseDevice", "addrSlave:"+addrSlave);
		if(!"0000".equals(addrSlave)){
			for (String key : DEVICE_MAP.keySet()) {
				SmartDevice smartDevice = DEVICE_MAP.get(key);
				if(smartDevice instanceof MultiSmartDevice){
					MultiSmartDevice multiSmartDevice = (MultiSmartDevice) smartDevice;
					String masterMac = smartDevice.getDeviceEntity().getMac();
					String deviceMac = device.getDeviceEntity().getMac();
					boolean contains = multiSmartDevice.getSmartDevices().contains(device);
					if(deviceMac.equals(masterMac) && !contains){
						multiSmartDevice.addSmartDevice(device);
						device.setMultiSmartDevice(multiSmartDevice);
						Log.e("!!!!!", "multiSmartDevice.getSmartDevices()"+multiSmartDevice.getSmartDevices().size());
					}
				}
			}
		}
	}

	public static Map<String, SmartDevice> getAllSmartDevices(){
		return DEVICE_MAP;
	}

}
