package com.minovel.library.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.service.BindService;

import java.nio.charset.StandardCharsets;

/**
 * Wi-Fi provisioning: sends the network's name and password to the device through BindService
 * and turns the device's answer into "com.smarthome.action_add_device_ap_success", or its absence
 * into "com.smarthome.action_add_device_ap_fail".
 */
public class AddDeviceUtil {

	/** ASCII "2026WIFI", followed by the app token, ssid, 00 and password. */
	private static final String PROVISION = "3230323657494649";
	/** Same as the app's CommValue.TIME_OUT_ADD: one minute. */
	private static final int TIME_OUT = 60 * 1000;

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			stop();
			notifyAdded(mContext, intent);
		}
	};

	private Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			stop();
			mContext.sendBroadcast(new Intent("com.smarthome.action_add_device_ap_fail").setPackage(mContext.getPackageName()));
		}
	};

	public AddDeviceUtil(Context context) {
		mContext = context;
	}

	public void add(String ssid, String pwd) {
		mStarted = true;
		mContext.startService(new Intent(mContext, BindService.class));
		mContext.registerReceiver(mReceiver, new IntentFilter("com.smarthome.action_add_device"));
		final Intent intent = new Intent("datagram.send");
		intent.putExtra("data", PROVISION + Constants.APP_TOKEN
				+ HexHelper.bytesToHexString(ssid.getBytes(StandardCharsets.UTF_8)) + "00"
				+ HexHelper.bytesToHexString(pwd.getBytes(StandardCharsets.UTF_8)));
		intent.putExtra("ip", Config.DEVICE_IP);
		intent.putExtra("port", Config.DEVICE_PORT);
		// BindService registers for "datagram.send" when it starts, which is after this returns.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mContext.sendBroadcast(intent);
			}
		}, 1000);
		mHandler.postDelayed(mTimeout, TIME_OUT);
	}

	/** Ends the provisioning; the answer, the timeout and the caller's onDestroy all call it. */
	public void stop() {
		mHandler.removeCallbacksAndMessages(null);
		if (mStarted) {
			mStarted = false;
			mContext.unregisterReceiver(mReceiver);
			mContext.stopService(new Intent(mContext, BindService.class));
		}
	}

	/** Turns a device's answer, as BindService broadcasts it, into the success broadcast that adds it to home. */
	public static void notifyAdded(Context context, Intent answer) {
		Intent success = new Intent("com.smarthome.action_add_device_ap_success");
		success.setPackage(context.getPackageName());
		success.putExtra("smartdevice.mac", answer.getStringExtra("deviceMac"));
		success.putExtra("smartdevice.type", answer.getStringExtra("deviceType"));
		success.putExtra("smartdevice.vcode", answer.getStringExtra("deviceVCode"));
		context.sendBroadcast(success);
	}
}
