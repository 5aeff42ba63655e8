/*
 * Creates a new, unconfigured SmartDevice subclass for a numeric device-type code. The string
 * overload converts its argument and delegates to the int overload. The int overload compares the
 * code with AbstractSmartDevice.DeviceType constants in a fixed order and returns on the first
 * match. Several codes map to the same class and differ only in the heat type set on it or in the
 * code stored through setDeviceType. Dispatcher and unmatched codes both return null, so callers
 * must check the result.
 */
package com.minovel.library.device;

import android.content.Context;

import com.minovel.library.util.HexHelper;

public class SmartDeviceFactory {
    /**
     * The type string is converted by HexHelper.HexConverDec into the numeric type code that
     * the overload below matches on, so only the string's value decides the device class.
     */
    public static SmartDevice getSmartDeviceInstance(String deviceTypeString, Context context) {
        return getSmartDeviceInstance((int) HexHelper.HexConverDec(deviceTypeString), context);
    }

    /**
     * Branches are tested top to bottom, so if two DeviceType constants shared a code, the earlier
     * branch would win.
     */
    public static SmartDevice getSmartDeviceInstance(int devicetype, Context context) {
        SmartDevice device = null;
        // HeatDevice gets COMMON here. HeatWaterType gets WATER, and HeatElecType,
        // ColorVirtualHeatType and the four slave types further down all get ELEC.
        if (devicetype == AbstractSmartDevice.DeviceType.HeatType.getType()) {//速热炉
            device = new HeatDevice(context);
            ((HeatDevice) device).setHeatType(HeatDevice.HeatType.COMMON);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.AirType.getType()) {//暖风机
            device = new AirDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.HostType.getType()) {//一代无线主机
            device = new MultiSmartDevice(context);
            ((MultiSmartDevice) device).setDeviceType(devicetype);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.HostEthernetType.getType()) {//一代无线主机
            device = new MultiSmartDevice(context);
            ((MultiSmartDevice) device).setDeviceType(devicetype);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.HostGprsType.getType()) {//一代无线主机
            device = new MultiSmartDevice(context);
            ((MultiSmartDevice) device).setDeviceType(devicetype);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.RailHeartType.getType()) {//轨道供暖器
            // COMMON is also the default value of the heatType field.
            device = new RailHeatDevice(context);
            ((RailHeatDevice) device).setRailHeatType(RailHeatDevice.RailHeartType.COMMON);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.PluginType.getType()) {//轨道供暖器
            device = new PluginDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.HeadType.getType()) {//头盔
            device = new HeaderDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.PluginTypeStrong.getType()) {//轨道供暖器（强电）
            device = new PluginDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.BoilerType.getType()) {//锅炉
            device = new BoilerDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.RocType.getType()) {//液位报警器
            device = new RocDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.PowerType.getType()) {// 电插座
            device = new PowerDistributer(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.HeatElecType.getType()) {//电加热炉
            device = new HeatDevice(context);
            ((HeatDevice) device).setHeatType(HeatDevice.HeatType.ELEC);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.HeatWaterType.getType()) {//空气能热水器
            device = new HeatDevice(context);
            ((HeatDevice) device).setHeatType(HeatDevice.HeatType.WATER);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.Dispatcher.getType()) {//集中器
            return null;
        } else if (devicetype == AbstractSmartDevice.DeviceType.AirOsdType.getType()) {//新风机（OSD房间控制设备）
            device = new AirOsdDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.AirOsdTzType.getType()) {//新风机（OSD）
            device = new AirOsdTzDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.AirMediaType.getType()) {//新风机（OSD）
            device = new AirMediaDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.AirKingType.getType()) {//新风机（OSD）
            device = new AirKingDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.LolutBjType.getType()) {//demo产品
            device = new LolutDemoDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.AirPureType.getType()) {// 空气净化器
            device = new AirPureDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.WaterPureType.getType()) {// 净水器
            device = new WaterPureDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.HotWaterType.getType()) {// 空地板热水器
            device = new HotWaterDevice(context);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.ColorHostType.getType()) {     //彩屏一代无线主机
            device = new MultiSmartDevice(context);
            ((MultiSmartDevice) device).setDeviceType(devicetype);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.ColorVirtualHeatType.getType()) {//彩屏虚拟电加热炉
            device = new HeatDevice(context);
            ((HeatDevice) device).setHeatType(HeatDevice.HeatType.ELEC);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.WhiteSlaveType.getType()) {//折弯无线从机
            device = new HeatDevice(context);
            ((HeatDevice) device).setHeatType(HeatDevice.HeatType.ELEC);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.RectSlaveOneType.getType()) {//方形无线从机（1）
            device = new HeatDevice(context);
            ((HeatDevice) device).setHeatType(HeatDevice.HeatType.ELEC);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.RectSlaveTwoType.getType()) {//方形无线从机（2）
            device = new HeatDevice(context);
            ((HeatDevice) device).setHeatType(HeatDevice.HeatType.ELEC);
            return device;
        } else if (devicetype == AbstractSmartDevice.DeviceType.RoundSlaveOneType.getType()) {//圆形无线从机（1）
            device = new HeatDevice(context);
            ((HeatDevice) device).setHeatType(HeatDevice.HeatType.ELEC);
            return device;
        } else {
            return null;
        }
    }
}
