/*
 * Shows a device's rail heating schedule as a sectioned list of times and temperatures, parsed
 * from a hex program string held by the device model. startActivity stores the device keys in
 * static fields and intent extras. initData reads them back, looks up the device, strips the first
 * four hex characters of its program and hands the rest to setAdapter. setAdapter splits the
 * string into a time part and a temperature part, builds the display lists, and creates the
 * adapter once or refreshes it later. New data arrives as a result from the detail screen, as a
 * matching data-change broadcast that reloads from the device, or as a send callback that posts to
 * the handler.
 */
package com.zalmenia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.RailHeatDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.thermotouch.R;
import com.zalmenia.adapter.SectionedRailAdapter;
import com.zalmenia.util.ToastUtil;
import com.zalmenia.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity passes itself to the adapter as its last constructor argument, and the two
 * notifyTcpPacket methods receive the outcome of a send.
 */
public class RailCustomSetListActivity extends BaseActionBarActivity implements DataSendDelegate {

    private PinnedHeaderListView headerListView;

    private RailCusDataBroadCastReceiver cusDataBroadCastReceiver;

    /**
     * These static keys are shared by all instances, and each launch and each initData call
     * overwrites them.
     */
    public static String mDeviceMac;
    public static String mSlaveid;
    public static String mCustype;
    private byte[] railCusBytes;
    private List<byte[]> currentByteList;
    private TextView mTitletext;
    private SectionedRailAdapter adapter;
    /**
     * Holds the program hex without its leading four characters, which is the form setAdapter
     * parses.
     */
    private String mRailProgramdata;

    private RailHeatDevice mDevice;

    /**
     * The device keys are kept in static fields before the launch and put in the intent, and
     * initData reads them back from there, so a screen recreated after its process was killed has
     * them again.
     */
    public static void startActivity(Context context, String mac, String slaveid, String custype) {
        Intent intent = new Intent();
        mDeviceMac = mac;
        mSlaveid = slaveid;
        mCustype = custype;
        intent.putExtra("intent_mac", mac);
        intent.putExtra("intent_slaveid", slaveid);
        intent.putExtra("intent_custype", custype);
        intent.setClass(context, RailCustomSetListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // no title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must run before setContentView, because Android throws if a window
        // feature is requested after content is added.
        setContentView(R.layout.activity_custom_set);


        super.onCreate(savedInstanceState);


        cusDataBroadCastReceiver = new RailCusDataBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("smartdevice.data.change");
        // This registration is paired with the unregister in onDestroy; dropping either call leaks
        // the receiver or throws on unregister.
        registerReceiver(cusDataBroadCastReceiver, filter);

    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(cusDataBroadCastReceiver);

        super.onDestroy();

    }

    @Override
    protected void initView() {
        headerListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
        headerListView.setDivider(null);
        // Disable Goolge EdgeGlow
        headerListView.setOverScrollMode(View.OVER_SCROLL_NEVER);


        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_menu).setVisibility(View.GONE);
        mTitletext = (TextView) findViewById(R.id.title_text);
        mTitletext.setText("Appliance Schedule");
    }

    @Override
    protected void initData() {
        railCusBytes = getIntent().getByteArrayExtra("railcmdforcus");
        mDeviceMac = getIntent().getStringExtra("intent_mac");
        mSlaveid = getIntent().getStringExtra("intent_slaveid");
        mCustype = getIntent().getStringExtra("intent_custype");

        // The cast assumes the device stored under these keys is a RailHeatDevice, so any other
        // type throws ClassCastException.
        mDevice = (RailHeatDevice) DeviceManager.getDevice(mDeviceMac, mSlaveid);
        mRailProgramdata = mDevice.getRailprogramdata();
        // The stored program must be at least four characters long, or substring throws.
        mRailProgramdata = mRailProgramdata.substring(4, mRailProgramdata.length());
        Log.e("initData", "mRailProgramdata:" + mRailProgramdata);

        setAdapter(mRailProgramdata);
    }

    public void setAdapter(String programdata) {
        ArrayList<Integer> tempList = new ArrayList<>();//temp
        ArrayList<String> timeList = new ArrayList<>();//time
        String timetext = "";
        // first two thirds hold hour/minute byte pairs, the last third holds temperatures; in a
        // "0204" program each time is one byte of quarter hours, so each half is one of them
        int split = mCustype.equals("0204") ? programdata.length() / 2 : ((programdata.length()) / 3) * 2;
        String timestr = programdata.substring(0, split);
        String tempstr = programdata.substring(split, programdata.length());

        Log.e("timestr", ":" + timestr);
        Log.e("tempstr", ":" + tempstr);
        // Each pass takes one hour byte and one minute byte ("0204": one quarter-hour byte), so
        // timestr length must be a multiple of 4 (2) or substring throws.
        while (timestr.length() > 0) {

            // Each byte is two hex characters, so "0A" parses to 10.
            int timehour = Integer.parseInt(timestr.substring(0, 2), 16);
            timestr = timestr.substring(2, timestr.length());
            int timeminute;
            if (mCustype.equals("0204")) {
                // A byte of 0x1F (31) gives 31*15 = 465 minutes, which is 465%60 = 45 minutes and
                // 465/60 = 7 hours, shown as 07:45.
                timeminute = timehour * 15 % 60;
                timehour = timehour * 15 / 60;
            } else {
                timeminute = Integer.parseInt(timestr.substring(0, 2), 16);
                timestr = timestr.substring(2, timestr.length());
            }
            // time is only logged and is never added to any list.
            int time = timehour * 60 + timeminute;
            Log.e("timeminute", ":" + time);

            // Hour and minute are zero-padded to "HH:MM", so 7 and 5 become "07:05".
            if (timehour < 10)
                timetext = "0" + timehour;
            else
                timetext = "" + timehour;
            if (timeminute < 10)
                timetext = timetext + ":0" + timeminute;
            else
                timetext = timetext + ":" + timeminute;
            timeList.add(timetext);
        }

        String temptotal;
        // Every two hex characters form one temperature, so an odd-length tempstr makes substring
        // throw.
        while (tempstr.length() > 0) {

            temptotal = tempstr.substring(0, 2);
            Log.e("temptotal", ":" + temptotal);
            int temp = Integer.parseInt(temptotal, 16);
            tempList.add(temp);
            tempstr = tempstr.substring(2, tempstr.length());
            Log.e("temp", ":" + temp);

        }
        // The adapter and click listener are created only on the first call. Later calls only swap
        // the lists, so the device program string given to the constructor is never replaced.
        if (adapter == null) {
            Log.e("adapter", "setadapter");
            adapter = new SectionedRailAdapter(context, tempList, timeList,mCustype,mDevice.getRailprogramdata(),mDeviceMac,mSlaveid,RailCustomSetListActivity.this);
            headerListView.setAdapter(adapter);

            headerListView.setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

                // The section and the position within it are both passed to the detail screen.
                public void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id) {
                    Intent intent = new Intent(context, RailCustomSetDetailActivity.class);
                    intent.putExtra("intent_slaveid", mSlaveid);
                    intent.putExtra("intent_mac", mDeviceMac);
                    intent.putExtra("intent_custype", mCustype);
                    intent.putExtra("intent_section", section);
                    intent.putExtra("intent_pos", position);
                    // The request code is 0, and the reply is handled in onActivityResult.
                    startActivityForResult(intent, 0);
                }


                public void onSectionClick(AdapterView<?> adapterView, View view, int section, long id) {

                }
            });
        } else {
            adapter.setList(tempList, timeList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply with a non-null RESULTPGDATA extra rebuilds the list. That string
        // is parsed as is, without the four-character trim applied in initData.
        if (resultCode == RESULT_OK) {
            mRailProgramdata = data.getStringExtra("RESULTPGDATA");
            Log.e("onActivityResult","RESULT_OK");
            if(mRailProgramdata != null){
                Log.e("onActivityResult","mProgramData");
                setAdapter(mRailProgramdata);
            }
        }
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void notifyTcpPacketSendSucceed(Object command) {
        String railcmd = (String) command;
        // The device keeps the command from index 6 while the list keeps it from index 10. The
        // list string is therefore the device string minus four characters, the same trim initData
        // applies.
        mDevice.setRailprogramdata(railcmd.substring(6));
        mRailProgramdata = railcmd.substring(10);
        // The rebuild is posted to the handler, so it runs on the thread that created the activity
        // instead of in the callback.
        handler.sendEmptyMessage(32);
    }

    @Override
    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
        Log.e("notifyTcpPacketFailed", "faile");
        handler.sendEmptyMessage(34);

    }




    class RailCusDataBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("smartdevice.data.change")) {
                String mac = intent.getStringExtra("mac");
                String slaveCode = intent.getStringExtra("slaveCode");
                String datatype = intent.getStringExtra("datatype");


                // The broadcast slave code is compared with the stored slave id after hyphens are
                // removed. A missing mac or slaveCode extra throws NullPointerException here.
                if (mac.equals(mDeviceMac) && slaveCode.equals(mSlaveid.replace("-",""))){
                    if (datatype.equals("04")) {
                        Log.e("CustomSetListActivity", "CusDataBroadCastReceiver:datachange");

                        // Data type "04" triggers a full reload from the device model, which also
                        // re-reads the keys from the launching intent.
                        initData();

                    }
                }
            }
        }
    }

    /**
     * Message 32 reports a successful send and redraws the list from mRailProgramdata, and message
     * 34 only shows a failure toast.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 32:
                    ToastUtil.showToast(RailCustomSetListActivity.this, R.string.success);
                    setAdapter(mRailProgramdata);

                    if (mCustype.equals("0707")) {
                    }

                    break;
                case 34:
                    ToastUtil.showToast(RailCustomSetListActivity.this, R.string.failed);
                    break;
                default:
                    break;
            }
        }
    };
}
