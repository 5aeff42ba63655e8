/*
 * Shows a seven-day schedule for one device, found by the MAC address and slave id passed in the
 * Intent, and sends edited schedules back to it. An Intent extra DATATYPE of "04" selects the rail
 * program data and its adapter; any other value selects the general program data and the other
 * adapter. A broadcast carrying new schedule data starts a send through the device, with this
 * activity as its DataSendDelegate. The success callback stores the reply in both the adapter and
 * the device, then posts code 32 to the Handler. The failure callback posts code 34. The Handler
 * shows a toast and refreshes the list.
 */
package com.zalmenia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.RailHeatDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.thermotouch.R;
import com.zalmenia.adapter.SevendayCusAdapter;
import com.zalmenia.adapter.SevendayRailCusAdapter;
import com.zalmenia.interfaces.CommValue;
import com.zalmenia.util.SevenProgramDataUtil;
import com.zalmenia.util.ToastUtil;

import java.util.ArrayList;

public class SevenDayRailCusActivity extends Activity implements
		View.OnClickListener,DataSendDelegate,AdapterView.OnItemClickListener,CommValue {
	private View mTitleback;
	private TextView mTitletext;
	private View mTitle_bg;
	private ListView mLv;
	private SevendayCusAdapter mAdapter;
	private SevendayRailCusAdapter mRailAdapter;
	private String mSlaveId;
	private ArrayList<Integer> mDate;
	private String mType;
	private String mDeviceMac;
	private String mDatatype;
	private RailHeatDevice mSmartDevice;
	private SevenDayCusDataBroadCastReceiver sevenDayCusDataBroadCastReceiver;
	public long DELAY_TIME = 3000;
	private String mProdata;
	private SevenProgramDataUtil mSevenProgramDataUtil;
	/**
	 * Created when the activity is built, so it handles messages on the main thread; the send
	 * callbacks post codes here so the toast and list refresh run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 32: send succeeded, 34: send failed
			switch (msg.what) { 
			case 32:
				ToastUtil.showToast(SevenDayRailCusActivity.this, R.string.success);
				// Only the adapter matching mDatatype is created in initData, so the same "04"
				// test must choose which one to refresh.
				if(mDatatype.equals("04")){
					mRailAdapter.notifyDataSetChanged();
				}else{
					mAdapter.notifyDataSetChanged();
				}
				break;
			case 34:
				ToastUtil.showToast(SevenDayRailCusActivity.this, R.string.failed);
				if(mDatatype.equals("04")){
					mRailAdapter.notifyDataSetChanged();
				}else{
					mAdapter.notifyDataSetChanged();
				}
				break;
			
			default:
				break;
			}

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sevendaycus);
		super.onCreate(savedInstanceState);
		// initView must run first, because initData writes to the title and list views it looks
		// up.
		initView();
		initData();
	}
	private void initData() {
		mDate = getIntent().getIntegerArrayListExtra("DATE");
		mSlaveId = getIntent().getStringExtra("SLAVEID");
		mType = getIntent().getStringExtra("CUSTYPE");
		mDeviceMac = getIntent().getStringExtra("DEVICEMAC");
		mDatatype = getIntent().getStringExtra("DATATYPE");
		Log.e("mDeviceMac:"+mDeviceMac,"mSlaveId:"+mSlaveId+"mDatatype:"+mDatatype);
		// The device is looked up by both MAC and slave id, and the cast assumes that entry is a
		// RailHeatDevice.
		mSmartDevice = (RailHeatDevice)DeviceManager.getDevice(mDeviceMac, mSlaveId);
		mTitle_bg.setBackgroundResource(R.drawable.bg_set_title);
		if(mDatatype.equals("04")){
			mProdata = mSmartDevice.getRailprogramdata();
			mTitletext.setText("Appliance Schedule");
			mRailAdapter = new SevendayRailCusAdapter(this, mProdata, mDate,mDatatype);
			mLv.setAdapter(mRailAdapter);
		}else{
			mTitletext.setText("UFH Schedule");
			mProdata = mSmartDevice.getProgramData();
			mAdapter = new SevendayCusAdapter(this, mProdata, mDate,mDatatype);
			mLv.setAdapter(mAdapter);
		}
		
		// The null check keeps the receiver from being registered twice for this instance.
		if (sevenDayCusDataBroadCastReceiver == null) {
			sevenDayCusDataBroadCastReceiver = new SevenDayCusDataBroadCastReceiver();

			IntentFilter intentFilter = new IntentFilter();

			intentFilter.addAction("com.smarthome.action_change_railcusdata");
			// Only this app's broadcasts: the not-exported flag from API 33, the manifest's signature permission below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(sevenDayCusDataBroadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(sevenDayCusDataBroadCastReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}
		}
		
	}
	private void initView() {
		mTitle_bg = (View) this.findViewById(R.id.common_title_ly);
		this.findViewById(R.id.title_menu).setVisibility(View.GONE);
		mTitleback = (View) this.findViewById(R.id.title_back);
		mTitletext = (TextView) this.findViewById(R.id.title_text);
		mTitleback.setOnClickListener(this);
		mLv = (ListView)findViewById(R.id.sevendaycus_list);
		mLv.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
		default:
			break;
		}		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sevenDayCusDataBroadCastReceiver);
	}
	class SevenDayCusDataBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) { 
			if(intent.getAction().equals("com.smarthome.action_change_railcusdata")){
				String programData = intent.getStringExtra("DATA");
				if(mDatatype.equals("04")){
					// Passing this activity as the delegate routes the send result to
					// notifyTcpPacketSendSucceed or notifyTcpPacketFailed.
					mSmartDevice.RailProgram(programData, SevenDayRailCusActivity.this);
				}else{
					mSmartDevice.program(programData, SevenDayRailCusActivity.this);
				}
			}
		}

	};
	@Override
	public void notifyTcpPacketSendSucceed(Object obj) {
		// The reply is a String whose first six characters are dropped, so a 10-character reply
		// leaves 4 characters of schedule data.
		String data = (String) obj;
		if(mDatatype.equals("04")){
			mRailAdapter.setListData(data.substring(6));
			// Writing the same data to the device keeps its cached schedule in step with the list,
			// so reopening the screen shows the saved values.
			mSmartDevice.setRailprogramdata(data.substring(6));
		}else{
			mAdapter.setListData(data.substring(6));
			mSmartDevice.setProgramData(data.substring(6));
		}		
		// The list data is already replaced, so the Handler only has to toast and redraw.
		handler.sendEmptyMessage(32);
	}
	@Override
	public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
		Log.e("notifyTcpPacketFailed", "faile");
		handler.sendEmptyMessage(34);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the list each time the screen returns to the foreground.
		if(mDatatype.equals("04")){
			mRailAdapter.notifyDataSetChanged();
		}else{
			mAdapter.notifyDataSetChanged();
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("position:", position+"");
	}
}
