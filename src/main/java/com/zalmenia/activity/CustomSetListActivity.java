/*
 * Shows a heating device's stored schedule as a sectioned list of times and temperatures, and
 * opens a detail screen for the row the user taps. initData looks the device up by MAC and slave
 * id, cuts the prefix from its program data and hands the rest to setAdapter. setAdapter decodes
 * the hex string into parallel lists of time labels and temperature values. Results from the
 * detail screen and matching data-change broadcasts both feed new program data back through that
 * same decoder, so the list is refreshed in place.
 */
package com.zalmenia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.HeatDevice;
import com.minovel.thermotouch.R;
import com.zalmenia.adapter.SectionedThmoAdapter;
import com.zalmenia.util.SharedPreUtil;
import com.zalmenia.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class CustomSetListActivity extends BaseActionBarActivity {
	private PinnedHeaderListView headerListView;
	/**
	 * These statics are set by startActivity before launch. It also puts them in the intent, and
	 * initData reads them back from there, so a screen recreated after its process was killed has
	 * them again.
	 */
	protected static String mDeviceMac;
	protected static String mSlaveid;
	protected static String mCustype;
	private SectionedThmoAdapter adapter;
	private HeatDevice mDevice;
	private List<byte[]> currentByteList;
	private boolean REQUESTIOK = false;
	private TextView mTitletext;
	private String mProgramData;
	private CusDataBroadCastReceiver cusDataBroadCastReceiver;

	/**
	 * Stores the target device in the shared statics as well as in the extras, so either path
	 * gives the new screen the same MAC, slave id and schedule type code.
	 */
	public static void startActivity(Context context, String mac,
			String slaveId, String custype) {
		Intent intent = new Intent();
		mDeviceMac = mac;
		mSlaveid = slaveId;
		mCustype = custype;
		intent.putExtra("intent_mac", mac);
		intent.putExtra("intent_slaveid", slaveId);
		intent.putExtra("intent_custype", custype);
		intent.setClass(context, CustomSetListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView adds content, or Android
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_set);
		super.onCreate(savedInstanceState);
		// The receiver is registered here and removed in onDestroy, so it lives exactly as long as
		// this screen.
		cusDataBroadCastReceiver = new CusDataBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("smartdevice.data.change");
		registerReceiver(cusDataBroadCastReceiver, filter);
	}

	protected static void startActivity(PinnedHeaderListView.OnItemClickListener onItemClickListener,
			String deviceMac, String slaveid, int section, int position) {

	}

	@Override
	protected void initView() {
		headerListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
		headerListView.setDivider(null);
		headerListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_menu).setVisibility(View.GONE);
		mTitletext = (TextView) findViewById(R.id.title_text);

	}

	@Override
	protected void initData() {
		mTitletext.setText("UFH Schedule");
		// Values are taken from this screen's own intent, since the statics are shared by every
		// instance of the class.
		mDeviceMac = getIntent().getStringExtra("intent_mac");
		mSlaveid = getIntent().getStringExtra("intent_slaveid");
		mCustype = getIntent().getStringExtra("intent_custype");
		mDevice = (HeatDevice) DeviceManager
				.getDevice(mDeviceMac, mSlaveid);
		mProgramData = mDevice.getProgramData();
		// skip the 4-character prefix of the program data
		mProgramData =mProgramData.substring(4,mProgramData.length());
		Log.e("programData", ":"+mProgramData);
		setAdapter(mProgramData);

		SharedPreUtil.getStringValue(context, mDeviceMac
				+ "cus", "nofound");
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(cusDataBroadCastReceiver);
		super.onDestroy();
	}

	public void setAdapter(String programdata) {
		// Decodes programdata, a string of two-digit hex bytes, into times and temps, whose
		// positions line up entry by entry. The code in mCustype decides the layout. Each part
		// must hold whole bytes, since every step takes exactly two characters.
		ArrayList<Integer> temps = new ArrayList<Integer>();
		ArrayList<String> times = new ArrayList<String>();
		String timestr = null;
		String tempstr = null;

		int timeminute = 0;
		int temp;
		// the first part of the data holds the times, the rest the temperatures
		if (mCustype.equals("0506")) {
			// For "0506" each entry is two time bytes plus one temperature byte, so the split is
			// at two thirds: 36 characters give 24 for times and 12 for temperatures, 6 entries
			// each.
			timestr = programdata.substring(0, programdata.length() / 3 * 2);
			tempstr = programdata.substring(programdata.length() / 3 * 2,
					programdata.length());

		} else if (mCustype.equals("0204")) {
			// For "0204" each entry is one time byte and one temperature byte, so the string is
			// halved: 16 characters give 8 each, 4 entries.
			timestr = programdata.substring(0, programdata.length() / 2);
			tempstr = programdata.substring(programdata.length() / 2,
					programdata.length());

		}
		Log.e("timestr", ":" + timestr);
		Log.e("tempstr", ":" + tempstr);
		if (mCustype.equals("0506")) {
			// hour byte followed by minute byte
			while (timestr.length() > 0) {
				// Example: "0A1E" gives h = 10 and min = 30, so timeminute is 630 and the label is
				// "10:30"; values under 10 get a leading zero.
				int h = Integer.parseInt(timestr.substring(0, 2), 16);
				timestr = timestr.substring(2, timestr.length());
				int min = Integer.parseInt(timestr.substring(0, 2), 16);
				timeminute = h * 60 + min;
				Log.e("timeminute", ":" + timeminute);
				timestr = timestr.substring(2, timestr.length());
				String time = h < 10 ? "0" + h : h + "";
				time += ":";
				time += min < 10 ? "0" + min : min + "";
				times.add(time);
			}
		} else if (mCustype.equals("0204")) {
			// one byte per time, in 15-minute steps
			while (timestr.length() > 0) {
				String timeIndex = timestr.substring(0, 2);
				timestr = timestr.substring(2, timestr.length());
				// Example: byte "22" is 34 steps, 510 minutes, so h is 8, min is 30 and the label
				// is "08:30".
				timeminute = Integer.parseInt(timeIndex, 16) * 15;
				int h = timeminute / 60;
				String time = h < 10 ? "0" + h : h + "";
				time += ":";
				int min = timeminute % 60;
				time += min < 10 ? "0" + min : min + "";
				Log.e("time", ":" + time);
				times.add(time);
			}
		}

		// Each temperature byte is kept as its raw integer value, for example "2D" becomes 45; no
		// scaling is applied here.
		while (tempstr.length() > 0) {
			String tempIndex = tempstr.substring(0, 2);
			Log.e("temptotal", ":" + tempIndex);
			temp = Integer.parseInt(tempIndex, 16);
			temps.add(temp);
			Log.e("temp", ":" + temp);
			tempstr = tempstr.substring(2, tempstr.length());

		}
		// The adapter and click listener are set up only on the first call; later calls swap the
		// new lists into the existing adapter and notify it.
		if (adapter == null) {
			Log.e("adapter", "setadapter");
			adapter = new SectionedThmoAdapter(context, temps, times, mCustype);
			headerListView.setAdapter(adapter);

			headerListView
					.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

						@Override
						public void onSectionClick(AdapterView<?> parent,
								View view, int section, long id) {
						}

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int section, int position, long id) {
							// Passes the tapped section and position along with the device keys;
							// request code 0 sends the answer back to onActivityResult.
							Intent intent = new Intent(context, CustomSetDetailActivity.class);
							intent.putExtra("intent_slaveid", mSlaveid);
							intent.putExtra("intent_mac", mDeviceMac);
							intent.putExtra("intent_custype", mCustype);
							intent.putExtra("intent_section", section);
							intent.putExtra("intent_pos", position);
							startActivityForResult(intent, 0);
						}
					});
		} else {
			adapter.setList(temps, times);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// New program data from the detail screen is handed to setAdapter as is, and a null
			// extra leaves the list unchanged.
			mProgramData = data.getStringExtra("RESULTPGDATA");
			Log.e("onActivityResult", "RESULT_OK");
			if (mProgramData != null) {
				Log.e("onActivityResult", "mProgramData");
				setAdapter(mProgramData);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	class CusDataBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("smartdevice.data.change")) {
				String mac = intent.getStringExtra("mac");
				String slaveCode = intent.getStringExtra("slaveCode");
				String datatype = intent.getStringExtra("datatype");
				// The broadcast's slave code carries no dashes, so the stored slave id is stripped
				// of them before comparing. Only data type "03" triggers a reload through
				// initData, which reads the device's program data again and refreshes the list.
				if (mac.equals(mDeviceMac) && slaveCode.equals(mSlaveid.replace("-", "")) && datatype.equals("03")) {
					Log.e("CustomSetListActivity", "CusDataBroadCastReceiver:datachange");
					initData();
				}
			}

		}
	}

}
