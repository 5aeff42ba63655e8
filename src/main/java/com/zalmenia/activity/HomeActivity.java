/*
 * Shows the saved heating devices in an expandable list and opens a device's detail screen when it
 * is tapped. initData reads the stored device rows through DBDeviceManager, builds and registers a
 * SmartDevice for each one, then reMakeListView copies DeviceManager's devices into mMyDeviceList
 * and the parallel mChildpDataList that the adapter displays. initView must run before initData,
 * because initData uses deviceManager and mAdapter, which initView creates. A broadcast receiver
 * registered in initData reloads or redraws the list when devices are added, deleted or change
 * state. Pull-to-refresh stops every connection, then restarts them and reloads two seconds later.
 */
package com.zalmenia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.minovel.library.application.SdkApplication;
import com.minovel.library.data.PacketManager;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.HeatDevice;
import com.minovel.library.device.MultiSmartDevice;
import com.minovel.library.device.RailHeatDevice;
import com.minovel.library.device.SmartDevice;
import com.minovel.library.device.SmartDeviceFactory;
import com.minovel.library.service.ConnectService;
import com.minovel.library.util.Log4j;
import com.minovel.thermotouch.R;
import com.zalmenia.adapter.ExpandableListViewDividerAdapter;
import com.zalmenia.adapter.MyAdapter;
import com.zalmenia.manager.DBDeviceManager;
import com.zalmenia.model.Listinfo;
import com.zalmenia.model.MyBitMap;
import com.zalmenia.util.SharedPreUtil;
import com.zalmenia.util.ToastUtil;
import com.zalmenia.view.AlertDialog;
import com.zalmenia.view.CustomProgress;
import com.zalmenia.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActionBarActivity implements SwipeRefreshLayout.OnRefreshListener, ExpandableListView.OnGroupClickListener {

	/**
	 * Group rows of the list, in the same order as mChildpDataList; group positions from the
	 * adapter and from broadcasts index into this list.
	 */
	private List<SmartDevice> mMyDeviceList;
	/**
	 * Child rows for each group: an empty list for a standalone device, and the host's own device
	 * list for a host.
	 */
	protected ArrayList<ArrayList<SmartDevice>> mChildpDataList;
	private SmartDeviceBroadCastReceiver mSmartDeviceAddedReceiver;
	private DBDeviceManager deviceManager;
	private Listinfo listinfo;
	private ArrayList<String> deviceinfo;
	private MyAdapter mAdapter;
	/**
	 * Bitmap cache keyed by path, filled and read by the adapter side through add and get.
	 */
	private Map<String, MyBitMap> bitmaps = new HashMap<>();
	protected Activity activity = this;
	private CustomProgress mProgressdialog;
	private ExpandableListView mlistView;
	private VpSwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * True while a refresh's delayed reload is pending, so that only the first pending reload
	 * runs.
	 */
	private boolean onRefresh = false;
	/**
	 * Group index of the last slave-add request, kept so the dialog's dismiss button cancels on
	 * the same device.
	 */
	private int cancelPosstion;
	private Handler handler = new Handler();

	/**
	 * Static, so the double-back-press window is shared by every instance of this activity.
	 */
	private static Boolean isExit = false;

	/**
	 * Counts status-change broadcasts for the log; initData resets it to zero.
	 */
	private int TESTTIMES = 0;

	/**
	 * Creates the database manager lazily, once; initView calls this before initData reads
	 * deviceManager directly.
	 */
	private DBDeviceManager getDeviceManage() {
		if (deviceManager == null) {
			deviceManager = new DBDeviceManager(this);
			Log.e("MainActivity", "getDeviceManage");
		}

		return deviceManager;
	}

	/**
	 * Builds a device from its stored type and registers it with DeviceManager under its MAC; if
	 * the factory returns null for the type, nothing is registered and the device never appears in
	 * the list.
	 */
	private void newInstanceSmartDevice(String mac, String type, String vcode) {
		Log.e("HomeActivity", "newInstanceSmartDevicemac:" + mac);
		SmartDevice smartDevice = SmartDeviceFactory.getSmartDeviceInstance(type, this);
		if (smartDevice == null) {
			Log.e("HomeActivity", "smartDevice is nullmac:" + mac);
			return;
		}
		smartDevice.setDeviceEntity(type, mac, vcode);

		// Registered before start() so the device already exists in DeviceManager when
		// reMakeListView walks it.
		DeviceManager.putDevice(mac, smartDevice, smartDevice.getDeviceEntity().getSlaveid());

		// The two fixed MACs inserted on first run are never connected; they are marked connected
		// and fed canned packet strings instead.
		if (mac.equals("AAAAAAAAAAAA")) {

			// 5245 模拟数据
			smartDevice.setStatus(AbstractSmartDevice.DeviceStatus.CONNECTTED);
			smartDevice.setTypeOneData("0000013C28010004FFFFFFFFFFFFFFFFFF0148015848503C52325E000000FFFFFFFFFFFFFFFF");
			smartDevice
					.setTypeThreeData("0000030706012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700646B53676563646B53676563646B53676563646B53676563646B53676563646B53676563646B53676563");
			smartDevice
					.setTypeFourData("000004210601190300040005000600070002050206030704080509060A010302030303040305030603010402040304040405040604010502050305040505050605010602060306040605060606010702070307040705070607000000000000010101010101010101010101010101010101010101010101010101010101010101010101");

		} else if (mac.equals("BBBBBBBBBBBB")) {
			// 5220 模拟数据
			smartDevice.setStatus(AbstractSmartDevice.DeviceStatus.CONNECTTED);
			smartDevice.setTypeOneData("0000016328000004FFFFFFFFFFFFFFFFFF015A04FFFF63FF5A32A0000000FFFFFFFFFFFFFFFF");
			smartDevice
					.setTypeThreeData("0000030706012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700012403000402050006000700646B53676563646B53676563646B53676563646B53676563646B53676563646B53676563646B53676563");
		} else {
			// Only real devices open a connection here.
			smartDevice.start();

		}

	}

	/**
	 * Rebuilds both list structures from every device DeviceManager holds, not just those made in
	 * this pass, and does not clear them, so callers clear first. The mac argument is not read.
	 */
	private void reMakeListView(String mac) {
		Map<String, SmartDevice> deviceMaps = DeviceManager.getAllSmartDevices();
		Set key = deviceMaps.keySet();

		for (Object aKey : key) {
			SmartDevice smartDevice = deviceMaps.get(aKey.toString());
			int type = smartDevice.getDeviceType();
			String slaveid = smartDevice.getDeviceEntity().getSlaveid();

			Log4j.e("reMakeListView:" + smartDevice.getDeviceEntity().getMac());
			// A device with slave id "00-00" that is not a host becomes a group with no children.
			// Any other device is listed only if it is a MultiSmartDevice, and its children are
			// added only when it is a host.
			if (slaveid.equals("00-00") && smartDevice.getDeviceType() != AbstractSmartDevice.DeviceType.HostType.getType()) {
				mMyDeviceList.add(smartDevice);
				ArrayList<SmartDevice> childlist = new ArrayList<>();
				mChildpDataList.add(childlist);
			} else {
				if (smartDevice instanceof MultiSmartDevice) {
					final MultiSmartDevice multiSmartDevice = (MultiSmartDevice) smartDevice;
					ArrayList<SmartDevice> smartDevices = (ArrayList<SmartDevice>) multiSmartDevice.getSmartDevices();
					mMyDeviceList.add(smartDevice);
					if (smartDevice.getDeviceType() == AbstractSmartDevice.DeviceType.HostType.getType()) {
						mChildpDataList.add(smartDevices);
					}

				}
			}

		}
		// Hands the rebuilt lists to the adapter and redraws.
		mAdapter.setDeviceDataList(mMyDeviceList, mChildpDataList);
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, which adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		super.onCreate(savedInstanceState);
		// Starts the connection service and initialises the SDK in no-user mode before any device
		// is created.
		startService(new Intent(this, ConnectService.class));
		SdkApplication.SDK_NO_USERS = true;
		SdkApplication.getInstance(getApplicationContext()).initSmartApp();
	}

	public MyBitMap get(String path) {
		return bitmaps.get(path);
	}

	/**
	 * Replaces any bitmap already stored under the same path.
	 */
	public void add(String path, MyBitMap bitmap) {
		if (bitmaps.containsKey(path)) {
			bitmaps.remove(path);
		}
		bitmaps.put(path, bitmap);
	}

	@Override
	protected void initData() {
		TESTTIMES = 0;
		Log.e("HomeActivity", "initData");

		// On first launch only, the "First" flag is cleared and two fixed device rows are stored,
		// so the list is never empty on a fresh install.
		if (SharedPreUtil.getBooleanValue(this, "First", true)) {
			SharedPreUtil.putBooleanValue(this, "First", false);

			deviceManager.insert(new Listinfo("AAAAAAAAAAAA", "00010001", "0000000000", "DEMO_5245W"));

			deviceManager.insert(new Listinfo("BBBBBBBBBBBB", "00000001", "0000000000", "DEMO_5220W"));

		}
		// Registers the receiver once; later calls from refresh or broadcasts reuse it, and
		// onDestroy unregisters it.
		if (mSmartDeviceAddedReceiver == null) {
			mSmartDeviceAddedReceiver = new SmartDeviceBroadCastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.smarthome.action_add_device_ap");
			intentFilter.addAction("com.smarthome.action_add_device_ap_fail");
			intentFilter.addAction("com.smarthome.action_add_device_ap_success");
			intentFilter.addAction("com.smarthome.device_added");
			intentFilter.addAction("smartdevice.status.change");
			intentFilter.addAction("device.addslave");
			intentFilter.addAction("device.delete");
			intentFilter.addAction("device.added");
			intentFilter.addAction("smartdevice.data.change");
			intentFilter.addAction("network.disconnect");
			this.registerReceiver(mSmartDeviceAddedReceiver, intentFilter);
		}
		// Both lists are cleared before rebuilding, because reMakeListView only appends.
		mMyDeviceList.clear();
		mChildpDataList.clear();
		deviceinfo = deviceManager.getDeviceinfo();
		if (deviceinfo != null) {
			Log.e("deviceinfo", ":" + deviceinfo.size());
			for (int i = 0; i < deviceinfo.size(); i++) {
				Listinfo listinfo = deviceManager.getListinfo(deviceinfo.get(i));
				Log.e("deviceinfo", "mac:" + listinfo.mac);
				// Rows whose MAC is empty or not exactly 12 characters are skipped, for example
				// "AABB".
				if (!TextUtils.isEmpty(listinfo.mac) && listinfo.mac.length() == 12)
					newInstanceSmartDevice(listinfo.mac, listinfo.type, listinfo.vcode);
			}
			// With no stored rows, the else branch still pushes the now-empty lists so the adapter
			// shows nothing.
			reMakeListView("deviceinfo");
		} else {
			mAdapter.setDeviceDataList(mMyDeviceList, mChildpDataList);
			mAdapter.notifyDataSetChanged();

		}

	}

	@Override
	protected void initView() {
		getDeviceManage();
		findViewById(R.id.title_menu).setOnClickListener(this);
		findViewById(R.id.title_logo).setVisibility(View.VISIBLE);
		findViewById(R.id.title_text).setVisibility(View.GONE);
		findViewById(R.id.title_back).setVisibility(View.GONE);
		mlistView = (ExpandableListView) findViewById(R.id.expandable_listview);
		mSwipeRefreshLayout = (VpSwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.refreshcolor));
		mSwipeRefreshLayout.setOnRefreshListener(this);

		// The lists are created here and passed to the adapter; later reloads clear and refill
		// these same objects rather than replacing them.
		mChildpDataList = new ArrayList<>();
		mMyDeviceList = new ArrayList<>();
		mAdapter = new MyAdapter(activity, mMyDeviceList, mChildpDataList, deviceManager);

		mlistView.setOnGroupClickListener(this);
		// The adapter is wrapped to add dividers, which is why onGroupClick halves positions.
		mlistView.setAdapter(new ExpandableListViewDividerAdapter(mAdapter));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.activity_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.img_add) {
			startActivity(new Intent(context, AddDeviceActivity.class));
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_menu:
			startActivity(new Intent(context, AddDeviceActivity.class));
			break;
		// Tapping the progress dialog's dismiss view cancels the pending slave add on the
		// remembered group, then closes the dialog.
		case R.id.dialog_dissmis:
			cancelSlaveAdd();
			if (mProgressdialog != null) {
				mProgressdialog.dialogCancle();
			}
			break;
		}
	}

	/**
	 * Relies on cancelPosstion, set by addSlaveDevice.
	 */
	private void cancelSlaveAdd() {
		mMyDeviceList.get(cancelPosstion).cancelAddSlaveSmartDevice();
	}

	/**
	 * Asks for confirmation, then tells the group's device to add a slave and shows a progress
	 * dialog. The dialog is closed by a "device.added" broadcast, by its dismiss view, or by the
	 * timeout below.
	 */
	void addSlaveDevice(final int groupPosition) {
		cancelPosstion = groupPosition;
		new AlertDialog(context).builder().setMsg("Are you sure you want to add slave device\uff1f").setPositiveButton("OK", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMyDeviceList.get(groupPosition).addSlaveSmartDevice();
				// This activity is passed as the dialog's click listener, so its dismiss view
				// reaches onClick.
				mProgressdialog = CustomProgress.show(HomeActivity.this, getString(R.string.connecting), false, null, HomeActivity.this);
				mProgressdialog.show();
				// Close the progress dialog if it is still showing after two minutes
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mProgressdialog != null) {
							if (mProgressdialog.isShowing()) {
								mProgressdialog.dismiss();
							}
						}
					}
				}, 120000);
			}
		}).setNegativeButton("Cancel", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}).show();

	}

	void showToast(String toastString) {
		Toast.makeText(this, toastString, Toast.LENGTH_LONG).show();
		return;
	}

	@Override
	protected void onResume() {
		Log.e("onResume", "DevAdapterChange");
		super.onResume();
	}

	@Override
	protected void onRestart() {
		Log.e("onRestart", "onRestart");
		super.onRestart();
	}

	/**
	 * Unregisters the receiver that initData registered.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(mSmartDeviceAddedReceiver);
		super.onDestroy();
	}

	/**
	 * Only the back key is handled here; every key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		}
		return false;
	}

	/**
	 * The first back press arms isExit and shows a hint, and a timer clears it 2000 ms later. A
	 * second press inside that window finishes the activity and ends the process.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true; // 准备退出
			Toast.makeText(this, getString(R.string.double_click), Toast.LENGTH_SHORT).show();
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Stops every device connection and clears queued packets at once. Reconnecting and reloading
	 * happen 2000 ms later, so the spinner stays up for at least that long.
	 */
	@Override
	public void onRefresh() {
		StopConnectDevice();
		onRefresh = true;
		mSwipeRefreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				// If two swipes land within the delay, the first runnable reloads and clears the
				// flag, and the second only hides the spinner.
				if (onRefresh) {
					onRefresh = false;
					StratConnectDevice();
					initData();
				}
				mSwipeRefreshLayout.setRefreshing(false);
			}

		}, 2000);

	}

	/**
	 * Returning false lets the list expand a MultiSmartDevice group; returning true consumes the
	 * click and opens the device's screen.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Divider rows sit between groups in the wrapped adapter, so a list position maps to a
		// device index by halving it: 4 gives 2, 5 gives 2, and 0 stays 0.
		if (groupPosition > 0) {
			groupPosition = groupPosition / 2;
		}
		Log4j.e("onGroupClick:" + groupPosition);
		if (mMyDeviceList.get(groupPosition) instanceof MultiSmartDevice) {
			return false;
		} else {
			StartDeviceActivity(mMyDeviceList.get(groupPosition));
			return true;
		}

	}

	/**
	 * Picks the detail screen by device class and passes the slave id without dashes, so "00-00"
	 * becomes "0000".
	 */
	void StartDeviceActivity(SmartDevice smartDevice) {

		AbstractSmartDevice.DeviceStatus currentStatus = smartDevice.getStatus();
		Intent intent = new Intent();
		// The two fixed MACs open their detail screen whatever their status.
		if (smartDevice.getDeviceEntity().getMac().equals("AAAAAAAAAAAA") || smartDevice.getDeviceEntity().getMac().equals("BBBBBBBBBBBB")) {
			if (smartDevice instanceof HeatDevice) {
				DeviceDetailActivity.startActivity(HomeActivity.this, smartDevice.getDeviceEntity().getMac(), smartDevice.getDeviceEntity().getSlaveid().replace("-", ""));
			} else if (smartDevice instanceof RailHeatDevice) {
				RailTypeDeviceDetailActivity.startActivity(HomeActivity.this, smartDevice.getDeviceEntity().getMac(), smartDevice.getDeviceEntity().getSlaveid().replace("-", ""));
			}
		} else if (currentStatus == AbstractSmartDevice.DeviceStatus.START) {// 正在连接
			ToastUtil.showToast(this, R.string.connection);
		} else if (currentStatus == AbstractSmartDevice.DeviceStatus.CONNECTTED) {// 已经连接
			if (smartDevice instanceof HeatDevice) {
				Log.e("instanceof", "HeatDevice");
				DeviceDetailActivity.startActivity(HomeActivity.this, smartDevice.getDeviceEntity().getMac(), smartDevice.getDeviceEntity().getSlaveid().replace("-", ""));

			} else if (smartDevice instanceof RailHeatDevice) {
				Log.e("instanceof", "RailHeatDevice");
				RailTypeDeviceDetailActivity.startActivity(HomeActivity.this, smartDevice.getDeviceEntity().getMac(), smartDevice.getDeviceEntity().getSlaveid().replace("-", ""));
			} else if (smartDevice instanceof MultiSmartDevice) {

			}
		} else if (currentStatus == AbstractSmartDevice.DeviceStatus.OFFLINE) {
			// Offline devices show a toast; any status not matched above shows the connecting
			// toast.
			ToastUtil.showToast(this, R.string.outline);
		} else {
			ToastUtil.showToast(this, R.string.connection);
		}
	}

	/**
	 * Re-enables the connection of every listed group device; nothing changes if the list is
	 * empty.
	 */
	private void StratConnectDevice() {
		int i;
		for (i = 0; i < mMyDeviceList.size(); i++)
			mMyDeviceList.get(i).setConnectionStatus(true);
	}

	/**
	 * Disables the connection of every listed group device, then drops their queued packets.
	 */
	private void StopConnectDevice() {
		int i;
		for (i = 0; i < mMyDeviceList.size(); i++) {
			mMyDeviceList.get(i).setConnectionStatus(false);
		}
		PacketManager.removeDevicePackage();

	}

	/**
	 * Dispatches on the broadcast action: some actions reload from the database through initData,
	 * others only redraw the adapter.
	 */
	private class SmartDeviceBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			String action = intent.getAction();
			// A failed add needs no change to the list.
			if (action.equals("com.smarthome.action_add_device_ap_fail")) {
				return;
			} else if (action.equals("com.smarthome.action_add_device_ap_success")) {
				String addDeviceMacAddress = intent.getStringExtra("smartdevice.mac");
				String addDeviceType = intent.getStringExtra("smartdevice.type");
				String addDeviceVcode = intent.getStringExtra("smartdevice.vcode");

				String type;

				// The type extra is parsed as a decimal string, so "201" (0x00C9) labels the row
				// "HostDevice" and any other number "HeatDevice". A missing or non-numeric type
				// makes Integer.valueOf throw NumberFormatException.
				if (Integer.valueOf(addDeviceType) == 0x00C9) {
					type = "HostDevice";
				} else {
					type = "HeatDevice";
				}

				HomeActivity.this.listinfo = new Listinfo(addDeviceMacAddress, addDeviceType, addDeviceVcode, type);
				deviceManager.insert(listinfo);

				Log4j.e("ONRECEIVEACTION_ADD_DEVICE_AP_SUICCESS");
				newInstanceSmartDevice(addDeviceMacAddress, addDeviceType, addDeviceVcode);
				// initData re-reads every stored row, including the one just inserted, and
				// rebuilds the list.
				initData();

			} else if (action.equals("com.smarthome.device_added")) {
				mlistView.setVisibility(View.VISIBLE);
				Log4j.e("ONRECEIVEACTION_DEVICE_ADDED");
				initData();

			} else if (action.equals("smartdevice.status.change")) {
				// Status changes only redraw the list; the list structure is not rebuilt.
				TESTTIMES++;
				String mac = intent.getStringExtra("EXTRA");
				Log4j.e("ONRECEIVEBROADCAST_SMARTDEVIE_STATUS_CHANGE" + TESTTIMES + "_" + mac);
				mlistView.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();

			} else if (action.equals("device.added")) {
				Log4j.e("ONRECEIVEBROADCAST_DETAIL_ADD_DEVICE");
				if (mProgressdialog != null) {
					if (mProgressdialog.isShowing()) {
						mProgressdialog.dismiss();
					}
				}
				initData();
			} else if (action.equals("device.addslave")) {
				// A missing group position defaults to 0, the first device.
				addSlaveDevice(intent.getIntExtra("GROUPOSITION", 0));

			} else if (action.equals("device.delete")) {
				initData();

			} else if (action.equals("smartdevice.data.change") || action.equals("network.disconnect")) {
				// Data changes and network disconnects only redraw the rows with the devices'
				// current state.
				Log4j.e("ONRECEIVEBROADCAST_SMARTDEVICE_DATA_CHANGE");
				mAdapter.notifyDataSetChanged();
			}

		}

	}

}
