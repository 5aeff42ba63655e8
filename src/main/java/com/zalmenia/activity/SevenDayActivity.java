/*
 * Lets the user pick days before editing a seven-day schedule. initData reads the device and
 * schedule extras and picks the title from the data type. The next button asks CheckUtil for the
 * checked days. It forwards them as DATE together with the received extras, to SevenDayCusActivity
 * for device type "HEART" or to SevenDayRailCusActivity otherwise.
 */
package com.zalmenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.minovel.thermotouch.R;
import com.zalmenia.util.CheckUtil;
import com.zalmenia.util.ToastUtil;

import java.util.ArrayList;

public class SevenDayActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	private View mTitle_bg;
	private TextView mTitletext;
	private View mTitleback;
	private View mRightBtn;
	private CheckUtil mCheckUtil;
	private String mSlaveId;
	private String mDeviceMac;
	private String mType;
    public long DELAY_TIME = 3000;
    private String mDatatype;
    private Object mDeviceype;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sevenday);
		super.onCreate(savedInstanceState);
		// initView runs first because initData writes to the title views it looks up.
		initView();
		initData();
	}


	private void initData() {
		mSlaveId = getIntent().getStringExtra("SLAVEID");
		mDeviceMac = getIntent().getStringExtra("DEVICEMAC");
		mType = getIntent().getStringExtra("CUSTYPE");
		mDatatype = getIntent().getStringExtra("DATATYPE");
		mDeviceype = getIntent().getStringExtra("DEVICETYPE");
        mTitle_bg.setBackgroundResource(R.drawable.bg_set_title);
        // Data type "04" titles the screen as an appliance schedule; anything else as UFH.
        if (mDatatype.equals("04")){
            mTitletext.setText("Appliance Schedule");
        }else{
            mTitletext.setText("UFH Schedule");
        }
	}

	private void initView() {
		mTitle_bg = findViewById(R.id.common_title_ly);
		findViewById(R.id.title_menu).setVisibility(View.GONE);
		mTitleback = findViewById(R.id.title_back);
		mTitletext = (TextView) findViewById(R.id.title_text);
		mTitleback.setOnClickListener(this);
		mRightBtn = findViewById(R.id.sevenday_rightbtn);
		mRightBtn.setOnClickListener(this);
		mCheckUtil = new CheckUtil(this,this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.sevenday_rightbtn:
			ArrayList<Integer> ckboxIscheck = mCheckUtil.getCkboxIscheck();
			Log.e("ckboxIscheck:",ckboxIscheck.size()+"");
			// Both tests together come down to size below 1, so the user can go on only with at
			// least one day checked.
			if (ckboxIscheck.size() <=1&&ckboxIscheck.size()<1) {
				ToastUtil.showToast(this, "please check date");
				return;
			}
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra("DATE", ckboxIscheck);
			intent.putExtra("DEVICEMAC", mDeviceMac);
			intent.putExtra("SLAVEID", mSlaveId);
			intent.putExtra("CUSTYPE", mType);
			intent.putExtra("DATATYPE", mDatatype);
            // Device type "HEART" goes to SevenDayCusActivity; any other value goes to the rail
            // editor.
            if (mDeviceype.equals("HEART")){
                intent.setClass(this, SevenDayCusActivity.class);
            }else {
                intent.setClass(this, SevenDayRailCusActivity.class);
            }
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}


}
