/*
 * Holds the cached state of one controllable device and drives its exchange with the hardware by
 * queuing RetainPacket objects in PacketManager, keyed by the device MAC, each with a
 * DataSendDelegate that reacts to the reply. start either connects a master (slave id "0000" once
 * dashes are removed) or, for a slave, reads through its already connected MultiSmartDevice. After
 * a connect succeeds, a master may request its slave list (sub-command 07) and any other device
 * reads 01. Read replies chain 01 to 02 to 03, plus 04 for RailHeatDevice, and each step hands the
 * reply to a setType*Data hook. Slaves start one at a time, because each finished or failed read
 * calls back into the master to start the next child, while writes and status changes go out as
 * packets and Android broadcasts.
 */
package com.minovel.library.device;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Constants;
import com.minovel.library.data.DataPacketFactory;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.HardwareHelper;
import com.minovel.library.util.HexHelper;
import com.minovel.library.util.Log4j;

/**
 * status, mContext, cmd and dataField are used here without being declared, so they are inherited
 * from AbstractSmartDevice and shared with it.
 */
public class SmartDevice extends AbstractSmartDevice {
	/**
	 * Two-character sub-command codes put in the packet's second command; the read callback turns
	 * them back into numbers with Integer.parseInt, so "07" becomes case 7.
	 */
	private static final String COMMAND_01 = "01";
	private static final String COMMAND_02 = "02";
	private static final String COMMAND_03 = "03";
	private static final String COMMAND_04 = "04";
	private static final String COMMAND_05 = "05";
	private static final String COMMAND_06 = "06";
	private static final String COMMAND_07 = "07";
	private static final String COMMAND_08 = "08";

	private int signalStrenth;
	private int rfSignalStrenth;
	private int batteryStrenth;
	private int currentStrength;
	private int voltage;
	/**
	 * Raw power value; getActivePower converts it for display.
	 */
	private int power;

	/**
	 * Kept as "01" or "00" by setPowerOn; it stays null until that setter is first called.
	 */
	private String powerOn;
	private String powerControlled;
	private float tptSetting;
	private boolean lock;
	private float tptProgramModel; 
	private float tptLowProtected;
	/**
	 * A value of 0 means not set: the getters then return 35 for the maximum and 5 for the minimum
	 * instead.
	 */
	private float maxTptSetting;
	private float minTptSetting;
	private int deviceType;
	/**
	 * Filled by setTypeThreeData from a 03 reply and sent back unchanged by pushDeviceDataFeedback
	 * for "03".
	 */
	private String programData;/** 编程数据 */
	private int lanStatus;
	private String smartModel;
	
	private float innerTpt;
	
	/**
	 * The master a slave reads through; it is null for a master or a standalone device, and start,
	 * the read callbacks and the failure path all check it.
	 */
	private MultiSmartDevice mMultiSmartDevice;
	/**
	 * When true, commit returns before building any packet.
	 */
	private boolean mock;
	private int railMode;
	/**
	 * Filled by setTypeFourData from a 04 reply and pushed back for "04".
	 */
	private String railprogramData;

	public int handle;// 连接句柄

	public boolean isLogin;// 是否登陆成功

	// 设备所对应的权限
	protected boolean mData1Permission = true;
	protected boolean mData2Permission = true;

	public SmartDevice(Context context) {
		super(context);
	}

	public SmartDevice(Context context, String hex) {
		super(context, hex);
	}

	@Override
	protected String getString(String str, int index) {
		// Returns the index-th byte as two hex characters, for example index 2 of "0A1B2C" gives
		// "2C"; a string that is too short throws StringIndexOutOfBoundsException.
		return str.substring(index * 2, index * 2 + 2);
	}
	
	public String getPowerControlled() {
		return powerControlled;
	}

	public void setPowerControlled(String powerControlled) {
		this.powerControlled = powerControlled;
	}

	public float getTptLowProtected() {
		return tptLowProtected;
	}
	
	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}
	
	public String getProgramData() {
		return programData;
	}
	
	public String getRailprogramdata() {
		return railprogramData;
	}
	
	public void setRailprogramdata(String data){
		this.railprogramData = data;
	}

	public void setProgramData(String programData) {
		this.programData = programData;
	}
	
	public boolean isMock() {
		return mock;
	}
	
	public void setMock(boolean mock) {
		this.mock = mock;
	}
	
	public void setInnerTpt(float tpt) {
		this.innerTpt = tpt;
	}
	
	public float getInnerTpt() {
		return this.innerTpt;
	}
	public void setSignalStrenth(int signalStrenth) {
		this.signalStrenth = signalStrenth;
	}

	public int getSignalStrenth() {
		return this.signalStrenth;
	}
	
	public void setRFSignalStrenth(int signalStrenth) {
		this.rfSignalStrenth = signalStrenth;
	}

	public int getRFSignalStrenth() {
		return this.rfSignalStrenth;
	}

	public void setBatteryStrength(int batteryStrength) {
		this.batteryStrenth = batteryStrength;
	}

	public int getBatteryStrenth() {
		return this.batteryStrenth;
	}

	public void setCurrentStrength(int currentStrength) {
		this.currentStrength = currentStrength;
	}

	public int getCurrentStrength() {
		return this.currentStrength;
	}

	public void setVoltage(int voltage) {
		this.voltage = voltage;
	}

	public int getVoltage() {
		return this.voltage;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getPower() {
		return this.power;
	}
	
	/**
	 * Example: power 123 gives 12.3, while 255 gives 0.
	 */
	public float getActivePower() {
		// 0xFF 为无效值，返回 0；否则按 0.1 为单位换算
		return power == 255 ? 0 : (power / 10f);
	}

	public void setPowerOn(boolean powerOn) {
		if (powerOn) {
			this.powerOn = "01";
		} else {
			this.powerOn = "00";
		}
	}

	public boolean getPowerOn() {
		return this.powerOn == "01" ? true : false;
	}

	public void setTptProgramModel(float tptProgramModel) {
		this.tptProgramModel = tptProgramModel;
	}

	public float getTptProgramModel() {
		return this.tptProgramModel;
	}
	
	public void setTptLowProtected(float tptLowProtected) {
		this.tptLowProtected = tptLowProtected;
	}
	
	

	public boolean getLock() {
		return this.lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}
	
	public void setLanStatus(int status) {
		this.lanStatus = status;
	}
	
	public void setRailMode(int mode){
		this.railMode = mode;
	}
	
	public int getRailMode(){
		return railMode;
	}
	
	public int getLanStatus() {
		return lanStatus;
	}
	
	public void setSmartModel(String smartModel) {
		this.smartModel = smartModel;
	}
	
	public String getSmartModel() {
		return this.smartModel;
	}
	
	public float getMaxTptSetting() {
		return maxTptSetting == 0 ? 35 : maxTptSetting;
	}

	public void setMaxTptSetting(float maxTptSetting) {
		this.maxTptSetting = maxTptSetting;
	}

	public float getMinTptSetting() {
		return minTptSetting == 0 ? 5 : minTptSetting;
	}

	public void setMinTptSetting(float minTptSetting) {
		this.minTptSetting = minTptSetting;
	}

	public float getTptSetting() {
		return tptSetting;
	}

	public void setTptSetting(float tptSetting) {
		this.tptSetting = tptSetting;
	}

	@Override
	public void start() {
		Log4j.e("SmartDevice-start");
		if (SdkApplication.getInstance(mContext).getAppStatus() != SdkApplication.AppStatus.READY) {
			Log4j.e("SdkApplication 未连接完成...");
			return;
		}

		// "00-00" becomes "0000" and takes the master path, as does a null entity; any other slave
		// id is treated as a slave.
		if (getDeviceEntity() != null && !getDeviceEntity().getSlaveid().replace("-", "").equals("0000")) {
			MultiSmartDevice masterSmartDevice = getMultiSmartDevice();
			if (masterSmartDevice == null) {
				Log4j.e("副机未找到对应主机， 不能连接...");
				return;
			}

			// A slave waits silently here; the master's notifyChildrenSmartDeviceChanged calls
			// start again once the master has connected.
			if (masterSmartDevice.getStatus() != DeviceStatus.CONNECTTED) {
				return;
			}
			Log4j.e("副机start， slave:" + getDeviceEntity().getSlaveid());
			// Without data-1 permission no read is queued, so this slave's status is not moved on
			// by this call.
			if (mData1Permission)
				getDeviceData(COMMAND_01);
		} else {
			HardwareHelper.getMacAddress(mContext);

			// START is set before connecting so that, if connect returns early, the device is left
			// in START rather than its old status.
			status = DeviceStatus.START;
			connect();
		}

	}

	// 连接设备
	private void connect() {
		// A cleared connection flag stops the connect before any packet is queued.
		if (!getConnectionStatus()) {
			return;
		}
		Log4j.e("SmartDevice-connect");
		// cmd and pack index are set on the device just before it is handed to the packet factory.
		setCmd(Constants.Command.CmdConnect.getCmd());
		setPackIndex(0);
		byte[] bytes = DataPacketFactory.createDataPacketDeviceConnect(SmartDevice.this);
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdConnect.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("");
		packet.setHexPacket(bytes);
		packet.setPackObserver(new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				Log4j.e("发送设备连接数据成功");
				if (SmartDevice.this instanceof MultiSmartDevice) {
					getSlaveDeviceList();
				} else {
					getDeviceData(COMMAND_01);
				}

				status = DeviceStatus.CONNECTTED;
				notifyStatusChanged("connect1");
				notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
			}

			@Override
			public void notifyTcpPacketFailed(DeviceStatus failStatus) {
				Log4j.e(getDeviceEntity().getMac() + "#" + getDeviceEntity().getSlaveid() + "发送设备连接数据失败");
				status = failStatus;
				notifyChildrenSmartDeviceChanged(failStatus);
				notifyStatusChanged("connect2");
			}
		});

		// Sending is asynchronous; the observer above runs when the queued packet succeeds or
		// fails.
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}
	
	//通知添加副机
	protected void notifyChildrenAdded() {
		// Broadcast with no extras; receivers only see the action.
		Intent intent = new Intent();
		intent.setAction("com.smarthome.device_added");
		mContext.sendBroadcast(intent);
	}

	// 通知智能设备状态变更
	protected void notifyChildrenSmartDeviceChanged(DeviceStatus masterDeviceStatus) {
		Log4j.e("SmartDevice-notifyChildrenSmartDeviceChanged");
		// Clearing the connection flag stops the chain of child start-ups here.
		if (!getConnectionStatus()) {
			Log4j.e("停止获取副机数据.......");
			return;
		}

		if (this instanceof MultiSmartDevice) {
			Log4j.e("通知副机获取数据.......");
			MultiSmartDevice masterSmartDevice = (MultiSmartDevice) this;
			for (SmartDevice childSmartDevice : masterSmartDevice.getSmartDevices()) {
				if (masterDeviceStatus == DeviceStatus.CONNECTTED && childSmartDevice.status != DeviceStatus.CONNECTTED) {
					if (childSmartDevice.status == DeviceStatus.FAIL || childSmartDevice.status == DeviceStatus.OFFLINE) {
						Log4j.e("设备已离线..");
						continue;
					}
						
					childSmartDevice.status = masterDeviceStatus;
					Log4j.e("childSmartDevice start");

					childSmartDevice.status = masterDeviceStatus;
					childSmartDevice.start();
					break;
				} else {
					if(masterDeviceStatus == DeviceStatus.START) {
						if (childSmartDevice.status != DeviceStatus.CONNECTTED && 
								childSmartDevice.status != DeviceStatus.FAIL && 
								childSmartDevice.status != DeviceStatus.OFFLINE) { 
							childSmartDevice.status = DeviceStatus.START;
							childSmartDevice.start(); 
							break;
						} else {
							continue;
						}
					}
					
					childSmartDevice.status = masterDeviceStatus;
				}
			}
		}
	}

	/**
	 * The list is only requested on a master and only while SDK_NO_USERS is true; otherwise no 07
	 * read is queued and no slave is started from here.
	 */
	protected void getSlaveDeviceList() {
		Log4j.e("SmartDevice-getSlaveDeviceList");
		if (!(this instanceof MultiSmartDevice)) {
			return;
		}

		if (!(SdkApplication.SDK_NO_USERS)) {
			return;
		}

		Log4j.i("*********获取从机列表");

		getDeviceData(COMMAND_07);
	}

	// 解析主机挂载的从机列表
	protected void parseSlaveList(String data) {
		Log4j.e("SmartDevice-parseSlaveList");
		String dataType = data.substring(4, 6);
		if (!dataType.equals(COMMAND_07)) {
			Log4j.e("不匹配的数据包 : cmd = " + cmd + "\n data = " + data);
			return;
		}

		int deviceCount = (int) HexHelper.HexConverDec(data.substring(6, 8));
		// A reply shorter than the count promises is dropped entirely, and no slave is started.
		if (data.length() < deviceCount * 28 + 8) {
			Log4j.e("数据包长度不够cmd = " + cmd + "\n data = " + data);
			return;
		}
		for (int i = 0; i < deviceCount; i++) {
			int startIndex = 8 + i * 28;

			String slaveId = data.substring(startIndex, startIndex + 4);
			int type = (int) HexHelper.HexConverDec(data.substring(startIndex + 4, startIndex + 12));
			DeviceEntity deviceEntity = getDeviceEntity();

			SmartDevice smartDevice = SmartDeviceFactory.getSmartDeviceInstance(type, mContext);
			// Types the factory returns null for are skipped without a log line.
			if (null != smartDevice) {
				smartDevice.setDeviceEntity(dataType, deviceEntity.getMac(), deviceEntity.getValidatecode(), slaveId);
				// Each slave is registered under the master MAC followed by its slave id.
				String deviceKey = deviceEntity.getMac() + slaveId;
				Log4j.e("parseSlaveListputBaseDevice" + deviceKey);
				DeviceManager.putBaseDevice(deviceKey, smartDevice, slaveId);
			}
		}

		// 解析到数据后开始启动下一个副机。。。。。。
		startSlaveDevice();
	}

	// 启动副机。。。。。。
	private void startSlaveDevice() {
		Log4j.e("通知副机获取数据.......");
		MultiSmartDevice masterSmartDevice = (MultiSmartDevice) this;
		for (SmartDevice childSmartDevice : masterSmartDevice.getSmartDevices()) {
			if (status == DeviceStatus.CONNECTTED && childSmartDevice.status != DeviceStatus.CONNECTTED) {
				if (childSmartDevice.status == DeviceStatus.FAIL || childSmartDevice.status == DeviceStatus.OFFLINE) {
					Log4j.e("设备已离线..");
					continue;
				}

				childSmartDevice.status = status;
				childSmartDevice.notifyStatusChanged("startSlaveDevice1");
				Log4j.e("childSmartDevice start");

				childSmartDevice.status = status;
				childSmartDevice.start();
				break;
			}
		}
	}

	/**
	 * Queues a read for one sub-command with no payload (write flag false, empty data). The reply
	 * drives the next step of the read chain.
	 */
	public void getDeviceData(String command) {
		Log4j.e("SmartDevice-getDeviceData slave:" + getDeviceEntity().getSlaveid() + "command：" + command);
		setCmd(Constants.Command.CmdDataRW.getCmd());
		setPackIndex(0);
		byte[] bytes = DataPacketFactory.createDataPacketExchangeData(this, command, false, "");
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd(command);
		packet.setHexPacket(bytes);

		// Copied into a final local so the anonymous delegate can use it.
		final String childCommand = command;

		packet.setPackObserver(new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				Log4j.e(getDeviceEntity().getMac() + "#" + getDeviceEntity().getSlaveid() + "读取从机设备状态 #" + childCommand + "成功");
				// A null reply does nothing, so the chain stops at this step.
				if (data != null) {
					Log4j.i("设备温度数据 = " + data);
					switch (Integer.parseInt(childCommand)) {
					case 1:
						setTypeOneData(data.toString());
						// Without data-2 permission, a 01 reply ends the chain: the master is
						// asked to start its next child and this device is marked connected.
						if (mData2Permission) {
							getDeviceData(COMMAND_02);
						} else {
							if (getMultiSmartDevice() != null) {
								Log4j.e("notifyChildrenSmartDeviceChanged-1");
								getMultiSmartDevice().notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
							}
							status = DeviceStatus.CONNECTTED;
							notifyStatusChanged("getDeviceData1");
						}
						break;
					case 2:
						setTypeTwoData(data.toString());
						// The master is told before this device marks itself connected and goes on
						// to read 03.
						if (getMultiSmartDevice() != null) {
							Log4j.e("notifyChildrenSmartDeviceChanged-2");
							getMultiSmartDevice().notifyChildrenSmartDeviceChanged(DeviceStatus.CONNECTTED);
						}
						status = DeviceStatus.CONNECTTED;
						notifyStatusChanged("getDeviceData2");
						getDeviceData(COMMAND_03);
						break;
					case 3:
						setTypeThreeData(data.toString());
						// Only a RailHeatDevice goes on to read 04; other devices stop after 03.
						if (SmartDevice.this instanceof RailHeatDevice) {
							getDeviceData(COMMAND_04);
						}
						break;
					case 4:
						setTypeFourData(data.toString());
						break;
					case 7:
						Log4j.i("########### 获取到从机列表数据为：" + data.toString());
						parseSlaveList(data.toString());
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void notifyTcpPacketFailed(DeviceStatus failStatus) {
				Log4j.e(getDeviceEntity().getMac() + "#" + getDeviceEntity().getSlaveid() + " 读取设备状态 #" + childCommand + "失败");
				// A master keeps the status it got from connect, and every other device takes the
				// failure status.
				if(!(SmartDevice.this instanceof MultiSmartDevice)) {
					status = failStatus;
					notifyStatusChanged("getDeviceData3");
				}
				
				// START makes the master restart the first child that is not connected, failed or
				// offline, so one failed read does not stall the others.
				if (getMultiSmartDevice() != null) {
					Log4j.e("notifyChildrenSmartDeviceChanged-notifyTcpPacketFailed");
					getMultiSmartDevice().notifyChildrenSmartDeviceChanged(DeviceStatus.START);
				}
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}

	/**
	 * Sends only the cancel command, with empty sub-command and payload; the outcome is only
	 * logged.
	 */
	public void cancelAddSlaveSmartDevice() {
		setCmd(Constants.Command.CmdCancel.getCmd());
		setPackIndex(0);
		byte[] bytes = DataPacketFactory.createDataPacketExchangeData(this, "", false, "");
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdCancel.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("");
		packet.setHexPacket(bytes);

		packet.setPackObserver(new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				Log4j.e("取消添加副机成功");
			}

			@Override
			public void notifyTcpPacketFailed(DeviceStatus status) {
				Log4j.e("取消添加副机失败");
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}

	/**
	 * Same form as cancel, with the add command; the outcome is only logged.
	 */
	public void addSlaveSmartDevice() {
		setCmd(Constants.Command.CmdAdd.getCmd());
		setPackIndex(0);
		byte[] bytes = DataPacketFactory.createDataPacketExchangeData(this, "", false, "");
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdAdd.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("");
		packet.setHexPacket(bytes);

		packet.setPackObserver(new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				Log4j.e("添加副机成功");
			}

			@Override
			public void notifyTcpPacketFailed(DeviceStatus status) {
				Log4j.e("添加副机失败");
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}

	/**
	 * On both success and failure, a "smartdevice.list.change" broadcast carries the outcome in
	 * the boolean "result" extra.
	 */
	public void deleteSlaveSmartDevice() {
		setCmd(Constants.Command.CmdDelete.getCmd());
		setPackIndex(0);
		byte[] bytes = DataPacketFactory.createDataPacketExchangeData(this, "", false, "");
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDelete.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("");
		packet.setHexPacket(bytes);

		packet.setPackObserver(new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				Log4j.e("删除副机成功");

				Intent intent = new Intent("smartdevice.list.change");
				intent.putExtra("result", true);
				mContext.sendBroadcast(intent);
			}

			@Override
			public void notifyTcpPacketFailed(DeviceStatus status) {
				Log4j.e("删除副机失败");

				Intent intent = new Intent("smartdevice.list.change");
				intent.putExtra("result", false);
				mContext.sendBroadcast(intent);
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}
	
	/**
	 * The payload comes from createTimeZoneDataPacketExchangeData with isLocaltime and time. The
	 * reply string is broadcast as the "DATA" extra on the same action that deleteSlaveSmartDevice
	 * uses, so receivers must tell them apart by their extras.
	 */
	public void QuerySumerTime(boolean isLocaltime,String time) {
		setCmd(Constants.Command.CmdSumerTime.getCmd());
		setPackIndex(0);
		byte[] bytes = DataPacketFactory.createTimeZoneDataPacketExchangeData(this, "",isLocaltime, time);
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdSumerTime.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd("");
		packet.setHexPacket(bytes);
		
		packet.setPackObserver(new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				Log4j.e("查询时区成功："+data.toString());
				
				String mData = data.toString();
		        Intent intent = new Intent("smartdevice.list.change");
		        intent.putExtra("DATA",mData);
		        mContext.sendBroadcast(intent);
			}
			
			@Override
			public void notifyTcpPacketFailed(DeviceStatus status) {
				Log4j.e("查询时区失败");
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}

	// 温度改变
	public void changeTptSetting(float tpt) {
		// The new value only reaches the device if the subclass's getDataFieldTypeOne includes it,
		// since commit writes that field as the 01 payload.
		setTptSetting(tpt);
		commit(null);
	}

	// 锁机
	public void changeLock(boolean lock) {
		setLock(lock);
		commit(null);
	}

	// 状态改变
	public void changeStatusOn(boolean b) {
		setPowerOn(b);
		commit(null);
	}

	// 模式改变
	public void changeMode(String mode) {

	}

	/**
	 * Picks the payload by sub-command. An unknown code leaves command as "01" and keeps whatever
	 * dataField already held.
	 */
	public void pushDeviceDataFeedback(String childCommand) {
		Log4j.w("==================================设备数据推送=============================\n\n");
		String command = "01";
		if (childCommand.equals(COMMAND_01)) {
			dataField = getDataFieldTypeOne();
		} else if (childCommand.equals(COMMAND_02)) {
			command = "02";
			dataField = getDataFieldTypeTwo();
		} else if (childCommand.equals(COMMAND_03)) {
			command = "03";
			dataField = getProgramData();
			Log.e("pushDeviceDataFeedback", "" + dataField);
		} else if(childCommand.equals(COMMAND_04)){
			command = "04";
			dataField = getRailprogramdata();
			Log.e("pushDeviceDataFeedback", "" + dataField);
		} else if (childCommand.equals("00")) {
			command = "00";
			// The type-zero field must be at least 6 characters long, since its first 6 are cut
			// off.
			dataField = getDataFieldTypeZero();
			dataField = dataField.substring(6, dataField.length());
		} else if (childCommand.equals(COMMAND_07)) {
			command = "07";
			dataField = getDataFieldTypeSeven();
		}

		Log4j.e(">>pushDeviceDataFeedback<<slaveId:" + getDeviceEntity().getSlaveid() + "childCommand:" + command + "dataField:" + dataField);

		setCmd(Constants.Command.CmdDataRW.getCmd());
		setPackIndex(0);
		// Uses the feedback builder with the write flag set.
		byte[] bytes = DataPacketFactory.createDataPacketExchangeDataFeedback(this, command, true, dataField);
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd(command);
		packet.setHexPacket(bytes);

		packet.setPackObserver(new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				Log4j.e("反馈设备状态 #成功");

			}

			@Override
			public void notifyTcpPacketFailed(DeviceStatus status) {
				Log4j.e("反馈设置设备状态01失败");
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}

	/**
	 * Writes the 01 payload built by getDataFieldTypeOne. Mock mode and the two fixed MAC strings
	 * below return without sending. A non-null delegate replaces the default logging observer.
	 */
	public void commit(DataSendDelegate delegate) {
		if (isMock()) {
			Log4j.e("mock: " + isMock());
			return;
		}
		if (!getDeviceEntity().getMac().equals("AAAAAAAAAAAA") && !getDeviceEntity().getMac().equals("BBBBBBBBBBBB")) {
			final String commond = COMMAND_01;
			String dataFieldTypeOne = getDataFieldTypeOne();
			setCmd(Constants.Command.CmdDataRW.getCmd());
			setPackIndex(0);
			byte[] bytes = DataPacketFactory.createDataPacketExchangeData(this, commond, true, dataFieldTypeOne);
			RetainPacket packet = new RetainPacket();
			packet.setCmd(Constants.Command.CmdDataRW.getCmd());
			packet.setMac(getDeviceEntity().getMac());
			packet.setSecondCmd(commond);
			packet.setHexPacket(bytes);

			if (delegate == null) {
				packet.setPackObserver(new DataSendDelegate() {

					@Override
					public void notifyTcpPacketSendSucceed(Object data) {
						Log4j.e("设置设备状态 #01成功");
					}

					@Override
					public void notifyTcpPacketFailed(DeviceStatus status) {
						Log4j.e("设置设备状态" + commond + "失败");
					}
				});
			} else {
				packet.setPackObserver(delegate);
			}

			PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
		} else {
			Log4j.e("commit IsDemo Return");
		}
	}

	/**
	 * Writes the 02 payload with no mock or MAC check, and its result is only logged.
	 */
	public void commit2() {
		final String commond = COMMAND_02;
		String dataFieldTypeTwo = getDataFieldTypeTwo();
		setCmd(Constants.Command.CmdDataRW.getCmd());
		setPackIndex(0);
		byte[] bytes = DataPacketFactory.createDataPacketExchangeData(this, commond, true, dataFieldTypeTwo);
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd(commond);
		packet.setHexPacket(bytes);

		packet.setPackObserver(new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				Log4j.e("设置设备状态 #02成功");
			}

			@Override
			public void notifyTcpPacketFailed(DeviceStatus status) {
				Log4j.e("设置设备状态" + commond + "失败");
			}
		});
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}
	
	/**
	 * Sends the given data as the 03 payload as it stands; programData is not updated here and is
	 * only refreshed by a later 03 read.
	 */
	public void program(String _programData, DataSendDelegate delegate) {
		if (getDeviceEntity().getMac().equals("AAAAAAAAAAAA") || getDeviceEntity().getMac().equals("BBBBBBBBBBBB")) {
			Log4j.e("program IsDemo Return");
			return;
		}

		final String commond = COMMAND_03;
		setCmd(Constants.Command.CmdDataRW.getCmd());
		setPackIndex(0);
		byte[] bytes = DataPacketFactory.createDataPacketExchangeData(this, commond, true, _programData);
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd(commond);
		packet.setHexPacket(bytes);

		if(delegate == null) {
			packet.setPackObserver(new DataSendDelegate() {
				
				@Override
				public void notifyTcpPacketSendSucceed(Object data) {
					Log4j.e("设置编程数据 #03成功");
				}
				
				@Override
				public void notifyTcpPacketFailed(DeviceStatus failStatus) {
					Log4j.e("设置编程数据" + commond +"失败");
				}
			});
		} else {
			packet.setPackObserver(delegate);
		}
		
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}
	
	/**
	 * Same as program but for sub-command 04; railprogramData is not updated here either.
	 */
	public void RailProgram(String _railProgramData, DataSendDelegate delegate) {
		if (getDeviceEntity().getMac().equals("AAAAAAAAAAAA") || getDeviceEntity().getMac().equals("BBBBBBBBBBBB")) {
			Log4j.e("RailProgram IsDemo Return");
			return;
		}

		final String commond = COMMAND_04;
		setCmd(Constants.Command.CmdDataRW.getCmd());
		setPackIndex(0);
		byte[] bytes = DataPacketFactory.createDataPacketExchangeData(this, commond, true, _railProgramData);
		RetainPacket packet = new RetainPacket();
		packet.setCmd(Constants.Command.CmdDataRW.getCmd());
		packet.setMac(getDeviceEntity().getMac());
		packet.setSecondCmd(commond);
		packet.setHexPacket(bytes);

		if(delegate == null) {
			packet.setPackObserver(new DataSendDelegate() {
				
				@Override
				public void notifyTcpPacketSendSucceed(Object data) {
					Log4j.e("设置毛巾架编程数据 #04成功");
				}
				
				@Override
				public void notifyTcpPacketFailed(DeviceStatus failStatus) {
					Log4j.e("设置毛巾架编程数据" + commond +"失败");
				}
			});
		} else {
			packet.setPackObserver(delegate);
		}
		
		PacketManager.putTcpPacket(getDeviceEntity().getMac(), packet);
	}

	/**
	 * These hooks return empty strings or do nothing here; a subclass overrides them to build and
	 * parse its own payloads.
	 */
	protected String getDataFieldTypeZero() {
		return "";
	}

	public void setTypeZeroData(String data) {

	}
	
	public void setTypeSevenData(String data) {
		
	}
	
	protected String getDataFieldTypeSeven() {
		return "";
	}

	protected String getDataFieldTypeOne() {
		return "";
	}

	public void setTypeOneData(String data) {

	}

	protected String getDataFieldTypeTwo() {
		return "";
	}

	public void setTypeTwoData(String data) {

	}

	/**
	 * Drops the first 6 chars, the same header in which parseSlaveList finds the sub-command at
	 * 4-6; for example "AABB03XYZ" leaves "XYZ". A reply of 6 chars or fewer keeps the previous
	 * programData.
	 */
	public void setTypeThreeData(String data) {
		if (data.length() > 6) {
			programData = data.substring(6);
		}
		Log4j.e("设备编程数据 = " + getDeviceEntity().getSlaveid() + "\n" + data);
	}
	
	/**
	 * Same rule as setTypeThreeData, applied to railprogramData.
	 */
	public void setTypeFourData(String data) {
		if (data.length() > 6) {
			railprogramData = data.substring(6);
		}
		Log4j.e("设备毛巾架编程数据 = " + getDeviceEntity().getSlaveid() + "\n" + data);
	}
	
	/**
	 * extraValue only names the caller, such as "connect1" or "getDeviceData2", so receivers can
	 * tell the sources apart.
	 */
	public void notifyStatusChanged(String extraValue) {
		// 广播通知设备状态变更
		Intent intent = new Intent();
		intent.setAction("smartdevice.status.change"); // 通过Action发送广播
		intent.putExtra("type", getDeviceEntity().getPrdtype()); // 通过putExtra()方法传递数据
		intent.putExtra("mac", getDeviceEntity().getMac()); // 通过putExtra()方法传递数据
		intent.putExtra("EXTRA", extraValue); // 通过putExtra()方法传递数据
		mContext.sendBroadcast(intent);
	}

	public MultiSmartDevice getMultiSmartDevice() {
		return mMultiSmartDevice;
	}

	public void setMultiSmartDevice(MultiSmartDevice mMultiSmartDevice) {
		this.mMultiSmartDevice = mMultiSmartDevice;
	}
	
	/**
	 * Starts true; false makes connect and notifyChildrenSmartDeviceChanged return early, but it
	 * does not cancel packets already queued.
	 */
	private boolean ConnectionStatus = true;
 
	public boolean getConnectionStatus() {
		return ConnectionStatus;
	} 

	public void setConnectionStatus(boolean connectionStatus) {
		this.ConnectionStatus = connectionStatus;
	} 
}
