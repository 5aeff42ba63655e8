/*
 * Home screen with an expandable device list and swipe-to-refresh. On the first launch it stores
 * two fixed device entries in the local database. It then builds a device object for each stored
 * entry through a factory keyed by device type, and registers each object in DeviceManager under
 * its MAC and slave id. The two fixed MACs are also marked connected and given preset status
 * strings. A receiver is registered for device add, status-change and delete actions and removed
 * in onDestroy. The database manager is created lazily and used by the data steps that follow.
 */
package com.zalmenia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.device.SmartDeviceFactory;
import com.minovel.thermotouch.R;
import com.zalmenia.adapter.ExpandableListViewDividerAdapter;
import com.zalmenia.adapter.MyAdapter;
import com.zalmenia.manager.DBDeviceManager;
import com.zalmenia.model.Listinfo;
import com.zalmenia.util.SharedPreUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class TestHomeActivity extends BaseActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {
	private ExpandableListView mlistView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private MyAdapter mAdapter;
	private DBDeviceManager mDeviceManager;
	private ArrayList<String> mDeviceinfo;
	private Listinfo listinfo;
	private SmartDeviceBroadCastReceiver mSmartDeviceAddedReceiver;
	private ArrayList<ArrayList<SmartDevice>> mChildpDataList = new ArrayList<ArrayList<SmartDevice>>();
	private ArrayList<SmartDevice> mMyDeviceList = new ArrayList<SmartDevice>();
	private static Boolean isExit = false;
	/**
	 * Lazily creates one DBDeviceManager per activity and returns it on later calls.
	 */
	private DBDeviceManager getDeviceManage() {
		if (mDeviceManager == null) {
			mDeviceManager = new DBDeviceManager(this);
			Log.e("MainActivity", "getDeviceManage");
		}
		return mDeviceManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		findViewById(R.id.title_menu).setOnClickListener(this);
		findViewById(R.id.title_logo).setVisibility(View.VISIBLE);
		findViewById(R.id.title_text).setVisibility(View.GONE);
		findViewById(R.id.title_back).setVisibility(View.GONE);
		mlistView = (ExpandableListView) findViewById(R.id.expandable_listview);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.refreshcolor));
		mSwipeRefreshLayout.setOnRefreshListener(this);
		// The expandable list shows MyAdapter wrapped in a divider adapter, which is built from
		// the two list fields the activity holds.
		mAdapter = new MyAdapter(context, mMyDeviceList, mChildpDataList,mDeviceManager);
		mlistView.setAdapter(new ExpandableListViewDividerAdapter(mAdapter));
	}

	@Override
	protected void initData() {
		// The manager must exist before initDemoData and newInstanceSmartDevice, which both use
		// it. The fixed entries are inserted before the device list is read, so they are built on
		// the first run too.
		mDeviceManager = getDeviceManage();
		initDemoData();
		initBroderCastRecevier();
		newInstanceSmartDevice();
		getDeviceListData();
	}

	private void getDeviceListData() {
		Iterator<String> iterator = DeviceManager.getAllSmartDevices().keySet().iterator();
		while (iterator.hasNext()) {
			iterator.next();
		}
	}

	private void initBroderCastRecevier() {
		if (mSmartDeviceAddedReceiver == null) {
			mSmartDeviceAddedReceiver = new SmartDeviceBroadCastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.smarthome.action_add_device_ap");
			intentFilter.addAction("com.smarthome.action_add_device_ap_fail");
			intentFilter.addAction("com.smarthome.action_add_device_ap_success");
			intentFilter.addAction("com.smarthome.device_added");
			intentFilter.addAction("smartdevice.status.change");
			intentFilter.addAction("device.delete");
			registerReceiver(mSmartDeviceAddedReceiver, intentFilter);
		}
	}

	private void newInstanceSmartDevice() {
		// Each entry is passed to getListinfo as a key; if the list is null, no devices are built.
		mDeviceinfo = mDeviceManager.getDeviceinfo();
		if (mDeviceinfo != null) {
			for (int i = 0; i < mDeviceinfo.size(); i++) {
				Listinfo deviceinfo = mDeviceManager.getListinfo(mDeviceinfo.get(i));
				Log.e("deviceinfo", "mac:" + deviceinfo.mac);
				// TextUtils.isEmpty is true for both null and "", so entries without a MAC are
				// skipped.
				if (TextUtils.isEmpty(deviceinfo.mac)) {
					continue;
				} else {
					// The factory picks the class from the stored type; when it returns null, the
					// entry is logged and skipped.
					SmartDevice smartDevice = SmartDeviceFactory.getSmartDeviceInstance(deviceinfo.type, this);
					if (smartDevice == null) {
						Log.e("HomeActivity", "smartDevice is nullmac:"+ deviceinfo.mac);
						continue;
					}
					smartDevice.setDeviceEntity(deviceinfo.type,deviceinfo.mac, deviceinfo.vcode);
					// The slave id is read from the entity just set, so setDeviceEntity must run
					// before putDevice.
					DeviceManager.putDevice(deviceinfo.mac, smartDevice,smartDevice.getDeviceEntity().getSlaveid());
					// Only these two fixed MACs get preset data. The first also gets type-four
					// data, the second does not.
					if(deviceinfo.mac.equals("AAAAAAAAAAAA")){
						smartDevice.setStatus(AbstractSmartDevice.DeviceStatus.CONNECTTED);
						smartDevice.setTypeOneData("0000013C28010004FFFFFFFFFFFFFFFFFF0148015848503C52325E000000FFFFFFFFFFFFFFFF");
						smartDevice.setTypeThreeData("0000030706012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700646B53676563646B53676563646B53676563646B53676563646B53676563646B53676563646B53676563");
						smartDevice.setTypeFourData("000004210601190300040005000600070002050206030704080509060A010302030303040305030603010402040304040405040604010502050305040505050605010602060306040605060606010702070307040705070607000000000000010101010101010101010101010101010101010101010101010101010101010101010101");
					}else if(deviceinfo.mac.equals("BBBBBBBBBBBB")){
						smartDevice.setStatus(AbstractSmartDevice.DeviceStatus.CONNECTTED);
						smartDevice.setTypeOneData("0000016328000004FFFFFFFFFFFFFFFFFF015A04FFFF63FF5A32A0000000FFFFFFFFFFFFFFFF");
						smartDevice.setTypeThreeData("0000030706012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700646B53676563646B53676563646B53676563646B53676563646B53676563646B53676563646B53676563");
					}
					
				}
			}
		}
	}

	private void initDemoData() {
		// "First" defaults to true, so the block runs once. The flag is cleared before the
		// inserts, so a failed insert is not retried on a later launch.
		if (SharedPreUtil.getBooleanValue(this, "First", true)) {
			SharedPreUtil.putBooleanValue(this, "First", false);
			// The MAC given here matches the first fixed MAC checked in newInstanceSmartDevice.
			Listinfo demoinfo = new Listinfo("AAAAAAAAAAAA","00010001","0000000000", "DEMO_5245W");
			mDeviceManager.insert(demoinfo);
			demoinfo = new Listinfo("BBBBBBBBBBBB","00000001","0000000000", "DEMO_5220W");
			mDeviceManager.insert(demoinfo);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		// Removes the receiver registered in initBroderCastRecevier.
		unregisterReceiver(mSmartDeviceAddedReceiver);
		super.onDestroy();
	}

	private class SmartDeviceBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	
}
