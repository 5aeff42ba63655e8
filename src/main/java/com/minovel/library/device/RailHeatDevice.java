/*
 * Holds the state of one rail heater and converts it to and from hex-string frames. Each
 * setTypeXData method drops the first six characters of a frame and reads fixed two-character
 * fields by offset into local and inherited fields. getDataFieldTypeOne rebuilds a type-one
 * payload from that same state, in the same field order. The type-zero getter returns its frame
 * exactly as received, while the type-two and type-seven getters return theirs without the first
 * six characters. changeMode stores the new mode and then calls commit(null).
 */
package com.minovel.library.device;

import android.content.Context;
import android.util.Log;

import com.minovel.library.util.DataTypeConverter;
import com.minovel.library.util.ModeSumUtil;
import com.minovel.library.util.StateUtil;
import com.minovel.library.util.TmpUtils;

/**
 * 轨道供暖器
 */
public class RailHeatDevice extends SmartDevice {
	/** 外接感温线温度 */
	private float externalTpt;

	/** 是否加热 */
	private boolean IsHeating;

	/** 是否接收主机模式 */
	private boolean IsRailOn;

	/** 报警状态 */
	private int alarmStatus;

	/** 高温保护温度 */
	private float tptHightProtected;

	/** 当前模式，见定义 */
	protected String mode = "0";

	/** 舒适模式 */
	private float tptComfortableMode = 20;

	/** 节能模式 */
	private float tptSaveEnergyMode=20;

	/** 程序模式 */
	private float tptProgramMode=20;

	/** 经济模式 */
	private float tptEnomicMode;

	/** 娱乐模式 */
	private float tptEntertainmentMode;

	/** 校正温度 */
	private float tptCalibrated;

	/** 传感器类型 */
	private String sensorType;

	/** 供暖器类型 */
	public RailHeartType heatType = RailHeartType.COMMON;

	/** 预留字节 */
	private String reserved0 = "FFFFFFFF";

	/**
	 * Holds everything after offset 54 of the last full type-one payload. getReserved returns it,
	 * and getDataFieldTypeOne appends it unchanged at the end of the built payload.
	 */
	private String reserved01 = "";

	private String reserved02;

	/* 模式验证和下发是否成功 */
	private int ModeCheack;

	/* 接收模式数据 */
	private String ModeData;
	
	/**
	 * Starts as "FF" and is appended to the built payload as it is, so it has to be exactly two
	 * hex characters for the later fields to stay aligned.
	 */
	private String smartMode = "FF";

	/**
	 * Raw payloads stay null until the matching setTypeXData runs, so the matching getters return
	 * null before that.
	 */
	private String typetwodata = null;

	private String typezerodata = null;

	private String typesevendata = null;

	public RailHeatDevice(Context context, String hex) {
		super(context, hex);
	}

	public RailHeatDevice(Context context) {
		super(context);
	}

	public void setAlarmStatus(int alarmstatus) {
		this.alarmStatus = alarmstatus;
	}

	public int getAlarmStatus() {
		return this.alarmStatus;
	}

	public enum RailHeartType {
		WATER, ELEC, COMMON
	}

	public RailHeartType getHeatType() {
		return heatType;
	}

	public void setRailHeatType(RailHeartType heatType) {
		this.heatType = heatType;
	}

	public boolean isIsHeating() {
		return IsHeating;
	}

	public boolean IsRailOn() {
		return IsRailOn;
	}

	public void setIsHeating(boolean isHeating) {
		IsHeating = isHeating;
	}

	public void setIsRailOn(boolean isRailOn) {
		IsRailOn = isRailOn;
	}

	/**
	 * The mode field already holds the new value when commit(null) runs.
	 */
	@Override
	public void changeMode(String mode) {
		setMode(mode);
		commit(null);
	}

	@Override
	protected String getDataFieldTypeOne() {
		// Fields go out in the order setTypeOneData reads them. With reserved0 at its default
		// eight characters, the power byte sits at 18–20 and reserved0 fills 20–28, so power-on
		// lands at offset 28, where the decoder looks for it.
		StringBuffer str = new StringBuffer();
		str.append(TmpUtils.tptToData(getInnerTpt()));
		str.append(TmpUtils.tptToData(getExternalTpt()));
		if (isIsHeating()) {
			str.append("01");
		} else {
			str.append("00");
		}

		str.append(DataTypeConverter.DecConvertHex(getAlarmStatus()));
		str.append(DataTypeConverter.DecConvertHex(getSignalStrenth()));
		str.append(DataTypeConverter.DecConvertHex(getRFSignalStrenth()));
		str.append(DataTypeConverter.DecConvertHex(getBatteryStrenth()));
		str.append(DataTypeConverter.DecConvertHex(getCurrentStrength()));
		str.append(DataTypeConverter.DecConvertHex(getVoltage()));
		// Only a single FF byte is written where the decoder reads the power field.
		str.append("FF");// 功率
		str.append(getReserved0());// 保留字节
		if (getPowerOn())
			str.append("01");
		else
			str.append("00");
		str.append(TmpUtils.tptToData(getTptSetting()));
		str.append(getMode());
		str.append(TmpUtils.tptToData(getComfortableModeTpt()));
		str.append(TmpUtils.tptToData(getSaveEnergyModeTpt()));

		// A temperature of zero goes out as FF. setTypeOneData treats FF as "no value" and keeps
		// the stored temperature.
		if (getEntertainmentModeTpt() == 0) {
			str.append("FF");
		} else {
			str.append(TmpUtils.tptToData(getEntertainmentModeTpt()));
		}

		if (getOutsideModeTpt() == 0) {
			str.append("FF");
		} else {
			str.append(TmpUtils.tptToData(getOutsideModeTpt()));
		}

		str.append(TmpUtils.tptToData(getProgramModeTpt()));

		str.append(TmpUtils.tptToData(getTptLowProtected()));

		str.append(TmpUtils.tptToData(getTptHightProtected()));

		if (getLock())
			str.append("01");// 锁定
		else
			str.append("00");

		// The rail mode is sent only while IsRailOn is true. Otherwise FF is sent, which the
		// decoder maps back to IsRailOn = false.
		if (IsRailOn)
			str.append(DataTypeConverter.DecConvertHex(getRailMode()));// 接收主机模式
		else
			str.append("FF");

		str.append(getSmartMode());
		str.append(getReserved());// 保留
		return str.toString();
	}

	@Override
	protected String getDataFieldTypeTwo() {
		return typetwodata;
	}

	@Override
	public void setTypeZeroData(String data) {
		// The whole frame is kept, including its first six characters, unlike the type-two and
		// type-seven frames.
		typezerodata = data;
		StringBuffer str = new StringBuffer();
		str.append(data.substring(6, data.length()));
		String tmpstr = str.toString();
		setInnerTpt(TmpUtils.DataToTpt(tmpstr.substring(0, 2)));
		setExternalTpt(TmpUtils.DataToTpt(tmpstr.substring(2, 4)));
		// The heating byte is parsed as base 16, turned into binary and left-padded to at least
		// four digits before StateUtil picks out the heating flag. For example, 0x05 gives "101",
		// which is padded to "0101".
		int heatinghex = Integer.parseInt(tmpstr.substring(4, 6), 16);
		String binaryString = Integer.toBinaryString(heatinghex);
		while (binaryString.length() < 4) {
			binaryString = "0" + binaryString;
		}
		String heatingstatus = StateUtil.getheatingstate(binaryString);
		// Only the exact string "1" counts as heating, and any other result clears the flag.
		if (heatingstatus.equals("1")) {
			setIsHeating(true);
		} else {
			setIsHeating(false);
		}

		// This frame type skips offset 6–8, so the alarm status is not updated here.
		setSignalStrenth((int) DataTypeConverter.HexConverDec(tmpstr.substring(8, 10)));
		setRFSignalStrenth((int) DataTypeConverter.HexConverDec(tmpstr.substring(10, 12)));
	}

	@Override
	public void setTypeSevenData(String data) {
		typesevendata = data.substring(6);
	}

	@Override
	protected String getDataFieldTypeSeven() {
		return typesevendata;
	}

	@Override
	protected String getDataFieldTypeZero() {
		return typezerodata;
	}

	@Override
	public void setTypeOneData(String data) {
		Log.e("setTypeOneData", getDeviceEntity().getSlaveid() + " = " + data);
		StringBuffer str = new StringBuffer();
		// The payload must be at least 28 characters long, or the substring calls below throw
		// StringIndexOutOfBoundsException. Beyond that, a payload longer than 28 must reach past
		// offset 54.
		str.append(data.substring(6, data.length()));
		String tmpstr = str.toString();
		setInnerTpt(TmpUtils.DataToTpt(tmpstr.substring(0, 2)));
		setExternalTpt(TmpUtils.DataToTpt(tmpstr.substring(2, 4)));
		int heatinghex = Integer.parseInt(tmpstr.substring(4, 6), 16);
		Log.e("setTypeZeroData", "heatinghex:" + heatinghex);
		String binaryString = Integer.toBinaryString(heatinghex);
		Log.e("setTypeZeroData", "binaryString:" + binaryString);
		while (binaryString.length() < 4) {
			binaryString = "0" + binaryString;
		}
		Log.e("setTypeZeroData", "binaryString:" + binaryString);
		String heatingstatus = StateUtil.getheatingstate(binaryString);
		Log.e("setTypeOneData", "slaveid:" + getDeviceEntity().getSlaveid() + "     heatingstatus:" + heatingstatus);
		if (heatingstatus.equals("1")) {
			setIsHeating(true);
		} else {
			setIsHeating(false);
		}

		setAlarmStatus((int) DataTypeConverter.HexConverDec(tmpstr.substring(6, 8)));

		setSignalStrenth((int) DataTypeConverter.HexConverDec(tmpstr.substring(8, 10)));
		String rfSignalStrenthStr = tmpstr.substring(10, 12);
		Log.e("setTypeOneData", "slaveid:" + getDeviceEntity().getSlaveid() + "     setRFSignalStrenth:" + rfSignalStrenthStr);
		setRFSignalStrenth((int) DataTypeConverter.HexConverDec(rfSignalStrenthStr));
		setBatteryStrength((int) DataTypeConverter.HexConverDec(tmpstr.substring(12, 14)));

		setCurrentStrength((int) DataTypeConverter.HexConverDec(tmpstr.substring(14, 16)));
		setVoltage((int) DataTypeConverter.HexConverDec(tmpstr.substring(16, 18)));
		// The power value is two bytes, high byte first. For example, "01" and "2C" give 1*256+44
		// = 300. "FFFF" gives 65535, which is stored as 0.
		int power = (int) DataTypeConverter.HexConverDec(tmpstr.substring(18, 20)) * 256
				+ (int) DataTypeConverter.HexConverDec(tmpstr.substring(20, 22));
		if (power == 65535) {
			setPower(0);
		} else {
			setPower(power);
		}

		setReserved0(tmpstr.substring(20, 28));

		// A short 28-character payload ends here, so power-on, the mode temperatures, the lock and
		// the rail settings all keep their previous values.
		if (tmpstr.length() == 28)
			return;

		// Any value other than "01" means powered off.
		if (tmpstr.substring(28, 30).equals("01")) {
			setPowerOn(true);
		} else {
			setPowerOn(false);
		}
		setTptSetting(TmpUtils.DataToTpt(tmpstr.substring(30, 32)));
		setMode(tmpstr.substring(32, 34));

		// Offsets 34–42 cover the comfortable, energy-saving, entertainment and outside
		// temperatures. They feed ModeSumUtil.ModeCheack and are also kept raw as ModeData.
		setModeCheack(ModeSumUtil.ModeCheack(tmpstr.substring(34, 42)));
		setModeData(tmpstr.substring(34, 42));

		String ComfortableMode = tmpstr.substring(34, 36);

		// FF means "no value", so the stored temperature is kept. Comfortable, energy-saving and
		// program start at 20.
		if (!ComfortableMode.equals("FF")) {
			setComfortableModeTpt(TmpUtils.DataToTpt(ComfortableMode));
		} 
		String SaveEnergy= tmpstr.substring(36, 38);
		if (!SaveEnergy.equals("FF")) {
			setSaveEnergyModeTpt(TmpUtils.DataToTpt(SaveEnergy));
		} 

		String Entertainment= tmpstr.substring(38, 40);
		if (!Entertainment.equals("FF")) {
			setEntertainmentModeTpt(TmpUtils.DataToTpt(Entertainment));
		} 

		String Outside= tmpstr.substring(40, 42);

		if (!Outside.equals("FF")) {
			setOutsideModeTpt(TmpUtils.DataToTpt(Outside));
		} 

		String Program= tmpstr.substring(42, 44);

		if (!Program.equals("FF")) {
			setProgramModeTpt(TmpUtils.DataToTpt(Program));
		}
		setTptLowProtected(TmpUtils.DataToTpt(tmpstr.substring(44, 46)));

		setTptHightProtected(TmpUtils.DataToTpt(tmpstr.substring(46, 48)));

		// Any value other than "00" locks the device.
		if (tmpstr.substring(48, 50).equals("00"))
			setLock(false);
		else
			setLock(true);

		String railMode = tmpstr.substring(50, 52);

		// This FF check ignores case. The mode-temperature checks above compare against upper-case
		// "FF" exactly.
		if (railMode.equalsIgnoreCase("FF")) {
			setIsRailOn(false);
		} else {
			setIsRailOn(true);
			setRailMode((int) DataTypeConverter.HexConverDec(railMode));
		}

		setSmartMode(tmpstr.substring(52, 54));

		setReserved01(tmpstr.substring(54));

	}

	public void setModeData(String modeData) {
		ModeData = modeData;
	}

	public String getModeData() {
		return ModeData;
	}

	@Override
	public void setTypeTwoData(String data) {
		// The fields are read at offsets 6–14 of the original frame, which are offsets 0–8 of the
		// stored typetwodata.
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

	public void setComfortableModeTpt(float tpt) {
		this.tptComfortableMode = tpt;
	}

	public float getComfortableModeTpt() {
		return tptComfortableMode;
	}

	/**
	 * The outside-mode temperature is stored in the tptEnomicMode field.
	 */
	public void setOutsideModeTpt(float tpt) {
		this.tptEnomicMode = tpt;
	}

	public float getOutsideModeTpt() {
		return tptEnomicMode;
	}

	public void setEntertainmentModeTpt(float tpt) {
		this.tptEntertainmentMode = tpt;
	}

	public float getEntertainmentModeTpt() {
		return tptEntertainmentMode;
	}

	public void setSaveEnergyModeTpt(float tpt) {
		this.tptSaveEnergyMode = tpt;
	}

	public float getSaveEnergyModeTpt() {
		return tptSaveEnergyMode;
	}

	public void setProgramModeTpt(float tpt) {
		this.tptProgramMode = tpt;
	}

	public float getProgramModeTpt() {
		return tptProgramMode;
	}

	public void setReserved0(String reserved0) {
		this.reserved0 = reserved0;
	}

	public String getReserved0() {
		return reserved0;
	}

	public void setReserved01(String reserved) {
		this.reserved01 = reserved;
	}

	public void setReserved02(String reserved) {
		this.reserved02 = reserved;
	}

	/**
	 * Returns the tail saved by setReserved01.
	 */
	public String getReserved() {
		return reserved01;
	}

	public void setModeCheack(int modeCheack) {
		ModeCheack = modeCheack;
	}

	public int getModeCheack() {
		return ModeCheack;
	}

	public void setSmartMode(String data) {
		smartMode = data;
	}

	public String getSmartMode() {
		return smartMode;
	}
}
