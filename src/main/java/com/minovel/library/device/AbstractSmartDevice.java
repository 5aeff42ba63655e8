/*
 * Base state shared by every device type: protocol header values (token, command, server protocol
 * version, flag, ack and related fields), a DeviceEntity that carries type, mac, validate code and
 * slave id, and the Android Context. The hex constructor decodes a fixed-layout frame header by
 * character offset, and only the token, server protocol version and command are written into
 * fields. Subclasses supply start() and getString. DeviceType pairs each numeric type code with
 * its eight-digit hex text.
 */
package com.minovel.library.device;

import android.content.Context;

import com.minovel.library.config.Constants;
import com.minovel.library.util.HexHelper;

public abstract class AbstractSmartDevice {

    /**
     * Starts as Constants.APP_TOKEN and keeps that value until setToken runs, which parseHexString
     * does when the hex constructor is used.
     */
    private String	        token			= Constants.APP_TOKEN;
    private int             packIndex;
    protected DeviceStatus	status;
    protected String crcToken;
    protected int cmd;
    protected int serverProtVersion;
    protected String dataField;
    protected String cmdField;
    protected int flag;
    protected int ack;

    protected DeviceEntity deviceEntity;
    
    protected Context mContext;

	/**
	 * Returns a conversion of the code only when it equals some DeviceType code; any unknown code
	 * falls back to "00000001", the HeatType text. Example: 0x00040001 matches PluginType and goes
	 * through HexHelper.DecConvertHex, while 7 matches nothing and yields "00000001".
	 */
	public static String getDeviceTypeFullValue(int type){
		for(DeviceType tp : AbstractSmartDevice.DeviceType.values()){
			if(tp.getType()==type){
				return HexHelper.DecConvertHex(type);
			}
		}
		return "00000001";
	}
    
    /**
     * typeString is written out by hand, not computed from type, so a new constant must keep the
     * two in agreement, e.g. 515 is 0x203, giving "00000203".
     */
    public enum DeviceType{
        HeatType(0x00000001,"00000001"),//电暖器 
        RailHeartType(0x00010001,"00010001"),
        HostType(0x00000201,"00000201"),
        AirType(0x00000101,"00000101"), //空调 
        PluginType(0x00040001,"00040001"),//插座 
        PluginTypeStrong(0x00040002,"00040002"),//插座 
        HeadType(0x00000401,"00000401"),//头控 
        BoilerType(0x00020001,"00020001"),//锅炉 
        RocType(0x00060001,"00060001"),//摇头机 
        PowerType(0x00000003,"00000003"),//电量设备
        HeatElecType(2,"00000002"),//电暖器 
        HeatWaterType(4,"00000004"),//水暖器 
        Dispatcher(5,"00000005"),//调度器
        
        AirOsdType(0x00080001,"00080001"),//CU板 
        AirOsdTzType(0x00080002,"00080002"),//天柱板

        AirKingType(0x00070101,"00070101"),
        AirMediaType(0x00070001,"00070001"),//CU板 
        LolutBjType(287454020,"11223344"),//北京新风机
        AirPureType(287454037,"11223355"),//空气净化器/* Air purifier */
        WaterPureType(287454054,"11223366"),//净水器/* Water purifier */
        HotWaterType(287454071,"11223377"),//热水器/* Water heater */
        
        HostEthernetType(515,"00000203"),//Ethernet 
        HostGprsType(516,"00000204"),//Gprs 
    
        ColorHostType(16777729,"01000201"),//彩屏主机 
        ColorVirtualHeatType(16777218,"01000002"),//彩屏虚拟电暖器 
        WhiteSlaveType(100663298,"06000002"),//白色从机 
        RectSlaveOneType(150994946,"09000002"),//矩形从机1
        RectSlaveTwoType(201326594,"0C000002"),//矩形从机2 
        RoundSlaveOneType(251658242,"0F000002");//圆形从机1
        
        private final int type; 
        private final String typeString;
        
        DeviceType(int type,String typeString){  
            this.type = type;
            this.typeString = typeString;
        }
        
        public int getType() {  
            return type;  
        }  
        
        public String getTypeString() {  
            return typeString;  
        } 
    }
    
    public enum DeviceStatus{
    	START,
    	CONNECTTED,
    	OFFLINE,
    	FAIL
    }

    protected AbstractSmartDevice(Context context) {
		mContext = context;		
	}
    
    /**
     * parseHexString runs inside the base constructor, before any subclass field initializers, so
     * a subclass override would see its own fields unset, and its initializers would then
     * overwrite anything it stored in them.
     */
    protected AbstractSmartDevice(Context context,String hex) {
		mContext = context;
		parseHexString(hex);
	}
    
    public Context getContext(){
    	return mContext;
    }

    protected abstract String getString(String str, int index);

    public abstract void start();

    /**
     * 解析16进制的数据
     * 
     * @param hex
     */
    protected void parseHexString(String hex) {
        //协议号
        long  cmd = HexHelper.HexConverDec(hex.substring(0, 2));
        //数据类别标记
        long flag = HexHelper.HexConverDec(hex.substring(2, 4));
        // Two hex characters make one byte: command 0-1, flag 2-3, token 4-11 (kept as text),
        // index 12-13, and so on, with the payload from 52 on. A string shorter than 52 characters
        // throws StringIndexOutOfBoundsException; exactly 52 gives an empty payload.
        String token = hex.substring(4, 12);
        long index = HexHelper.HexConverDec(hex.substring(12, 14));
        long packType = HexHelper.HexConverDec(hex.substring(14, 16));
        long serverProtVersion = HexHelper.HexConverDec(hex.substring(16, 18));
        String datafield = hex.substring(18, 30);
        String cmdfield = hex.substring(30, 42);
        long ack = HexHelper.HexConverDec(hex.substring(42, 44));
        long errorcode = HexHelper.HexConverDec(hex.substring(44, 46));
        long stringLen = HexHelper.HexConverDec(hex.substring(46, 48));
        long crc = HexHelper.HexConverDec(hex.substring(48, 50));
        long end = HexHelper.HexConverDec(hex.substring(50, 52));
        String data = hex.substring(52);

        // Only these three values are stored; flag, ack, packIndex, dataField and cmdField keep
        // their previous values. Each value fits in two hex digits (at most 255), so the int casts
        // lose nothing.
        setToken(token);
        setServerProtVersion((int) serverProtVersion);
        setCmd((int) cmd);
    }
 
    public DeviceEntity getDeviceEntity() {
        return deviceEntity;
    }
 
    public void setDeviceEntity(DeviceEntity deviceEntity) {
        this.deviceEntity = deviceEntity;
    }
    
    /**
     * Uses slave id "00-00"; with the dashes removed this is "0000", the value that
     * DeviceManager.putBaseDevice treats as needing no link to a multi-device.
     */
    public void setDeviceEntity(String deviceTypeString,String mac,String validateCode){
    	DeviceEntity deviceEntity = new DeviceEntity();
    	deviceEntity.setMac(mac);
    	deviceEntity.setValidatecode(validateCode);
    	deviceEntity.setPrdtype(deviceTypeString);
    	deviceEntity.setSlaveid("00-00");
    	setDeviceEntity(deviceEntity);
    }
    
    /**
     * Builds a fresh entity each time, so it replaces the earlier entity instead of updating it.
     */
    public void setDeviceEntity(String deviceTypeString,String mac,String validateCode,String slaveid){
    	DeviceEntity deviceEntity = new DeviceEntity();
    	deviceEntity.setMac(mac);
    	deviceEntity.setValidatecode(validateCode);
    	deviceEntity.setPrdtype(deviceTypeString);
    	deviceEntity.setSlaveid(slaveid);
    	setDeviceEntity(deviceEntity);
    }
    
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCmdField() {
        return cmdField;
    }

    public void setCmdField(String cmdField) {
        this.cmdField = cmdField;
    }

    public String getDataField() {
        return dataField;
    }

    public void setDataField(String dataField) {
        this.dataField = dataField;
    }

    public int getServerProtVersion() {
        return serverProtVersion;
    }

    public void setServerProtVersion(int serverProtVersion) {
        this.serverProtVersion = serverProtVersion;
    }

    public String getCrcToken() {
        return crcToken;
    }

    public void setCrcToken(String crcToken) {
        this.crcToken = crcToken;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

	public DeviceStatus getStatus() {
		return status;
	}

	public void setStatus(DeviceStatus status) {
		this.status = status;
	}

	public int getPackIndex() {
		return packIndex;
	}

	public void setPackIndex(int packIndex) {
		this.packIndex = packIndex;
	}
    
    public int getAck() {
        return ack;
    }

    public void setAck(int ack) {
        this.ack = ack;
    }
    
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

}
