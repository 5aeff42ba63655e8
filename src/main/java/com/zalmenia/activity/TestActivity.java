/*
 * Finds devices on the local network and lets the user add one. onCreate builds a bare list,
 * registers mReceiver for add-device broadcasts, starts BindService and posts one search request a
 * second later. Each reply with a new MAC is stored in mDevices and shown as a row. A tap hands
 * that stored reply to AddDeviceUtil.notifyAdded and closes the screen, and onDestroy undoes the
 * setup.
 */
package com.zalmenia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minovel.library.config.Config;
import com.minovel.library.config.Constants;
import com.minovel.library.service.BindService;
import com.minovel.library.util.AddDeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Local search: asks the local network through BindService for devices, lists the ones that
 * answer (mac and type) and adds the chosen one by the same broadcast as Wi-Fi provisioning.
 */
public class TestActivity extends Activity implements AdapterView.OnItemClickListener {

	/** ASCII "2026FIND", followed by the app token. */
	private static final String SEARCH = "3230323646494E44";

	/**
	 * Rows are added only together with mDevices entries, so row i always matches mDevices index
	 * i, which onItemClick relies on.
	 */
	private ArrayAdapter<String> mAdapter;
	private List<Intent> mDevices = new ArrayList<>();
	private Handler mHandler = new Handler();

	/**
	 * A repeated reply for a MAC already listed returns before either list changes, so several
	 * answers to the search give one row.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String mac = intent.getStringExtra("deviceMac");
			for (Intent device : mDevices) {
				if (device.getStringExtra("deviceMac").equals(mac)) {
					return;
				}
			}
			mDevices.add(intent);
			mAdapter.add(mac + "  " + intent.getStringExtra("deviceType"));
		}
	};

	/**
	 * Sends the search once; nothing here repeats it.
	 */
	private Runnable mSearch = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent("datagram.send");
			intent.putExtra("data", SEARCH + Constants.APP_TOKEN);
			intent.putExtra("ip", Config.DEVICE_IP);
			intent.putExtra("port", Config.DEVICE_PORT);
			sendBroadcast(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		// Registered before the search is posted, so early replies are not lost.
		registerReceiver(mReceiver, new IntentFilter("com.smarthome.action_add_device"));
		startService(new Intent(this, BindService.class));
		// BindService registers for "datagram.send" when it starts, which is after this returns.
		mHandler.postDelayed(mSearch, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mDevices directly; see mAdapter.
		AddDeviceUtil.notifyAdded(this, mDevices.get(position));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops a search still pending, so it cannot fire after the screen is gone.
		mHandler.removeCallbacks(mSearch);
		unregisterReceiver(mReceiver);
		stopService(new Intent(this, BindService.class));
		super.onDestroy();
	}
}
