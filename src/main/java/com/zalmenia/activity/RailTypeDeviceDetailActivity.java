/*
 * Keeps the towel-rail detail screen in step with the RailHeatDevice that DeviceManager holds for
 * the MAC and slave id kept in static fields. refresh copies the device's state into the views,
 * detaching group listeners while it does so. Each user action (dial release, mode icon or
 * buttons, rail presets, switches) sets fields on the device and calls commit, whose result comes
 * back as a toast through the main-thread handler. A "smartdevice.data.change" receiver reruns
 * refresh for status data of this device. The rail program is fetched on demand and then polled
 * for by railWaiter.
 */
package com.zalmenia.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.RailHeatDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.thermotouch.R;
import com.zalmenia.holder.DetaioSetHolder;
import com.zalmenia.manager.DBDeviceManager;
import com.zalmenia.model.Listinfo;
import com.zalmenia.thermotouch.Etopapplication;
import com.zalmenia.util.FontManager;
import com.zalmenia.util.TempUtil;
import com.zalmenia.util.ToastUtil;
import com.zalmenia.view.AlertDialog;
import com.zalmenia.widget.RotatView;
import com.zalmenia.widget.SwitchButton;

/**
 * Detail screen of a towel rail (RailHeatDevice), the counterpart of DeviceDetailActivity: dial,
 * mode, power, the rail mode switch and presets, and a drawer leading to the rail screens.
 */
@SuppressLint("HandlerLeak")
public class RailTypeDeviceDetailActivity extends BaseActionBarActivity implements
		RotatView.DegreeListener, View.OnTouchListener, SwitchButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener {

	/** Index = mode id 0..4 (comfort, save, manual, out, program). */
	private static final int[] MODE_RB = { R.id.rb_comfirt, R.id.rb_green, R.id.rb_manual,
			R.id.rb_out, R.id.rb_custom };
	/**
	 * Indexed by mode id 0..4, in the same order as MODE_RB.
	 */
	private static final int[] MODE_ICONS = { R.drawable.detail_modeiv_shushi,
			R.drawable.detail_modeiv_jieneng, R.drawable.detail_modeiv_manual,
			R.drawable.detail_modeiv_waichu, R.drawable.detail_modeiv_zidingyi };
	/** Index = rail mode - 2 (presets 2..5). */
	private static final int[] RAIL_RB = { R.id.rail_rb_zero, R.id.rail_rb_one, R.id.rail_rb_two,
			R.id.rail_rb_four };
	/**
	 * Parallel to RAIL_RB: the index is the rail mode minus 2.
	 */
	private static final int[] RAIL_ICONS = { R.drawable.detail_modeiv_rail0,
			R.drawable.detail_modeiv_rail1, R.drawable.detail_modeiv_rail2,
			R.drawable.detail_modeiv_rail4 };

	/**
	 * Set by startActivity just before launch; initData reads both.
	 */
	protected static String mDeviceMac;
	protected static String mSlaveid;
	private DrawerLayout mDrawerLayout;
	private RotatView rotatView;
	private ImageView iv_railmode, iv_mode;
	private TextView tv_roomTemp, tv_temp, tv_title, tv_custom, ufh_tv;
	private RadioGroup rg_set;
	private DetaioSetHolder detaioSetHolder;
	private RailHeatDevice mDevice;
	private DBDeviceManager deviceManager;
	private RailDeviceBroadCastReceiver railDeviceBroadCastReceiver;
	/**
	 * Comes from the device: 0 hides the mode controls, and 1 limits the mode icon cycle to modes
	 * 2 and 4.
	 */
	private int modeCheack;
	/**
	 * Stays at its previous value when the device reports mode "F".
	 */
	private int currentModeId = 1;
	/**
	 * 0 is off, 1 is on with no preset, and 2..5 are the presets.
	 */
	private int railModeid;
	/**
	 * The setpoint shown; onDegree rewrites it while the dial turns.
	 */
	private float up_temp;
	/**
	 * The setpoint at touch-down; onTouch compares it on release.
	 */
	private float down_temp;
	/**
	 * Counts railWaiter's checks; it is reset to 0 before each fetch.
	 */
	private int railWait;

	/**
	 * Commit callbacks arrive on the TCP reader or sender thread, so their view work is posted
	 * here to the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH_TEMP:
				tv_temp.setText("" + up_temp);
				break;
			case WHAT_MODE_CHANGE_SUCCESS:
				ToastUtil.showToast(context, R.string.success);
				break;
			case WHAT_MODE_CHANGE_FAILED:
				ToastUtil.showToast(context, R.string.failed);
				break;
			}
		}
	};

	/** Waits, without blocking, for the rail program that getDeviceData("04") asked for. */
	private Runnable railWaiter = new Runnable() {
		public void run() {
			if (mDevice.getRailprogramdata() != null) {
				closeDialog();
				openRailProgram(mDevice.getRailprogramdata());
			} else if (++railWait < 10) {
				handler.postDelayed(this, 200);
			} else {
				closeDialog();
				ToastUtil.showToast(context, "Connection timeout");
			}
		}
	};

	/** Like DeviceDetailActivity, the MAC and slave id travel in static fields. */
	public static void startActivity(Context context, String mac, String slaveid) {
		mDeviceMac = mac;
		mSlaveid = slaveid;
		context.startActivity(new Intent(context, RailTypeDeviceDetailActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		// The layout is set before super.onCreate, so the views can be found from that point on.
		super.onCreate(savedInstanceState);
		Etopapplication.getinstance().addActivity(this);
		FontManager.changeFonts((ViewGroup) findViewById(R.id.fragment_device_info), this, "fonts/KOZGOPRO-BOLD.OTF");
		FontManager.changeFonts((ViewGroup) findViewById(R.id.layout_set), this, "fonts/Montserrat-Regular.otf");
		FontManager.changeTitleFontType(findViewById(R.id.drawerlayout), this);
	}

	@Override
	protected void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		tv_roomTemp = (TextView) findViewById(R.id.tv_room_temp);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		tv_title = (TextView) findViewById(R.id.title_text);
		tv_custom = (TextView) findViewById(R.id.tv_custom);
		ufh_tv = (TextView) findViewById(R.id.ufh_tv);
		rotatView = (RotatView) findViewById(R.id.rv_handle);
		iv_railmode = (ImageView) findViewById(R.id.iv_railmode);
		iv_mode = (ImageView) findViewById(R.id.iv_mode);
		rg_set = (RadioGroup) findViewById(R.id.rg_set);
		// The time-zone sync is the heater's; the rail screen has no use for it.
		findViewById(R.id.btn_tc).setVisibility(View.GONE);
		// The boost control is hidden on this screen as well.
		findViewById(R.id.rail_boost).setVisibility(View.GONE);
		findViewById(R.id.title_menu).setBackgroundResource(R.drawable.icon_more);
		setOnClick(R.id.title_menu, R.id.title_back, R.id.detail_set_back, R.id.rail_custom,
				R.id.tv_share, R.id.iv_mode, R.id.iv_railmode);
		rotatView.setOnDegreeChange(this);
		rotatView.setOnTouchListener(this);
		rotatView.setRotatDrawableResource(R.drawable.img_temp_handle);
		detaioSetHolder = new DetaioSetHolder(this, findViewById(R.id.layout_set), this);
		detaioSetHolder.setToggleListner(this);
		detaioSetHolder.setRailModeSwitchListner(this);
	}

	@Override
	protected void initData() {
		deviceManager = new DBDeviceManager(this);
		// A host is stored under its mac alone and a slave under mac + slave id, so slave id
		// "0000" looks up the bare mac.
		Listinfo listinfo = deviceManager.getListinfo(mSlaveid.equals("0000") ? mDeviceMac : mDeviceMac + mSlaveid);
		tv_title.setText(listinfo.name);
		// Assumes the device at this mac and slave id is a RailHeatDevice; any other type throws
		// ClassCastException.
		mDevice = (RailHeatDevice) DeviceManager.getDevice(mDeviceMac, mSlaveid);
		refresh();
		railDeviceBroadCastReceiver = new RailDeviceBroadCastReceiver();
		// Registered after the first refresh, so later status updates repaint the screen.
		registerReceiver(railDeviceBroadCastReceiver, new IntentFilter("smartdevice.data.change"));
	}

	/** Shows the device's state; group listeners are detached so nothing is sent back. */
	private void refresh() {
		modeCheack = mDevice.getModeCheack();
		int visibility = modeCheack == 0 ? View.GONE : View.VISIBLE;
		tv_custom.setVisibility(visibility);
		rg_set.setVisibility(visibility);
		ufh_tv.setVisibility(visibility);
		iv_mode.setVisibility(visibility);
		detaioSetHolder.setHideRb(modeCheack);
		tv_roomTemp.setText(mDevice.getInnerTpt() + getString(R.string.temp));
		up_temp = mDevice.getTptSetting();
		setModeTemp();
		String mode = mDevice.getMode();
		// A two-character mode such as "03" keeps only its second character, "3", which becomes
		// mode id 3.
		if (mode.length() > 1) {
			mode = mode.substring(1, 2);
		}
		// "F" (for example from "0F") means no valid mode, so the previous id is kept.
		if (!mode.equals("F")) {
			currentModeId = Integer.parseInt(mode);
		}
		rgcheak();
		detaioSetHolder.setOpen(mDevice.getPowerOn());
		railModeid = mDevice.getRailMode();
		// The switch is on for every rail mode from 1 to 5.
		setRailSwitch(railModeid >= 1);
		showRailMode();
	}

	private void rgcheak() {
		// Mode 5 has no radio button; ids above 4 select the program button, as in the heater.
		detaioSetHolder.setDeviceModeRgListener(null);
		if (currentModeId != 5) {
			((RadioButton) rg_set.findViewById(MODE_RB[Math.min(currentModeId, 4)])).setChecked(true);
		}
		detaioSetHolder.setDeviceModeRgListener(this);
		// Modes above 4 have no icon of their own and show the manual one.
		iv_mode.setImageDrawable(getResources().getDrawable(currentModeId <= 4 ? MODE_ICONS[currentModeId] : R.drawable.detail_modeiv_manual));
	}

	private void setModeTemp() {
		tv_temp.setText("" + up_temp);
		// TempUtil maps the temperature to the dial's angle.
		rotatView.setDegree(TempUtil.getInstance().getDegreee(up_temp));
	}

	/** Rail mode 0 = off, 1 = on with no preset, 2..5 = the presets. */
	private void setRailSwitch(boolean on) {
		detaioSetHolder.setRailModeSwitchOpen(on);
		iv_railmode.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	private void showRailMode() {
		detaioSetHolder.setRailModeRgListener(null);
		if (railModeid > 1) {
			// Math.min clamps any id above 5 to the last preset; for example, 7 gives index 3.
			iv_railmode.setImageDrawable(getResources().getDrawable(RAIL_ICONS[Math.min(railModeid, 5) - 2]));
			((RadioButton) detaioSetHolder.rial_mode_group.findViewById(RAIL_RB[Math.min(railModeid, 5) - 2])).setChecked(true);
		} else {
			iv_railmode.setImageDrawable(null);
			// The group is cleared while its listener is detached, so nothing is sent.
			detaioSetHolder.rial_mode_group.clearCheck();
		}
		detaioSetHolder.setRailModeRgListener(this);
	}

	/** RailHeatDevice sends its rail mode only while IsRailOn, so it is set before each change. */
	private void sendRailMode() {
		mDevice.setIsRailOn(true);
		mDevice.setRailMode(railModeid);
		commit();
	}

	private void changeMode(int modeId) {
		// The chosen mode's stored temperature becomes the setpoint; any id not matched by the
		// cases takes the program temperature.
		currentModeId = modeId;
		switch (modeId) {
		case COMFORTABLE:
			up_temp = mDevice.getComfortableModeTpt();
			break;
		case ENERGY_SAVING:
			up_temp = mDevice.getSaveEnergyModeTpt();
			break;
		case MODE_PLAY:
			up_temp = mDevice.getEntertainmentModeTpt();
			break;
		case MODE_OUT:
			up_temp = mDevice.getOutsideModeTpt();
			break;
		default:
			up_temp = mDevice.getProgramModeTpt();
		}
		mDevice.setTptSetting(up_temp);
		// Written as "0" + id, for example "03", the form that refresh reads back.
		mDevice.setMode("0" + modeId);
		setModeTemp();
		// MODE_ICONS needs modeId in 0..4, which is what every caller here passes.
		iv_mode.setImageDrawable(getResources().getDrawable(MODE_ICONS[modeId]));
		commit();
	}

	private void commit() {
		// Sends the device's current fields; both outcomes go through the handler because this
		// callback runs off the main thread.
		mDevice.commit(new DataSendDelegate() {
			@Override
			public void notifyTcpPacketSendSucceed(Object returnObject) {
				handler.sendEmptyMessage(WHAT_MODE_CHANGE_SUCCESS);
			}

			@Override
			public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
				handler.sendEmptyMessage(WHAT_MODE_CHANGE_FAILED);
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// rg_set is the mode group; any other group that reports here is the rail preset group.
		if (group.getId() == R.id.rg_set) {
			for (int i = 0; i < MODE_RB.length; i++) {
				if (MODE_RB[i] == checkId) {
					changeMode(i);
				}
			}
		} else {
			for (int i = 0; i < RAIL_RB.length; i++) {
				if (RAIL_RB[i] == checkId) {
					// Choosing a preset turns the rail switch on.
					railModeid = i + 2;
					setRailSwitch(true);
					iv_railmode.setImageDrawable(getResources().getDrawable(RAIL_ICONS[i]));
					sendRailMode();
				}
			}
		}
	}

	/**
	 * SwitchButton also reports a setChecked made from the device's state (later, by post); such a
	 * report matches the state and is not sent.
	 */
	@Override
	public void onCheckedChanged(SwitchButton button, boolean checked) {
		if (button.getId() == R.id.rail_mode_switch) {
			// For example, with railModeid 3 a report of checked = true matches the state and
			// sends nothing.
			if (checked == railModeid >= 1) {
				return;
			}
			// Switching on gives 1 (no preset) and switching off gives 0, so the chosen preset is
			// dropped.
			railModeid = checked ? 1 : 0;
			setRailSwitch(checked);
			showRailMode();
			sendRailMode();
		} else if (checked != mDevice.getPowerOn()) {
			mDevice.setPowerOn(checked);
			commit();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_menu:
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}
			break;
		case R.id.detail_set_back:
			mDrawerLayout.closeDrawers();
			break;
		case R.id.iv_mode:
			// Same cycle as the heater: 0..4, or 2 and 4 only when modeCheack is 1.
			if (modeCheack != 1) {
				// The cycle is 0 to 4 and back to 0; with modeCheack 1, mode 4 goes to 2 and any
				// other mode goes to 4.
				changeMode(currentModeId < 4 ? currentModeId + 1 : 0);
			} else {
				changeMode(currentModeId == 4 ? 2 : 4);
			}
			// Checks the matching radio button with its listener detached, so the mode is not sent
			// a second time.
			rgcheak();
			break;
		case R.id.iv_railmode:
			// The presets cycle 2, 3, 4, 5 and back to 2; from 0 or 1 the cycle starts at 2.
			railModeid = railModeid < 2 || railModeid >= 5 ? 2 : railModeid + 1;
			showRailMode();
			sendRailMode();
			break;
		case R.id.tv_fast:
			RailTypeFastSetActivity.startActivity(this, mDeviceMac, mSlaveid);
			break;
		case R.id.tv_custom:
			String programData = mDevice.getProgramData();
			if (programData == null) {
				ToastUtil.showToast(context, "programData is null");
				break;
			}
			// The first four characters give the program type; "FFFF", or nothing after the type,
			// means there is no program.
			String custype = programData.substring(0, 4);
			if (custype.equals("FFFF") || programData.length() == 4) {
				ToastUtil.showToast(context, "Program data is empty");
			} else if (custype.equals("0506") || custype.equals("0204")) {
				RailTypeCustomSetListActivity.startActivity(this, mDeviceMac, mSlaveid, custype);
			} else if (custype.equals("0706") || custype.equals("0707")) {
				// "03" marks the heating program, as against the rail program's "04".
				startSevenDay(custype, "03");
			}
			break;
		case R.id.rail_custom:
			if (mDevice.getRailprogramdata() != null) {
				openRailProgram(mDevice.getRailprogramdata());
			} else {
				showDialogs("Loading Rail Timer data");
				mDevice.getDeviceData("04");
				// The counter is reset before the first check, which runs 200 ms later.
				railWait = 0;
				handler.postDelayed(railWaiter, 200);
			}
			break;
		case R.id.tv_modify:
		case R.id.tv_share:
			intent = new Intent(this, v.getId() == R.id.tv_share ? ShareActivity.class : ModifyActivity.class);
			intent.putExtra("DEVICEMAC", mDeviceMac);
			intent.putExtra("DEVICESLAVEID", mSlaveid);
			startActivity(intent);
			break;
		case R.id.tv_del:
			doUserDeviceDel();
			break;
		}
	}

	/** The rail (appliance) program: 7 x 6 programs go to the seven-day screens, the rest to the list. */
	private void openRailProgram(String railprogramdata) {
		// Types 2106 and 2107 are seven-day programs; 0506, 2006 and 0204 are lists.
		String custype = railprogramdata.substring(0, 4);
		if (custype.equals("2106") || custype.equals("2107")) {
			startSevenDay(custype, "04");
		} else if (custype.equals("0506") || custype.equals("2006") || custype.equals("0204")) {
			RailCustomSetListActivity.startActivity(this, mDeviceMac, mSlaveid, custype);
		} else {
			ToastUtil.showToast(context, "Program data is empty");
		}
	}

	/** SevenDayActivity leads a non-"HEART" device type to SevenDayRailCusActivity. */
	private void startSevenDay(String custype, String datatype) {
		Intent intent = new Intent(this, SevenDayActivity.class);
		intent.putExtra("DEVICEMAC", mDeviceMac);
		intent.putExtra("SLAVEID", mSlaveid);
		intent.putExtra("CUSTYPE", custype);
		intent.putExtra("DATATYPE", datatype);
		intent.putExtra("DEVICETYPE", "RAIL");
		startActivity(intent);
	}

	private void doUserDeviceDel() {
		new AlertDialog(this).builder().setMsg("Are you sure you want to delete\uff1f")
				.setPositiveButton("OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// As in DeviceDetailActivity: a host leaves the database and DeviceManager,
						// a slave is removed through the device.
						if (mSlaveid.equals("0000")) {
							// A host is removed from the database first and then from
							// DeviceManager.
							deviceManager.deleteDevice(mDeviceMac);
							DeviceManager.deleteDevice(mDeviceMac, mSlaveid);
						} else {
							mDevice.deleteSlaveSmartDevice();
						}
						finish();
						// finish does not end this method, so the delete broadcast still goes out.
						sendBroadcast(new Intent("device.delete"));
					}
				})
				.setNegativeButton("Cancel", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			down_temp = up_temp;
		} else if (event.getAction() == MotionEvent.ACTION_UP && down_temp != 0 && up_temp != down_temp) {
			mDevice.changeTptSetting(up_temp);
			commit();
		}
		// Returning false lets RotatView handle the event itself and turn the dial.
		return false;
	}

	@Override
	public void onDegree(float temp) {
		// The text is updated through the handler, which repaints tv_temp from up_temp.
		up_temp = TempUtil.getInstance().getTemp(temp);
		handler.sendEmptyMessage(WHAT_REFRESH_TEMP);
	}

	@Override
	protected void onDestroy() {
		// Removes a pending railWaiter so it cannot run after the screen is gone.
		handler.removeCallbacks(railWaiter);
		Etopapplication.getinstance().removeActivity(this);
		unregisterReceiver(railDeviceBroadCastReceiver);
		super.onDestroy();
	}

	private class RailDeviceBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String datatype = intent.getStringExtra("datatype");
			// The intent has to carry the mac, slaveCode and datatype extras, or the comparisons
			// throw NullPointerException; only datatypes 00 and 01 trigger a refresh.
			if (intent.getStringExtra("mac").equals(mDeviceMac)
					&& intent.getStringExtra("slaveCode").equals(mSlaveid)
					&& (datatype.equals("00") || datatype.equals("01"))) {
				refresh();
			}
		}
	}
}
