/*
 * Shows one heating device's detail screen and sends the user's changes back to it. The device is
 * chosen by the static mDeviceMac and mSlaveid, which startActivity sets before launching.
 * initData reads them to fetch the device object and its stored list entry, and to register a
 * broadcast receiver. The dial, mode radio group, mode icon, rail-mode controls and power toggle
 * each change fields on mDevice and then call commit. The commit callbacks post to the handler, so
 * the success or failure toast is shown on the main thread. Incoming device broadcasts refresh the
 * screen through renovateUI or raise the time-zone sync prompts, and listeners are detached while
 * the UI is set from device data so a refresh does not send commands back.
 */
package com.zalmenia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothClass;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.HeatDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.library.util.Log4j;
import com.minovel.library.util.TimezoneUtil;
import com.minovel.thermotouch.R;
import com.zalmenia.holder.DetaioSetHolder;
import com.zalmenia.interfaces.CommValue;
import com.zalmenia.manager.DBDeviceManager;
import com.zalmenia.model.DetailInfo;
import com.zalmenia.model.Listinfo;
import com.zalmenia.thermotouch.Etopapplication;
import com.zalmenia.util.FontManager;
import com.zalmenia.util.SharedPreUtil;
import com.zalmenia.util.TempUtil;
import com.zalmenia.util.ToastUtil;
import com.zalmenia.view.AlertDialog;
import com.zalmenia.widget.RotatView;
import com.zalmenia.widget.SwitchButton;

import java.util.Timer;

/**
 * HandlerLeak is suppressed for the anonymous Handler field below, which holds an implicit
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class DeviceDetailActivity extends BaseActionBarActivity implements
		RotatView.DegreeListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
		CompoundButton.OnCheckedChangeListener, SwitchButton.OnCheckedChangeListener,
		RadioGroup.OnCheckedChangeListener, CommValue {

	DrawerLayout mDrawerLayout;
	private RotatView rotatView;
	private ImageView iv_railmode, iv_mode, iv_center;
	private TextView tv_roomTemp, tv_temp,tv_title;
	private TextView tv_mode_text;
	private TextView tv_fastset,tv_custom;
	private TextView tv_setitem;
	private TextView mRail_boost;
	private RadioGroup rg_set;
	private RadioGroup mRail_rg_set;
	private TextView mRail_custom;
	private TextView ufh_tv;
	protected HeatDevice mDevice;
	public static String unique;
	public static String title;
	public static String address;
	private RadioButton button;
	private RadioButton railmodebutton;
	private BluetoothClass.Device device;
	private DetailInfo detailInfo;
	private int sdk = Build.VERSION.SDK_INT;
	private View mLayoutset;
	/**
	 * Mirrors the rail-mode switch. The switch handlers flip it and push rail mode 0 or 1, and
	 * setrailbuttonstatus derives it from railModeid.
	 */
	private boolean isRailSwitchOn;
	private boolean isRailOn;
	/**
	 * Rail mode as sent to the device: 0 is off, 1 is switched on with no radio button checked,
	 * and 2 to 5 match the four rail radio buttons and icons.
	 */
	private int railModeid;
	/**
	 * Static, so it carries over between instances. initData and renovateUI overwrite it from the
	 * device's mode string unless that string points at F, in which case the previous value stays.
	 */
	public static int currentModeId = 1;
	private RelativeLayout mRail_switch;
	private ProgressDialog mRailProgressdialog;
	/**
	 * Loop counter for the rail-timer wait thread, counting 100 ms steps; it is written from that
	 * background thread.
	 */
	private int raildatatimer = 0;
	private DBDeviceManager deviceManager;
	private Listinfo listinfo;
	private Activity mActivity = this;
	private Button btn_tc;
	/**
	 * Static and set by startActivity. The value "0000" marks the master unit itself, which
	 * changes the list-entry key in initData and the path taken on delete.
	 */
	protected static String mSlaveid;
	private String mDatatype;
	protected static String mDeviceMac;
	private String mDeviceype = "HEART";
	/**
	 * Set once the user accepts a time-zone sync; after that, list-change broadcasts no longer
	 * raise the prompt for this instance.
	 */
	private boolean isChangeTime = false;
	/**
	 * Persisted per device under the MAC plus "DIALOG". The receiver reloads it from preferences
	 * on every list-change broadcast.
	 */
	private boolean isShowTimeZoneDialog = true;
	private String devicetimezone;
	private HeatDeviceBroadCastReceiver heatDeviceBroadCastReceiver;
	private boolean isPost = true;
	private Intent intent;
	/**
	 * Device zone parsed from the list broadcast, the phone's zone, and the zone stored when the
	 * user last declined. The ints stay 0 until a list-change broadcast arrives.
	 */
	private int dvtimezone;
	private int oldTimezone;
	private int curtimeZone;
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so it is
	 * bound to the main looper. Commit callbacks post here to touch views and show toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_REFRESH_TEMP:
				// onDegree posts this while the dial turns, so the label follows up_temp as the
				// finger moves.
				tv_temp.setText("" + up_temp);

				break;
			case WHAT_TEMP_CHANGE_SUCCESS:
				ToastUtil.showToast(context, R.string.success);
				break;
			case WHAT_TEMP_CHANGE_FAILED:
				ToastUtil.showToast(context, R.string.failed);
				break;
			case WHAT_MODE_CHANGE_SUCCESS:
				ToastUtil.showToast(context, R.string.success);
				break;
			case WHAT_MODE_CHANGE_FAILED:
				ToastUtil.showToast(context, R.string.failed);
				break;
			case WHAT_SWITCH_CHANGE_SUCCESS:
				ToastUtil.showToast(context, R.string.success);
				break;
			case WHAT_SWITCH_CHANGE_FAILED:
				ToastUtil.showToast(context, R.string.failed);
				break;
			case WHAT_SHOW_DIALOG:

				showDialogs(R.string.sync_data);
				break;
			}
		}

	};

	/**
	 * Passes the device through static fields rather than intent extras, so the values are in
	 * place before onCreate. A later launch overwrites them for every live instance.
	 */
	public static void startActivity(Context context, String mac,
			String slaveid) {
		Intent intent = new Intent();
		mDeviceMac = mac;
		mSlaveid = slaveid;
		intent.setClass(context, DeviceDetailActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Lazily creates the database manager once. doUserDeviceDel later uses the field directly,
	 * relying on initData having called this.
	 */
	private DBDeviceManager getDeviceManage() {
		if (deviceManager == null) {

			deviceManager = new DBDeviceManager(this);
			Log.e("MainActivity", "getDeviceManage");
		}
		return deviceManager;
	}

	/**
	 * The content view is set before super.onCreate so that findViewById works in the font calls
	 * below and in whatever the base onCreate does with the layout. The activity is also added to
	 * the application's list, which onDestroy undoes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail);
		super.onCreate(savedInstanceState);
		Etopapplication.getinstance().addActivity(this);
		// Two typefaces are applied: one to the device panel, another to the settings drawer
		// layout.
		FontManager.changeFonts((ViewGroup) findViewById(R.id.fragment_device_info),mActivity, "fonts/KOZGOPRO-BOLD.OTF");
		FontManager.changeFonts((ViewGroup) findViewById(R.id.layout_set),mActivity, "fonts/Montserrat-Regular.otf");
		FontManager.changeTitleFontType(findViewById(R.id.drawerlayout),DeviceDetailActivity.this);
		
	}

	/**
	 * Target temperature shown on the dial. It is set from the device, from a mode's preset, or
	 * from dial drags, and it is sent when the finger lifts.
	 */
	private float up_temp;
	/**
	 * Snapshot of up_temp taken at ACTION_DOWN, compared at ACTION_UP to decide whether anything
	 * is sent.
	 */
	private float down_temp;
	private boolean isRenovateUI;
	private Timer timer;

	/**
	 * Refreshes the screen from mDevice after a data-change broadcast. It mirrors initData but
	 * does not reload the list entry or register anything again.
	 */
	private void renovateUI() {
		up_temp = mDevice.getTptSetting();
		tv_roomTemp.setText(mDevice.getInnerTpt() + getString(R.string.temp));
		// The last character of the mode is taken as the mode id, for example "03" gives 3. As in
		// initData, a one-character mode is used whole and "F" leaves the id unchanged.
		String mode = mDevice.getMode();
		if (!mode.endsWith("F")) {
			currentModeId = Integer.parseInt(mode.substring(mode.length() - 1));
		}
		Log.e("initData", "mode" + currentModeId);
		setModeTemp();
		Log.e("initData", "getTptSetting" + mDevice.getTptSetting());
		Log.e("initData",
				" mDevice.getComfortableModeTpt()"
						+ mDevice.getComfortableModeTpt());
		rgcheak();
		// The toggle listener is removed while setOpen reflects the device's power state, so this
		// refresh does not fire onCheckedChanged and send a power toggle back.
		detaioSetHolder.setToggleListner(null);
		detaioSetHolder.setOpen(mDevice.getPowerOn());
		detaioSetHolder.setToggleListner(this);
		railModeid = mDevice.getRailMode();
		isRailOn = mDevice.IsRailOn();
		Log.e("initData", "railModeid:" + railModeid + "isRailOn:" + isRailOn);
		setRailviewState(isRailOn);
	}

	/**
	 * Uses the views and detaioSetHolder assigned in initView, and needs mDeviceMac and mSlaveid
	 * already set by startActivity.
	 */
	@Override
	protected void initData() {

		// The master unit's entry is stored under the MAC alone; a slave's is stored under the MAC
		// followed by the slave id.
		if (mSlaveid.equals("0000")) {
			listinfo = getDeviceManage().getListinfo(mDeviceMac);

		} else {
			listinfo = getDeviceManage().getListinfo(mDeviceMac + mSlaveid);
		}
		tv_title.setText(listinfo.name);
		
		
		// Registered here and unregistered in onDestroy. Data-change broadcasts refresh the
		// screen, and list-change broadcasts carry the device's time-zone byte.
		heatDeviceBroadCastReceiver = new HeatDeviceBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("smartdevice.data.change");
		intentFilter.addAction("smartdevice.list.change");
		registerReceiver(heatDeviceBroadCastReceiver, intentFilter);
		// Called with false and an empty zone string, unlike the sync dialogs, which pass true and
		// a built zone string.
		DeviceManager.getDevice(mDeviceMac, mSlaveid).QuerySumerTime(false, "");
		DeviceManager.getDevice(mDeviceMac, mSlaveid);
		mDevice = (HeatDevice) DeviceManager.getDevice(mDeviceMac, mSlaveid);
		up_temp = mDevice.getTptSetting();
		Log4j.e("up_temp:" + up_temp);
		// A value of 0 hides the custom entry, the mode group and the mode label; rgcheak also
		// hides the mode icon in that case.
		modeCheack = mDevice.getModeCheack();
		if (modeCheack == 0) {
			tv_custom.setVisibility(View.GONE);
			rg_set.setVisibility(View.GONE);
			ufh_tv.setVisibility(View.GONE);

		}
		iv_railmode.setVisibility(View.GONE);
		iv_center.setVisibility(View.GONE);
		Log.e("initData", "mDeviceMac:" + mDeviceMac + "mSlaveMac:" + mSlaveid
				+ " modeCheack:" + modeCheack);
		tv_roomTemp.setText(mDevice.getInnerTpt() + getString(R.string.temp));
		String mode = mDevice.getMode();
		Log.e("initData", "mode" + mode);
		// For a two-character mode only the second character is kept, so "03" becomes "3". A
		// one-character mode is used as it is.
		if (mode.length() > 1) {
			mode = mode.substring(1, 2);
		}
		// Types 3 and 2 are handed to the holder to hide radio buttons; other values leave all the
		// buttons in place.
		if (modeCheack == 3) {
			detaioSetHolder.setHideRb(modeCheack);
		} else if (modeCheack == 2) {
			detaioSetHolder.setHideRb(modeCheack);
		}
		// An F mode carries no number, so currentModeId keeps whatever value it already had.
		if (!mode.equals("F")) {
			currentModeId = Integer.parseInt(mode);
			Log.e("initData", "mode" + currentModeId);
		}

		setModeTemp();
		Log.e("initData", "getTptSetting" + mDevice.getTptSetting());
		Log.e("initData",
				" mDevice.getComfortableModeTpt()"
						+ mDevice.getComfortableModeTpt());
		rgcheak();
		detaioSetHolder.setHeartDeviceModeBtnVisibility();
		detaioSetHolder.setOpen(mDevice.getPowerOn());
		// The toggle listener is attached only after setOpen, so setting the initial power state
		// is not sent back to the device.
		detaioSetHolder.setToggleListner(this);

		railModeid = mDevice.getRailMode();
		isRailOn = mDevice.IsRailOn();
		Log.e("initData", "railModeid:" + railModeid + "isRailOn:" + isRailOn);
		setRailviewState(isRailOn);
	}

	/**
	 * Hides the rail boost, rail group, rail custom and rail switch views. It then has
	 * setrailbuttonstatus rebuild the rail checks from railModeid, with the rail group listener
	 * detached while the group is cleared.
	 */
	private void setRailviewState(boolean isRailOn) {
		detaioSetHolder.setRailModeRgListener(null);
		if (detaioSetHolder.rial_mode_group != null) {
			detaioSetHolder.rial_mode_group.clearCheck();
		}
		mRail_boost.setVisibility(View.GONE);
		mRail_rg_set.setVisibility(View.GONE);
		mRail_custom.setVisibility(View.GONE);
		mRail_switch.setVisibility(View.GONE);
		setrailbuttonstatus();
		detaioSetHolder.setRailModeRgListener(this);

	}

	/**
	 * Both radio-group listeners and the icon click are removed while the checks and the switch
	 * are set from railModeid, so this refresh sends nothing. For example, railModeid 3 turns the
	 * switch on, shows the icon and checks rail_rb_one. Negative values leave the switch
	 * untouched.
	 */
	private void setrailbuttonstatus() {
		detaioSetHolder.setDeviceModeRgListener(null);
		detaioSetHolder.setRailModeRgListener(null);
		iv_railmode.setOnClickListener(null);
		if (railModeid == 0) {
			isRailSwitchOn = false;
			detaioSetHolder.rial_mode_group.clearCheck();
			setRailModeSwitchState(isRailSwitchOn);
		} else if (railModeid >= 1) {
			isRailSwitchOn = true;
			setDetailRailmode();
			setRailModeSwitchState(isRailSwitchOn);

		}
		detaioSetHolder.setRailModeRgListener(this);
		detaioSetHolder.setDeviceModeRgListener(this);
		iv_railmode.setOnClickListener(this);

	}

	/**
	 * Mode 1 means the switch is on with no specific rail mode, so only modes 2 to 5 set an icon
	 * and check a button.
	 */
	private void setDetailRailmode() {
		if (railModeid > 1) {
			iv_railmode.setImageDrawable(getResources().getDrawable(
					getRailModeIcon(railModeid)));
			railmodebutton = (RadioButton) detaioSetHolder.rial_mode_group
					.findViewById(getRailRadioButton(railModeid));
			railmodebutton.setChecked(true);

		}

	}

	/**
	 * Detaches the switch listener while moving the switch, then shows the rail icon only when the
	 * switch is on.
	 */
	private void setRailModeSwitchState(boolean isRailSwitchOn) {
		detaioSetHolder.setRailModeSwitchListner(null);
		detaioSetHolder.setRailModeSwitchOpen(isRailSwitchOn);
		if (!isRailSwitchOn) {
			iv_railmode.setVisibility(View.GONE);
		} else {
			iv_railmode.setVisibility(View.VISIBLE);
		}

		detaioSetHolder.setRailModeSwitchListner(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Binds the views and click listeners and builds detaioSetHolder, which initData and every
	 * refresh use. The device-mode group listener is left off until rgcheak attaches it.
	 */
	@Override
	protected void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		tv_roomTemp = (TextView) findViewById(R.id.tv_room_temp);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
		tv_mode_text = (TextView) findViewById(R.id.ufh_tv);
		rotatView = (RotatView) findViewById(R.id.rv_handle);
		iv_railmode = (ImageView) findViewById(R.id.iv_railmode);
		iv_mode = (ImageView) findViewById(R.id.iv_mode);
		iv_center = (ImageView) findViewById(R.id.iv_center);
		mRail_boost = (TextView) findViewById(R.id.rail_boost);
		mRail_rg_set = (RadioGroup) findViewById(R.id.rail_rg_set);
		rg_set = (RadioGroup) findViewById(R.id.rg_set);
		mRail_custom = (TextView) findViewById(R.id.rail_custom);
		tv_fastset = (TextView) findViewById(R.id.tv_fast);
		btn_tc = (Button) findViewById(R.id.btn_tc);
		btn_tc.setOnClickListener(this);

		findViewById(R.id.tv_share).setOnClickListener(this);
		ufh_tv = (TextView) findViewById(R.id.ufh_tv);
		tv_custom = (TextView) findViewById(R.id.tv_custom);
		tv_title = (TextView) findViewById(R.id.title_text);
		mRail_switch = (RelativeLayout) findViewById(R.id.rail_switch);
		ImageView iv = (ImageView) findViewById(R.id.title_menu);
		iv.setBackgroundResource(R.drawable.icon_more);
		findViewById(R.id.title_menu).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.detail_set_back).setOnClickListener(this);
		mRail_custom.setOnClickListener(this);
		rotatView.setOnDegreeChange(this);
		// The touch listener marks the start and end of a drag, while the degree listener reports
		// each step of it.
		rotatView.setOnTouchListener(this);
		tv_fastset.setVisibility(View.GONE);
		iv_mode.setOnClickListener(this);
		rotatView.setRotatDrawableResource(R.drawable.img_temp_handle);
		detaioSetHolder = new DetaioSetHolder(DeviceDetailActivity.this,findViewById(R.id.layout_set), DeviceDetailActivity.this);
		detaioSetHolder.setDeviceModeRgListener(null);

	}

	/**
	 * Handles both radio groups. For the mode group, each button copies that mode's preset
	 * temperature into the setting and the mode string, then commits. The button field stays null
	 * until rgcheak has run, so checks made before the first refresh are ignored.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		Log.e("onCheckedChanged", "click" + checkId);
		
		 if(button != null && group.getId() == R.id.rg_set){
			
			if (checkId == R.id.rb_comfirt) {
				currentModeId = COMFORTABLE;
				mDevice.setTptSetting(mDevice.getComfortableModeTpt());
				mDevice.setMode("00");
				up_temp = mDevice.getComfortableModeTpt();

			}
			if (checkId == R.id.rb_green) {
				currentModeId = ENERGY_SAVING;
				mDevice.setTptSetting(mDevice.getSaveEnergyModeTpt());
				up_temp = mDevice.getSaveEnergyModeTpt();
				mDevice.setMode("01");
			}
			// The manual button takes effect only when modeCheack is 1. Otherwise the unchanged
			// mode is still shown and committed below.
			if (checkId == R.id.rb_manual) {
				if (modeCheack == 1) {

					Log.e("onCheckedChanged", "checkedId=" + modeCheack);
					currentModeId = MODE_PLAY;
					mDevice.setTptSetting(mDevice.getEntertainmentModeTpt());
					up_temp = mDevice.getEntertainmentModeTpt();
					mDevice.setMode("02");
				}

			}
			if (checkId == R.id.rb_out) {
				currentModeId = MODE_OUT;
				mDevice.setTptSetting(mDevice.getOutsideModeTpt());
				up_temp = mDevice.getOutsideModeTpt();
				mDevice.setMode("03");
			}
			if (checkId == R.id.rb_custom) {
				currentModeId = MODE_CUSTOM;
				mDevice.setTptSetting(mDevice.getProgramModeTpt());
				up_temp = mDevice.getProgramModeTpt();
				mDevice.setMode("04");
			}

			Log4j.e(">>onCheckedChanged<<up_temp:" + up_temp);

			setModeTemp();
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
			// The icon is refreshed from currentModeId after the commit is queued, whichever
			// branch ran.
			iv_mode.setImageDrawable(getResources().getDrawable(
					getModeIcon(currentModeId)));

		}
		 // A rail choice first turns the switch on if it is off, then maps the button to rail mode
		 // 2 to 5 and commits. An id matching none of the buttons keeps the previous railModeid.
		 if (group.getId() == R.id.rail_rg_set) {

			if (!isRailSwitchOn) {
				isRailSwitchOn = !isRailSwitchOn;
				setRailModeSwitchState(isRailSwitchOn);

			}

			if (checkId == R.id.rail_rb_zero) {
				railModeid = 2;
			}

			if (checkId == R.id.rail_rb_one) {
				railModeid = 3;
			}

			if (checkId == R.id.rail_rb_two) {
				railModeid = 4;
			}
			if (checkId == R.id.rail_rb_four) {
				railModeid = 5;
			}
			iv_railmode.setImageDrawable(getResources().getDrawable(getRailModeIcon(railModeid)));
			mDevice.setRailMode(railModeid);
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

	}

	private void delete() {
		doUserDeviceDel(mDevice.getDeviceEntity().getMac());
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// curtimeZone and dvtimezone both stay 0 until a list-change broadcast arrives, so before
		// then this button reports the zones as the same.
		case R.id.btn_tc:
			Log4j.e("curtimeZone:"+curtimeZone+"|dvtimezone:"+dvtimezone);
			if(curtimeZone!=dvtimezone){
				doBtnDialogTimeZoneSync();
			}else{
				ToastUtil.showToast(this,getString(R.string.btn_timezone_same));
			}
			
			break;
		case R.id.detail_set_back:
			Log.e("click","detail_set_back");
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawers();
				if (android.os.Build.VERSION.SDK_INT > 19) {
					getWindow().setStatusBarColor(Color.TRANSPARENT);
				}
			}

			break;
		// When modeCheack is not 1, the mode cycles 0, 1, 2, 3, 4 and wraps, so 4 becomes 5 and
		// then 0. When it is 1, the mode flips between 4 and 2, and any other value goes to 4.
		case R.id.iv_mode:
			if (modeCheack != 1) {
				currentModeId++;
				currentModeId = (currentModeId <= 4 ? currentModeId : 0);
				Log.e("if", "currentModeId:" + currentModeId);

			} else {
				currentModeId = (currentModeId == 4 ? 2 : 4);
				Log.e("else", "currentModeId:" + currentModeId);
			}
			// The new id is then matched against the mode constants to load that mode's preset
			// temperature and mode string.
			if (currentModeId == COMFORTABLE) {
				mDevice.setTptSetting(mDevice.getComfortableModeTpt());

				mDevice.setMode("00");
				up_temp = mDevice.getComfortableModeTpt();

			}
			if (currentModeId == ENERGY_SAVING) {
				mDevice.setTptSetting(mDevice.getSaveEnergyModeTpt());
				up_temp = mDevice.getSaveEnergyModeTpt();
				mDevice.setMode("01");

			}
			if (currentModeId == MODE_PLAY) {
				mDevice.setTptSetting(mDevice.getEntertainmentModeTpt());
				up_temp = mDevice.getEntertainmentModeTpt();
				mDevice.setMode("02");
			}
			if (currentModeId == MODE_OUT) {
				currentModeId = MODE_OUT;
				mDevice.setTptSetting(mDevice.getOutsideModeTpt());
				up_temp = mDevice.getOutsideModeTpt();
				mDevice.setMode("03");
			}
			if (currentModeId == MODE_CUSTOM) {
				mDevice.setTptSetting(mDevice.getProgramModeTpt());
				up_temp = mDevice.getProgramModeTpt();
				mDevice.setMode("04");
			}
			// rgcheak re-checks the radio button with its listener detached, so the group handler
			// does not commit a second time.
			rgcheak();
			setModeTemp();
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
			iv_mode.setImageDrawable(getResources().getDrawable(
					getModeIcon(currentModeId)));
			break;
		// Cycles the rail modes 2 to 5: 5 wraps to 2, and 0 or 1 step up by one.
		// setrailbuttonstatus updates the UI with listeners detached before the new mode is
		// committed.
		case R.id.iv_railmode:
			ToastUtil.showToast(context, "click");
			railModeid++;
			railModeid = (railModeid <= 5 ? railModeid : 2);
			setrailbuttonstatus();

			mDevice.setRailMode(railModeid);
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

			break;
		case R.id.rail_custom:
			// Rail timer data is requested with "04" only when the device object has none cached;
			// otherwise the list screen opens at once.
			String railprogramdata = mDevice.getRailprogramdata();
			if (railprogramdata == null) {
				mRailProgressdialog = ProgressDialog.show(context,
						"Loading Rail Timer data", "wait", true, true);
				mDevice.getDeviceData("04");
				
				// poll up to about a second for the rail timer data, off the UI thread
				new Thread() {
					public void run() {
						raildatatimer = 0;
						// Up to eleven checks 100 ms apart, roughly 1.1 seconds in all, before
						// giving up with a timeout toast.
						while (raildatatimer <= 10) {
							try {
								if (mDevice.getRailprogramdata() == null) {
									Thread.sleep(100);
									raildatatimer++;
								}else{
									String railprogramdatas = mDevice
											.getRailprogramdata();
									raildatatimer = 0;
									mRailProgressdialog.dismiss();
									// The first four characters pick the timer type handed to the
									// rail list screen.
									String custype = railprogramdatas.substring(0, 4);
									RailCustomSetListActivity.startActivity(DeviceDetailActivity.this,
											mDeviceMac, mSlaveid, custype);
									return;
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						
						}
						ToastUtil.showToast(context, "Connection timeout");
						mRailProgressdialog.dismiss();
					}
				}.start();

			} else {
				String custype = railprogramdata.substring(0, 4);
				RailCustomSetListActivity.startActivity(this, mDeviceMac,
						mSlaveid, custype);
			}

			break;

		case R.id.title_menu:
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawers();
				if (android.os.Build.VERSION.SDK_INT > 19) {
					getWindow().setStatusBarColor(Color.TRANSPARENT);
				}
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
				if (android.os.Build.VERSION.SDK_INT > 19) {
					getWindow().setStatusBarColor(Color.TRANSPARENT);
				}
			}
			
			break;
		case R.id.title_back:
			Log.e("click","title_back");
			finish();
			break;
		case R.id.tv_custom:
			// Program data is split into a four-character type and the remaining payload. The type
			// chooses the editor, and an empty payload shows the empty-data toast; for example,
			// "0506" followed by entries opens CustomSetListActivity.
			String programData = mDevice.getProgramData();
			if (programData == null) {
				ToastUtil.showToast(context, "programData is null");
			} else {
				String custype = programData.substring(0, 4);
				String programPayload = programData.substring(4);
				Log.e("custype", custype);
				Log.e("tv_custom", programPayload);
				if (custype.equals("0506") && programPayload.length() != 0) {
					CustomSetListActivity.startActivity(context, mDeviceMac,
							mSlaveid, custype);

				} else if ((custype.equals("0118") && programPayload.length() != 0)
						|| (custype.equals("0A30") && programPayload.length() != 0)) {

				} else if (custype.equals("FFFF") || programPayload.length() == 0) {
					ToastUtil.showToast(context, "Program data is empty");
				} else if (custype.equals("0204") && programPayload.length() != 0) {
					CustomSetListActivity.startActivity(context, mDeviceMac,
							mSlaveid, custype);
				} else if (custype.equals("0706") && programPayload.length() != 0) {
					// This type opens SevenDayActivity instead, with the payload and data type
					// "03" placed in the extras.
					mDatatype = "03";
					intent = new Intent();
					intent.putExtra("DEVICEMAC", mDeviceMac);
					intent.putExtra("CUSTYPE", custype);
					intent.putExtra("SLAVEID", mSlaveid);
					intent.putExtra("DATATYPE", mDatatype);
					intent.putExtra("RAILDATA", programPayload);
					intent.putExtra("DEVICETYPE", mDeviceype);
					intent.setClass(this, SevenDayActivity.class);
					startActivity(intent);
				}

			}

			break;
		case R.id.tv_fast:
			Log.e("tv_fast", "modeCheack:" + modeCheack);
			FastSetActivity.startActivity(this, mDeviceMac, mSlaveid);

			break;
		case R.id.tv_modify:
			intent = new Intent(this, ModifyActivity.class);
			intent.putExtra("DEVICEMAC", mDeviceMac);
			intent.putExtra("DEVICESLAVEID", mSlaveid);
			startActivity(intent);

			break;
		case R.id.tv_share:
			intent = new Intent(this, ShareActivity.class);
			intent.putExtra("DEVICEMAC", mDeviceMac);
			intent.putExtra("DEVICESLAVEID", mSlaveid);
			startActivity(intent);
			break;
		case R.id.tv_del:
			delete();
			break;
		}

	}

	/**
	 * Pairs with the registration in initData, since unregisterReceiver throws
	 * IllegalArgumentException for a receiver that was never registered.
	 */
	@Override
	protected void onDestroy() {
		Etopapplication.getinstance().removeActivity(this);
		unregisterReceiver(heatDeviceBroadCastReceiver);
		super.onDestroy();
	}

	/**
	 * Sends the dial's temperature once per drag. ACTION_DOWN stores the start value, and
	 * ACTION_UP commits only if the value changed and the start was not 0. For example, a drag
	 * from 21.5 to 23.0 sends 23.0, while a plain tap sends nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isTouch = true;
			down_temp = up_temp;
			break;

		case MotionEvent.ACTION_UP:
			isTouch = false;
			Log4j.e(">>onTouch<<down_temp:" + down_temp + "up_temp:" + up_temp);
			if (down_temp != 0 && up_temp != down_temp) {
				mDevice.changeTptSetting(up_temp);
				mDevice.commit(new DataSendDelegate() {

					@Override
					public void notifyTcpPacketSendSucceed(Object returnObject) {
						handler.sendEmptyMessage(WHAT_TEMP_CHANGE_SUCCESS);
					}

					@Override
					public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
						handler.sendEmptyMessage(WHAT_TEMP_CHANGE_FAILED);
					}
				});
			}

			break;

		default:
			break;
		}
		// Returning false leaves the event to the dial's own touch handling, which does the
		// rotating.
		return false;

	}

	/**
	 * Device type read in initData; 0 hides the mode controls, 1 enables the manual button, and 2
	 * or 3 hide holder buttons.
	 */
	private int modeCheack;
	private boolean isTouch = false;
	private DetaioSetHolder detaioSetHolder;

	/**
	 * Converts the dial angle to a temperature through TempUtil and refreshes the label through
	 * the handler. Nothing is sent until onTouch sees the finger lift.
	 */
	@Override
	public void onDegree(float temp) {
		up_temp = TempUtil.getInstance().getTemp(temp);
		handler.sendEmptyMessage(WHAT_REFRESH_TEMP);

	}

	/**
	 * Checks the radio button for currentModeId with the group listener detached, then shows the
	 * matching icon. Mode 5 has no button and skips the check, and getModeIcon falls back to the
	 * manual icon for it.
	 */
	private void rgcheak() {
		if (currentModeId != 5) {
			detaioSetHolder.setDeviceModeRgListener(null);
			button = (RadioButton) detaioSetHolder.device_mode_group
					.findViewById(getRadioButton(currentModeId));
			button.setChecked(true);
			detaioSetHolder.setDeviceModeRgListener(this);
		}

		Drawable drawable = getResources().getDrawable(
				getModeIcon(currentModeId));
		if (modeCheack != 0) {

			iv_mode.setVisibility(View.VISIBLE);
		} else {

			iv_mode.setVisibility(View.GONE);
		}

		iv_mode.setImageDrawable(drawable);

	}

	void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Pushes up_temp to the label and, through TempUtil's conversion from temperature to angle, to
	 * the dial; onDegree does the reverse conversion.
	 */
	public void setModeTemp() {
		tv_temp.setText("" + up_temp);
		rotatView.setDegree(TempUtil.getInstance().getDegreee(up_temp));
	}

	
	/**
	 * Turning the rail switch off clears the group and the icon and sends rail mode 0; turning it
	 * on sends 1 and leaves the specific mode to be picked from the group. Power is flipped from
	 * the device's current value, not from isChecked.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rail_mode_switch:
			detaioSetHolder.setRailModeRgListener(null);
			detaioSetHolder.rial_mode_group.clearCheck();
			if (isRailSwitchOn) {
				isRailSwitchOn = false;
				mDevice.setRailMode(0);	
				iv_railmode.setImageDrawable(null);
			} else {
				isRailSwitchOn = true;
				mDevice.setRailMode(1);

			}
			mDevice.commit(new DataSendDelegate() {

				@Override
				public void notifyTcpPacketSendSucceed(Object returnObject) {
					handler.sendEmptyMessage(WHAT_SWITCH_CHANGE_SUCCESS);
				}

				@Override
				public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
					handler.sendEmptyMessage(WHAT_SWITCH_CHANGE_FAILED);
				}
			});
			detaioSetHolder.setRailModeRgListener(this);
			break;
		case R.id.tb_device:
			if (mDevice.getPowerOn()) {
				mDevice.setPowerOn(false);
				Log.e("onCheckedChanged", "setPowerOn==true");
			} else if (!mDevice.getPowerOn()) {
				Log.e("onCheckedChanged", "setPowerOn==false");
				mDevice.setPowerOn(true);
			} 
			mDevice.commit(new DataSendDelegate() {

				@Override
				public void notifyTcpPacketSendSucceed(Object returnObject) {
					handler.sendEmptyMessage(WHAT_SWITCH_CHANGE_SUCCESS);
				}

				@Override
				public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
					handler.sendEmptyMessage(WHAT_SWITCH_CHANGE_FAILED);
				}
			});
			break;
		}
	}

	/**
	 * Asks for confirmation before deleting. A master unit ("0000") is removed from the local
	 * store through deviceManager and from DeviceManager, while a slave is removed through
	 * mDevice. The activity then finishes and broadcasts device.delete so receivers of that action
	 * can react.
	 */
	private void doUserDeviceDel(final String mac) {
		new AlertDialog(this).builder().setMsg("Are you sure you want to delete\uff1f")
				.setPositiveButton("OK", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mSlaveid.equals(("0000"))) {
									deviceManager.deleteDevice(mac);
									DeviceManager.deleteDevice(mac, mSlaveid);
								} else {
									mDevice.deleteSlaveSmartDevice();
								}
								finish();
								Intent intent = new Intent("device.delete");
								sendBroadcast(intent);
								
								
							}
						})
				.setNegativeButton("Cancel", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}

				}).show();
	}


	/**
	 * Prompt raised by list-change broadcasts. Accepting sets isChangeTime so no further prompt
	 * appears in this instance, stores the DIALOG flag as true and sends the sync request.
	 * Declining stores the flag as false and records the phone's zone under the MAC plus
	 * "TIMEZONE", which the receiver compares against later.
	 */
	private void doDialogTimeZoneSync() {
		new AlertDialog(this).builder()
				.setMsg("Detect the device time zone incosistent with phone, whether to synchronize?")
				.setPositiveButton("OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The zone string is TimezoneUtil's value followed by the two hex
						// characters taken from the device's data.
						String timeZone = TimezoneUtil.getTimeZone()
								+ devicetimezone;
						isChangeTime=true;
						isShowTimeZoneDialog = true;
						SharedPreUtil.putBooleanValue(DeviceDetailActivity.this,
								DeviceDetailActivity.mDeviceMac +"DIALOG",
								isShowTimeZoneDialog);
						DeviceManager
								.getDevice(DeviceDetailActivity.mDeviceMac,
										DeviceDetailActivity.mSlaveid)
								.QuerySumerTime(true, timeZone);
					}
				})
				.setNegativeButton("Cancel", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isShowTimeZoneDialog = false;
						SharedPreUtil.putBooleanValue(DeviceDetailActivity.this,
								DeviceDetailActivity.mDeviceMac +"DIALOG",
								isShowTimeZoneDialog);
						SharedPreUtil.putIntValue(DeviceDetailActivity.this,
								DeviceDetailActivity.mDeviceMac +"TIMEZONE",
								curtimeZone);
					}

				}).show();
	}
	/**
	 * Sends the same sync request as the automatic prompt, but starts from the button and leaves
	 * both stored preferences untouched.
	 */
	private void doBtnDialogTimeZoneSync() {
		new AlertDialog(this).builder()
				.setMsg("Do you want synchronize time zone?")
				.setPositiveButton("OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String timeZone = TimezoneUtil.getTimeZone()
								+ devicetimezone;
						isChangeTime=true;
						DeviceManager
								.getDevice(DeviceDetailActivity.mDeviceMac,
										DeviceDetailActivity.mSlaveid)
								.QuerySumerTime(true, timeZone);
					}
				})
				.setNegativeButton("Cancel", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					
					}

				}).show();
	}

	

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		
		super.onResume();
	}

	/**
	 * Same rail and power logic as the CompoundButton handler, for the SwitchButton widgets; the
	 * power branch adds the isRenovateUI skip.
	 */
	@Override
	public void onCheckedChanged(SwitchButton button, boolean checked) {
		switch (button.getId()) {
		case R.id.rail_mode_switch:
			detaioSetHolder.setRailModeRgListener(null);
			detaioSetHolder.rial_mode_group.clearCheck();
			if (isRailSwitchOn) {
				isRailSwitchOn = false;
				mDevice.setRailMode(0);
				iv_railmode.setImageDrawable(null);
				
				
			} else {
				isRailSwitchOn = true;
				mDevice.setRailMode(1);
			}
			mDevice.commit(new DataSendDelegate() {
				@Override
				public void notifyTcpPacketSendSucceed(Object returnObject) {
					handler.sendEmptyMessage(WHAT_SWITCH_CHANGE_SUCCESS);

				}

				@Override
				public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
					handler.sendEmptyMessage(WHAT_SWITCH_CHANGE_FAILED);
				}
			});
			detaioSetHolder.setRailModeRgListener(this);
			break;
		case R.id.tb_device:
			// skip the toggle event caused by refreshing the UI from device data
			if (isRenovateUI) {
				isRenovateUI = false;
				return;
			}			
			if (mDevice.getPowerOn()) {
				mDevice.setPowerOn(false);
				Log.e("onCheckedChanged", "setPowerOn==true");
			} else if (!mDevice.getPowerOn()) {
				Log.e("onCheckedChanged", "setPowerOn==false");
				mDevice.setPowerOn(true);
				
			} 
			mDevice.commit(new DataSendDelegate() {

				@Override
				public void notifyTcpPacketSendSucceed(Object returnObject) {
					handler.sendEmptyMessage(WHAT_SWITCH_CHANGE_SUCCESS);
				}

				@Override
				public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
					handler.sendEmptyMessage(WHAT_SWITCH_CHANGE_FAILED);
				}
			});
			break;
		}

	}

	/**
	 * Maps mode ids 0 to 4 to their icons; any other id, including 5, gets the manual icon.
	 */
	public int getModeIcon(int modeid) {
		if (modeid == 0) {
			return R.drawable.detail_modeiv_shushi;
		} else if (modeid == 1) {
			return R.drawable.detail_modeiv_jieneng;
		} else if (modeid == 2) {
			return R.drawable.detail_modeiv_manual;
		} else if (modeid == 3) {
			return R.drawable.detail_modeiv_waichu;
		} else if (modeid == 4) {
			return R.drawable.detail_modeiv_zidingyi;
		}
		return R.drawable.detail_modeiv_manual;
	}

	/**
	 * Ids 0 to 3 each get their own button, and every other id, 4 included, falls to the custom
	 * button.
	 */
	public int getRadioButton(int modeid) {
		switch (modeid) {
		case 0:
			return R.id.rb_comfirt;
		case 1:
			return R.id.rb_green;
		case 2:
			return R.id.rb_manual;
		case 3:
			return R.id.rb_out;

		default:
			return R.id.rb_custom;
		}

	}

	
	/**
	 * Rail modes 2 to 5 map to their icons; 0, 1 and any other value get the first rail icon.
	 */
	public int getRailModeIcon(int modeid) {

		if (modeid == 2) {
			return R.drawable.detail_modeiv_rail0;
		} else if (modeid == 3) {
			return R.drawable.detail_modeiv_rail1;
		} else if (modeid == 4) {
			return R.drawable.detail_modeiv_rail2;
		} else if (modeid == 5) {
			return R.drawable.detail_modeiv_rail4;
		} else {
			return R.drawable.detail_modeiv_rail0;
		}

	}

	/**
	 * Same fallback as getRailModeIcon: any value outside 2 to 5 maps to the first rail button.
	 */
	public int getRailRadioButton(int modeid) {
		switch (modeid) {
		case 2:
			return R.id.rail_rb_zero;
		case 3:
			return R.id.rail_rb_one;
		case 4:
			return R.id.rail_rb_two;
		case 5:
			return R.id.rail_rb_four;

		default:
			return R.id.rail_rb_zero;
		}

	}

	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread and can update views
	 * directly.
	 */
	private class HeatDeviceBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("smartdevice.data.change")) {
				String mac = intent.getStringExtra("mac");
				String slaveCode = intent.getStringExtra("slaveCode");
				String datatype = intent.getStringExtra("datatype");
				Log4j.e("BROADCAST_SMARTDEVICE_DATA_CHANGE--mac:" + mac
						+ "--slaveCode:" + slaveCode);
				// Only this screen's device counts. The slave id is compared with its dashes
				// removed, and datatypes "01" and "00" both trigger a full refresh.
				if (mac.equals(mDeviceMac)
						&& slaveCode.equals(mSlaveid.replace("-", ""))
						&& datatype.equals("01")) {
					renovateUI();
				}
				if (mac.equals(mDeviceMac)
						&& slaveCode.equals(mSlaveid.replace("-", ""))
						&& datatype.equals("00")) {
					renovateUI();
				}
			}
			if (action.equals("smartdevice.list.change")) {

				// The first two characters of DATA are the device zone in hex, so "08" gives 8 and
				// "FE" gives 254 - 256 = -2.
				String data = intent.getStringExtra("DATA");
				devicetimezone = data.substring(0, 2);
				dvtimezone = Integer.parseInt(devicetimezone, 16);
				// hex values from 0xF4 upward encode negative offsets
				if (dvtimezone >= 244) {
					dvtimezone = dvtimezone - 256;
				}
				curtimeZone = TimezoneUtil.getCurTimeZone();
				// 10000 is the default when no zone was ever stored, and true when no DIALOG
				// choice was stored, so a first visit prompts on any mismatch.
				oldTimezone=SharedPreUtil.getIntValue(DeviceDetailActivity.this,
						DeviceDetailActivity.mDeviceMac +"TIMEZONE",
						10000);
				isShowTimeZoneDialog=SharedPreUtil.getBooleanValue(DeviceDetailActivity.this,
						DeviceDetailActivity.mDeviceMac +"DIALOG",
						true);
				Log4j.e("curtimeZone:" + curtimeZone
						+"isShowTimeZoneDialog:"
						+ isShowTimeZoneDialog+"oldTimezone:"+oldTimezone);
				// After a decline (DIALOG false), the prompt returns only once the phone's zone
				// differs from the one saved at that decline; for example, saved 8 and now 9.
				if (!isChangeTime) {
					if (isShowTimeZoneDialog) {
						if (curtimeZone != dvtimezone) {
							doDialogTimeZoneSync();
						}

					} else {
						if (curtimeZone != 10000 && curtimeZone != oldTimezone) {
							doDialogTimeZoneSync();
						}
					}
				}
				
			}

		}
	}
}
