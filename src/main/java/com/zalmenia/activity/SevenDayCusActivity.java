/*
 * Shows the schedule sections of one heating device for the chosen days and passes each broadcast
 * edit on to the device. initData looks the device up by MAC and slave ID, takes the rail schedule
 * string for type 2107 or the program string otherwise, and gives it to the matching adapter. An
 * edit arrives as a broadcast carrying the whole schedule string, and the receiver hands it to
 * RailProgram or program with this activity as the delegate. On success the reply, minus its first
 * six characters, becomes the new adapter and device data, and the handler shows a toast and
 * refreshes the list on the main thread. On failure the handler only shows a toast and refreshes.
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
import com.minovel.library.device.HeatDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.thermotouch.R;
import com.zalmenia.adapter.SevendayCusAdapter;
import com.zalmenia.adapter.SevendayRailCusAdapter;
import com.zalmenia.interfaces.CommValue;
import com.zalmenia.util.SevenProgramDataUtil;
import com.zalmenia.util.ToastUtil;

import java.util.ArrayList;

/**
 * Acts as the DataSendDelegate for the device calls made from the receiver, so both send callbacks
 * arrive here.
 */
public class SevenDayCusActivity extends Activity implements View.OnClickListener, DataSendDelegate,
        AdapterView.OnItemClickListener, CommValue {

    private View mTitleback;
    private TextView mTitletext;
    private SevendayCusAdapter mAdapter;

    private SevenDayCusDataBroadCastReceiver sevenDayCusDataBroadCastReceiver;

    private SevendayRailCusAdapter mRailAdapter;
    public long DELAY_TIME = 3000;
    /**
     * Holds the schedule string as read from the device at start. The adapter gets it once, and
     * later updates come through setListData.
     */
    private String mProdata;
    /**
     * Holds the schedule type from the CUSTYPE extra. Only "2107" is handled differently: it picks
     * the rail adapter and the rail device calls, while "0706" and every other value take the same
     * program path. The extra must be present, because equals is called on it.
     */
    private String mType;
    private String mSlaveId;
    private String mDeviceMac;
    private ArrayList<Integer> mDate;
    private HeatDevice mSmartDevice;
    private View mTitle_bg;
    private SevenProgramDataUtil mSevenProgramDataUtil;
    private ListView mLv;
    /**
     * Holds the data type from the DATATYPE extra. "04" gives the appliance title and any other
     * value the UFH title.
     */
    private String mDatatype;

    /**
     * Created with the activity on the main thread, so handleMessage runs there. What 32 and 34
     * share is the adapter refresh; only the toast differs. Type 2107 refreshes mRailAdapter and
     * every other type mAdapter, as initData made them.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 32:
                ToastUtil.showToast(SevenDayCusActivity.this, R.string.success);
                if (!mType.equals("2107")) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mRailAdapter.notifyDataSetChanged();
                }
                break;
            case 34: // 失败
                ToastUtil.showToast(SevenDayCusActivity.this, R.string.failed);
                if (!mType.equals("2107")) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    mRailAdapter.notifyDataSetChanged();
                }
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to come before setContentView, or Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sevendaycus);
        super.onCreate(savedInstanceState);
        // initView must run first: initData writes to mTitle_bg, mTitletext and mLv, which stay
        // null until initView has found them.
        initView();
        initData();

    }

    private void initData() {
        mDate = getIntent().getIntegerArrayListExtra("DATE"); // 日期
        mSlaveId = getIntent().getStringExtra("SLAVEID");
        mType = getIntent().getStringExtra("CUSTYPE");
        mDeviceMac = getIntent().getStringExtra("DEVICEMAC");
        mDatatype = getIntent().getStringExtra("DATATYPE");

        Log.e("mDeviceMac:" + mDeviceMac, "mSlaveId:" + mSlaveId);
        // The cast assumes the device registered under this MAC and slave ID is a HeatDevice,
        // which the schedule getters and the program calls below rely on.
        mSmartDevice = (HeatDevice) DeviceManager.getDevice(mDeviceMac, mSlaveId);
        mTitle_bg.setBackgroundResource(R.drawable.bg_set_title);
        if (mType.equals("2107")) {
            mProdata = mSmartDevice.getRailprogramdata();
            mRailAdapter = new SevendayRailCusAdapter(this, mProdata, mDate, mDatatype);
            mLv.setAdapter(mRailAdapter);
        } else {
            if (mType.equals("0706")) {
                mProdata = mSmartDevice.getProgramData();
                mAdapter = new SevendayCusAdapter(this, mProdata, mDate, mDatatype);
                mLv.setAdapter(mAdapter);
            } else {
                mProdata = mSmartDevice.getProgramData();
                mAdapter = new SevendayCusAdapter(this, mProdata, mDate, mDatatype);
                mLv.setAdapter(mAdapter);
            }
        }
        if (mDatatype.equals("04")) {
            mTitletext.setText("Appliance Schedule");
        } else {
            mTitletext.setText("UFH Schedule");
        }
        // Registered once and unregistered in onDestroy. From API 33 the not-exported flag keeps
        // broadcasts from other apps out, below it the signature permission that the manifest
        // declares and this app holds. The detail screen and the list adapters of this app send it.
        if (sevenDayCusDataBroadCastReceiver == null) {
            sevenDayCusDataBroadCastReceiver = new SevenDayCusDataBroadCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.smarthome.action_change_railcusdata");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(sevenDayCusDataBroadCastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(sevenDayCusDataBroadCastReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    private void initView() {
        mTitle_bg = findViewById(R.id.common_title_ly);
        findViewById(R.id.title_menu).setVisibility(View.GONE);
        mTitleback = findViewById(R.id.title_back);
        mTitletext = (TextView) findViewById(R.id.title_text);
        mTitleback.setOnClickListener(this);
        mLv = (ListView) findViewById(R.id.sevendaycus_list);
        mLv.setOnItemClickListener(this);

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the single registration in initData. The receiver is non-null by now,
        // because initData registers it during onCreate.
        unregisterReceiver(sevenDayCusDataBroadCastReceiver);
    }

    class SevenDayCusDataBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DATA is the full re-serialized schedule. This activity is passed as the delegate, so
            // the result comes back through notifyTcpPacketSendSucceed or notifyTcpPacketFailed
            // below.
            if (intent.getAction().equals("com.smarthome.action_change_railcusdata")) {
                String datastr = intent.getStringExtra("DATA");
                if (mType.equals("2107")) {
                    mSmartDevice.RailProgram(datastr, SevenDayCusActivity.this);
                } else {
                    mSmartDevice.program(datastr, SevenDayCusActivity.this);
                }
            }
        }

    }

    @Override
    public void notifyTcpPacketSendSucceed(Object sender) {
        // The sender is taken to be the reply string. substring(6) drops its first six characters
        // and keeps the rest as the stored schedule, so a reply shorter than six characters
        // throws. Both the adapter copy and the device copy are updated, so onResume and later
        // screens see the new data.
        String data = (String) sender;
        if (mType.equals("2107")) {
            mRailAdapter.setListData(data.substring(6));
            mSmartDevice.setRailprogramdata(data.substring(6));
        } else {
            mAdapter.setListData(data.substring(6));
            mSmartDevice.setProgramData(data.substring(6));
        }
        // Posting through handler moves the toast and the list refresh onto the main thread.
        handler.sendEmptyMessage(32);
    }

    @Override
    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus deviceState) {
        // The adapter data is left as it was, so the refresh in the handler redraws the previous
        // schedule.
        handler.sendEmptyMessage(34);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on each return, for example from the detail screen, so the list shows any data
        // set by notifyTcpPacketSendSucceed in the meantime.
        if (mType.equals("2107")) {
            mRailAdapter.notifyDataSetChanged();
        } else if (mType.equals("0706")) {
            mAdapter.notifyDataSetChanged();
        } else {

            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("position:", position + "");

    }
}
