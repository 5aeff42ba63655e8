/*
 * Holds a heater's state. The setType*Data methods each drop a six-character prefix and read fixed
 * offsets of the remaining hex text into fields. getDataFieldTypeOne rebuilds a type-one payload
 * from those fields, while the type zero, two and seven getters return the raw text stored by
 * their setters. changeMode updates mode and then calls commit(null). TmpUtils converts each
 * temperature to or from two hex characters.
 */
package com.minovel.library.device;

import android.content.Context;

import com.minovel.library.util.DataTypeConverter;
import com.minovel.library.util.Log4j;
import com.minovel.library.util.ModeSumUtil;
import com.minovel.library.util.StateUtil;
import com.minovel.library.util.TmpUtils;

public class HeatDevice extends SmartDevice{
	protected String mode = "0";
	private int alarmStatus;
	private boolean IsHeating;
	private boolean IsRailOn;
	
	private float externalTpt;
	private float tptHightProtected;
	private float tptCalibrated;
	/**
	 * A mode temperature of zero means "no value": getDataFieldTypeOne writes it as "FF", and
	 * setTypeOneData leaves the field unchanged when it reads "FF". A real reading of zero
	 * therefore cannot be sent.
	 */
	private float tptComfortableMode = 0;
	private float tptSaveEnergyMode = 0;
	private float tptEntertainmentMode;
	private float tptEnomicMode = 0;
	private float tptProgramMode = 0;
	private String sensorType;
	/**
	 * The default is eight characters, the width of the slot this fills in the type-one payload.
	 */
	private String reserved0 = "FFFFFFFF";
	private String reserved01 = "";
	private String reserved02;
	private String smartMode = "FF";
	private int  ModeCheack;
	private String ModeData;
	
	public void setAlarmStatus(int alarmStatus) {
		this.alarmStatus = alarmStatus;
	}
	
	public int getAlarmStatus(){
		return alarmStatus;
	}
	
	public HeatType getHeatType() {
		return heatType;
	}
	
	public void setHeatType(HeatType heatType) {
		this.heatType = heatType;
	}
	
	public boolean  isIsHeating() {
		return IsHeating;
	}
	public boolean  IsRailOn() {
		return IsRailOn;
	}
	
	public void setIsHeating(boolean isHeating) {
		this.IsHeating = isHeating;
	}
	
	public void  setIsRailOn(boolean isRaiLon) {
		this.IsRailOn = isRaiLon;
	}
	
	public HeatType heatType  = HeatType.COMMON;
	
	public enum HeatType {
		WATER, ELEC, COMMON
	}

	public HeatDevice(Context context) {
		super(context);
	}
	
	public HeatDevice(Context context,String hex) {
		super(context,hex);
	}

	/**
	 * The mode is stored before commit(null), so the commit runs with the new mode in place.
	 */
	@Override
	public void changeMode(String mode) {
		setMode(mode);
		commit(null);
	}

	@Override
	protected String getDataFieldTypeOne() {
		// Writes the layout that setTypeOneData reads, as long as each converter emits two
		// characters: temperatures at 0-3, the heating flag at 4-5, status bytes up to 17, "FF" at
		// 18-19, reserved0 at 20-27, power-on at 28-29, and so on up to the smart mode at 52-53
		// and the reserved tail.
		StringBuffer buffer = new StringBuffer();
		buffer.append(TmpUtils.tptToData(getInnerTpt()));
		buffer.append(TmpUtils.tptToData(getExternalTpt()));
		if(isIsHeating()){
			buffer.append("01");
		}else{
			buffer.append("00");
		}
		buffer.append(DataTypeConverter.DecConvertHex(getAlarmStatus()));
		buffer.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));
		buffer.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()));
		buffer.append(DataTypeConverter.DecConvertHex(getBatteryStrenth()));
		buffer.append(DataTypeConverter.DecConvertHex(getCurrentStrength()));
		buffer.append(DataTypeConverter.DecConvertHex(getVoltage()));
		// This fills chars 18-19, where setTypeOneData reads the first power byte; the stored
		// power is never written back.
		buffer.append("FF");
		buffer.append(getReserved0());
		if(getPowerOn()){
			buffer.append("01");
		}else{
			buffer.append("00");
		}
		buffer.append(TmpUtils.tptToData(getTptSetting()));
		
		buffer.append(getMode());
		if(getComfortableModeTpt()==0){
			buffer.append("FF");
		}else{
			buffer.append(TmpUtils.tptToData(getComfortableModeTpt()));
		}
		
		if(getSaveEnergyModeTpt()==0){
			buffer.append("FF");
		}else{
			buffer.append(TmpUtils.tptToData(getSaveEnergyModeTpt()));
		}
		
		if(getEntertainmentModeTpt()==0){
			buffer.append("FF");
		}else{
			buffer.append(TmpUtils.tptToData(getEntertainmentModeTpt()));
		}
		
		if(getOutsideModeTpt()==0){
			buffer.append("FF");
		}else{
			buffer.append(TmpUtils.tptToData(getOutsideModeTpt()));
		}
		
		if(getProgramModeTpt()==0){
			buffer.append("FF");
		}else{
			buffer.append(TmpUtils.tptToData(getProgramModeTpt()));
		}
		
		buffer.append(TmpUtils.tptToData(getTptLowProtected()));
		buffer.append(TmpUtils.tptToData(getTptHightProtected()));
		if(getLock()){
			buffer.append("01");
		}else{
			buffer.append("00");
		}
		// The rail mode is written only when the rail is on; "FF" is the value setTypeOneData
		// reads back as rail off.
		if(this.IsRailOn){
		buffer.append(DataTypeConverter.DecConvertHex(getRailMode()));}else{
			buffer.append("FF");
		}
		// smartMode and reserved01 are filled only by a full setTypeOneData frame. Until then
		// they go out as "FF" and nothing.
		buffer.append(getSmartMode());
		buffer.append(getReserved());
        return buffer.toString();
	}
	
	/**
	 * Stays null until setTypeTwoData runs, so getDataFieldTypeTwo returns null before that.
	 */
	private String typetwodata = null;

	@Override
	protected String getDataFieldTypeTwo() {
		return typetwodata;
	}
	
	@Override
	public void setTypeZeroData(String data) {
		// Unlike the type two and seven setters, this stores the whole string including its
		// six-character prefix. Chars 6-7 of the payload (alarm) are skipped here.
		typezerodata = data;
		data = data.substring(6, data.length());
		setInnerTpt(TmpUtils.DataToTpt(data.substring(0, 2)));
		setExternalTpt(TmpUtils.DataToTpt(data.substring(2, 4)));
		// The heating byte becomes a binary string padded on the left to at least four digits
		// before StateUtil reads it, e.g. "05" gives 5, then "101", then "0101". Values of 0x10
		// and above give five or more digits and are not cut.
		String heatingstate = Integer.toBinaryString(Integer.parseInt(data.substring(4, 6),16));
		while(heatingstate.length()<4){
			heatingstate = "0" + heatingstate;
		}
		if(StateUtil.getheatingstate(heatingstate).equals("1")){
			setIsHeating(true);
		}else{
			setIsHeating(false);
		}
		setSignalStrenth((int)DataTypeConverter.HexConverDec(data.substring(8, 10)));
		setRFSignalStrenth((int)DataTypeConverter.HexConverDec(data.substring(10, 12)));
	}
	
	private String typesevendata = null;
	@Override
	public void setTypeSevenData(String data) {
		// Drops the prefix and keeps the rest for getDataFieldTypeSeven.
		typesevendata = data.substring(6);
	}
	
	@Override
	protected String getDataFieldTypeSeven() {

		return typesevendata;
	}
	private String typezerodata = null;
	@Override
	protected String getDataFieldTypeZero() {
		return typezerodata;
	}

	@Override
	public void setTypeOneData(String data) {
		// The log line calls getDeviceEntity(), so the entity must be set before any type-one data
		// arrives.
		Log4j.e("setTypeOneData:" + getDeviceEntity().getSlaveid()+"data = " + data+"Len = " + data.length());
		data = data.substring(6);
		setInnerTpt(TmpUtils.DataToTpt(data.substring(0, 2)));

		setExternalTpt(TmpUtils.DataToTpt(data.substring(2, 4)));
		String heatingstate = Integer.toBinaryString(Integer.parseInt(data.substring(4, 6),16));
		while(heatingstate.length()<4){
			heatingstate = "0" + heatingstate;
		}
		if(StateUtil.getheatingstate(heatingstate).equals("1")){
			setIsHeating(true);
		}else{
			setIsHeating(false);
		}
		setAlarmStatus((int)DataTypeConverter.HexConverDec(data.substring(6, 8)));
		setSignalStrenth((int)DataTypeConverter.HexConverDec(data.substring(8, 10)));
		setRFSignalStrenth((int)DataTypeConverter.HexConverDec(data.substring(10, 12)));
		setBatteryStrength((int)DataTypeConverter.HexConverDec(data.substring(12, 14)));
		setCurrentStrength((int)DataTypeConverter.HexConverDec(data.substring(14, 16)));
		setVoltage((int)DataTypeConverter.HexConverDec(data.substring(16, 18)));

		String power = data.substring(18, 20);
		String power1 = data.substring(20, 22);
		// The two bytes are read high byte first: "01" then "2C" gives 1*256+44 = 300. "FFFF"
		// gives 65535, which is stored as 0.
		int powerafter = (int)DataTypeConverter.HexConverDec(power)*256+(int)DataTypeConverter.HexConverDec(power1);
		if(powerafter==65535){
			setPower(0);
		}else{
			setPower(powerafter);
		}
		// This slot covers chars 20-27 and so also includes the second power byte at 20-21.
		setReserved0(data.substring(20, 28));
		// A 28-character payload is the short form: the method stops here, and power-on, setpoint,
		// modes, protections, lock, rail and smart mode keep their old values. Lengths from 29 to
		// 53 throw partway through, after the earlier setters have already run.
		if(data.length()==28){
			return;
		}
		if(data.substring(28, 30).equals("01")){
			setPowerOn(true);
		}else{
			setPowerOn(false);
		}
		
		setTptSetting(TmpUtils.DataToTpt(data.substring(30, 32)));
		setMode(data.substring(32, 34));
		// The check value covers chars 34-41: the comfort, save-energy, entertainment and outside
		// bytes, but not the program byte.
		setModeCheack(ModeSumUtil.ModeCheack(data.substring(34,42)));//找到校验位16进制
		setModeData(data.substring(34,42));  //找到所有的温度模式内容
		String modeTpt;

		modeTpt = data.substring(34, 36);
		// "FF" leaves the stored value as it is, so a mode temperature that has been set cannot be
		// reset to zero by a frame.
		if(!modeTpt.equals("FF")){
			setComfortableModeTpt(TmpUtils.DataToTpt(modeTpt));
		}  //舒适模式

		modeTpt = data.substring(36, 38);
  
		if(!modeTpt.equals("FF")){
			setSaveEnergyModeTpt(TmpUtils.DataToTpt(modeTpt));
		}//节能
		modeTpt = data.substring(38, 40);
		if(!modeTpt.equals("FF")){
			setEntertainmentModeTpt(TmpUtils.DataToTpt(modeTpt));
		}//娱乐模式
		

		modeTpt = data.substring(40, 42);
		if(!modeTpt.equals("FF")){
			setOutsideModeTpt(TmpUtils.DataToTpt(modeTpt));
		}//外出模式
		
		modeTpt = data.substring(42, 44);
		if(!modeTpt.equals("FF")){
			setProgramModeTpt(TmpUtils.DataToTpt(modeTpt));
		}//程序模式
		setTptLowProtected(TmpUtils.DataToTpt(data.substring(44,46)));//防冻保护值
		setTptHightProtected(TmpUtils.DataToTpt(data.substring(46, 48)));//高温保护值
		// Any value other than "00" counts as locked.
		if(data.substring(48,50).equals("00")){ //锁 设置解锁/加锁
			setLock(false);
		}else{
			setLock(true);
		}
	
		String railmode = data.substring(50,52);
		// The comparison ignores case; when the rail is off, railMode keeps its last value.
		if (railmode.equalsIgnoreCase("FF")){
			setIsRailOn(false);
		}
		else{
			setIsRailOn(true);
			setRailMode((int)DataTypeConverter.HexConverDec(railmode));
		}//轨道模式
		
		setSmartMode(data.substring(52,54));
		// Everything from char 54 on is kept as it is and written back unchanged at the end of the
		// type-one payload.
		setReserved01(data.substring(54));
	}
	public void setModeData(String modeData) {
		ModeData = modeData;
	}
	
	public String getModeData() {
		return ModeData;
	}
	@Override
	public void setTypeTwoData(String data) {
		Log4j.e("setTypeTwoData:" + getDeviceEntity().getSlaveid()+"data = " + data+"Len = " + data.length());
		// The stripped payload is stored for echoing. The fields are read from offsets 6-13 of the
		// full string, which are the first four payload bytes, so the string must have at least 14
		// characters.
		typetwodata = data.substring(6, data.length());
		setTptCalibrated(TmpUtils.DataToTpt(data.substring(6, 8)));
		setMaxTptSetting(TmpUtils.DataToTpt(data.substring(8, 10)));
		setMinTptSetting(TmpUtils.DataToTpt(data.substring(10, 12)));
		setSensorType(data.substring(12, 14));
	}
	

	
	public float getExternalTpt() {
		return externalTpt;
	}
	public void setExternalTpt(float externalTpt) {
		this.externalTpt = externalTpt;
	}
	public float getTptHightProtected() {
		return tptHightProtected;
	}
	public void setTptHightProtected(float tptHightProtected) {
		this.tptHightProtected = tptHightProtected;
	}
	public float getTptCalibrated() {
		return tptCalibrated;
	}
	public void setTptCalibrated(float tptCalibrated) {
		this.tptCalibrated = tptCalibrated;
	}
	public String getSensorType() {
		return sensorType;
	}
	public void setSensorType(String sensorType) {
		this.sensorType = sensorType;
	}
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public void setComfortableModeTpt(float tpt){
		this.tptComfortableMode = tpt;
	}
	public float getComfortableModeTpt(){
		return this.tptComfortableMode;
	}
	/**
	 * The outside-mode accessors read and write tptEnomicMode.
	 */
	public void setOutsideModeTpt(float tpt){
		this.tptEnomicMode = tpt;
	}
	public float getOutsideModeTpt(){
		return this.tptEnomicMode;
	}
	
	public void setEntertainmentModeTpt(float tpt){
		this.tptEntertainmentMode = tpt;
	}
	public float getEntertainmentModeTpt(){
		return this.tptEntertainmentMode;
	}
	
	public void setSaveEnergyModeTpt(float tpt){
		this.tptSaveEnergyMode = tpt;
	}
	public float getSaveEnergyModeTpt(){
		return this.tptSaveEnergyMode;
	}
	
	public void setProgramModeTpt(float tpt){
		this.tptProgramMode = tpt;
	}
	public float getProgramModeTpt(){
		return this.tptProgramMode;
	}
	
	public void setReserved0(String reserved){
		this.reserved0 = reserved;
	}
	public String getReserved0(){
		return this.reserved0;
	}
	public void setReserved01(String reserved){
		this.reserved01 = reserved;
	}
	public void setReserved02(String reserved){
		this.reserved02 = reserved;
	}
	/**
	 * Returns reserved01, the trailing text that getDataFieldTypeOne appends last.
	 */
	public String getReserved(){
		
		return this.reserved01;
	}
	public void setModeCheack(int modecheack){
		this.ModeCheack = modecheack;
	}
	public int getModeCheack(){
		return this.ModeCheack;
	}
	
	public void setSmartMode(String mode){
		this.smartMode = mode;
	}
	public String getSmartMode(){
		return this.smartMode;
	}
	
}
