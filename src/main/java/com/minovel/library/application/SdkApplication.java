/*
 * Holds the process-wide SDK state: a lazily created singleton, the app status, and the time of
 * the last heartbeat. The handshake, heartbeat and token-renewal requests are all built by
 * putAppPacket as app-level RetainPackets with an empty mac and queued in PacketManager. The
 * observer passed with each request decides what its reply does. The handshake has to succeed
 * first: its success sets READY, stamps the beat time and starts the saved top-level devices,
 * while its failure only sends a broadcast.
 */
package com.minovel.library.application;

import android.content.Context;
import android.content.Intent;

import com.minovel.library.config.Constants.Command;
import com.minovel.library.data.DataPacketFactory;
import com.minovel.library.data.PacketManager;
import com.minovel.library.data.RetainPacket;
import com.minovel.library.device.AbstractSmartDevice.DeviceStatus;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.Log4j;

public class SdkApplication {

	public enum AppStatus {
		START,
		READY
	}

	public static boolean SDK_NO_USERS;

	private static SdkApplication sInstance;

	/**
	 * Volatile because it is written both on the caller's thread in heartBeat and on the reply
	 * thread in the handshake callback.
	 */
	public volatile long mLastBeatTime;
	private volatile AppStatus mAppStatus = AppStatus.START;
	private Context mContext;

	private SdkApplication(Context context) {
		// Only the application context is kept, so the singleton never holds on to an Activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so two first calls cannot create two instances; once an instance exists, the
	 * context argument is ignored.
	 */
	public static synchronized SdkApplication getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SdkApplication(context);
		}
		return sInstance;
	}

	/**
	 * Returns null until getInstance(Context) has run once.
	 */
	public static SdkApplication getInstance() {
		return sInstance;
	}

	public AppStatus getAppStatus() {
		return mAppStatus;
	}

	public void setAppStatus(AppStatus status) {
		mAppStatus = status;
	}

	/**
	 * Handshake. The reply brings the token in its header; then every saved top-level device is
	 * started, since devices started before READY returned early.
	 */
	public void initSmartApp() {
		putAppPacket(Command.CmdInit, new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				Log4j.e("SdkApplication READY");
				mAppStatus = AppStatus.READY;
				// The beat clock starts at the handshake, so the first heartbeat interval is
				// measured from READY.
				mLastBeatTime = System.currentTimeMillis();
				for (SmartDevice device : DeviceManager.getAllSmartDevices().values()) {
					String mac = device.getDeviceEntity().getMac();
					// The two demo devices are never started, as in HomeActivity.
					if (device.getDeviceEntity().getSlaveid().replace("-", "").equals("0000")
							&& !mac.equals("AAAAAAAAAAAA") && !mac.equals("BBBBBBBBBBBB")) {
						device.start();
					}
				}
			}

			@Override
			public void notifyTcpPacketFailed(DeviceStatus status) {
				Log4j.e("SdkApplication init failed");
				// Nothing here retries the handshake; the broadcast is the only signal of the
				// failure.
				mContext.sendBroadcast(new Intent("smartdevice.server.fail"));
			}
		});
	}

	public void heartBeat() {
		// Stamped when the beat is queued, not when it is acknowledged, so a failed beat does not
		// roll the time back.
		mLastBeatTime = System.currentTimeMillis();
		putAppPacket(Command.CmdBeat, new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				Log4j.i("heart beat ok");
			}

			@Override
			public void notifyTcpPacketFailed(DeviceStatus status) {
				Log4j.e("heart beat failed");
			}
		});
	}

	/**
	 * The token-invalid reply has already put the server's token into APP_TOKEN. Once the server
	 * confirms it, the pending packets, sealed with the old token, are sealed again and resent.
	 */
	public void regetToken() {
		putAppPacket(Command.CmdReToken, new DataSendDelegate() {

			@Override
			public void notifyTcpPacketSendSucceed(Object data) {
				for (RetainPacket packet : PacketManager.getAllCachedPacket().values()) {
					packet.setHexPacket(DataPacketFactory.renewToken(packet.getHexPacket()));
					// A prevSendTime of 0 is the never-sent state, and the count starts over, so
					// each resealed packet counts as new.
					packet.setPrevSendTime(0);
					packet.setCountSent(0);
				}
			}

			@Override
			public void notifyTcpPacketFailed(DeviceStatus status) {
				Log4j.e("reget token failed");
			}
		});
	}

	/**
	 * The PacketManager key is "" + cmd + "", so CmdBeat (5) is keyed "5". A second request of the
	 * same command replaces the first one while it is still pending.
	 */
	private void putAppPacket(Command command, DataSendDelegate observer) {
		RetainPacket packet = new RetainPacket();
		packet.setCmd(command.getCmd());
		packet.setMac("");
		packet.setSecondCmd("");
		// The factory seals CmdInit with the all-zero token and every other app command with
		// APP_TOKEN.
		packet.setHexPacket(DataPacketFactory.createDataPacketApp(command));
		packet.setPackObserver(observer);
		PacketManager.putTcpPacket("", packet);
	}
}
