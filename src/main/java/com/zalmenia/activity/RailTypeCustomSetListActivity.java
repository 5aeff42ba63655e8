/*
 * Shows a heating device's custom schedule as a sectioned list of times and temperatures.
 * startActivity puts the device MAC, slave id and schedule type into static fields and intent
 * extras. initData then fetches the RailHeatDevice from DeviceManager, trims its program string
 * and passes it to setAdapter. setAdapter decodes the hex time and temperature pairs and fills the
 * list. A receiver registered in onCreate reruns initData when the same device reports data type
 * "03". Tapping an entry opens the detail screen, and the program string it returns is fed back
 * through setAdapter.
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
import com.minovel.library.device.RailHeatDevice;
import com.minovel.thermotouch.R;
import com.zalmenia.adapter.SectionedThmoAdapter;
import com.zalmenia.util.SharedPreUtil;
import com.zalmenia.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class RailTypeCustomSetListActivity extends BaseActionBarActivity {
    /**
     * The device whose schedule is shown; each initData call looks it up again.
     */
    private RailHeatDevice mDevice;

    private  SectionedThmoAdapter adapter;
    /**
     * Static, so startActivity can set it before the screen exists; every instance shares it, and
     * the receiver and click handler read it.
     */
    protected static String mSlaveid;
    /**
     * Schedule layout code that setAdapter branches on: with "0506" each time takes four hex
     * digits, with "0204" two.
     */
    protected static String mCustype;
    private PinnedHeaderListView headerListView;
    private List<byte[]> currentByteList;
    private TextView mTitletext;
    /**
     * Latest program string: either the device's data without its first four characters, or the
     * string the detail screen returned.
     */
    private String mProgramData;
    protected static String mDeviceMac;
    private boolean REQUESTIOK = false;

    /**
     * The target device and schedule type go through static fields and the intent's extras, from
     * which initData reads them back, so a screen recreated after its process was killed has them
     * again.
     */
    public static void startActivity(Context context, String deviceMac, String slaveid, String custype) {
        Intent intent = new Intent();
        mDeviceMac = deviceMac;
        mSlaveid = slaveid;
        mCustype = custype;
        intent.putExtra("intent_mac", deviceMac);
        intent.putExtra("intent_slaveid", slaveid);
        intent.putExtra("intent_custype", custype);
        intent.setClass(context, RailTypeCustomSetListActivity.class);
        context.startActivity(intent);
    }

    protected static void startActivity(PinnedHeaderListView.OnItemClickListener onItemClickListener, String deviceMac, String slaveid, int section, int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_custom_set);
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the list keeps refreshing for as long
        // as this activity exists.
        cusDataBroadCastReceiver = new RailCusDataBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("smartdevice.data.change");
        registerReceiver(cusDataBroadCastReceiver, intentFilter);
    }

    @Override
    protected void initView() {
        headerListView = (PinnedHeaderListView) findViewById(R.id.pinnedListView);
        headerListView.setDivider(null);
        headerListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_menu).setVisibility(View.GONE);
        mTitletext = (TextView) findViewById(R.id.title_text);
        mTitletext.setText("UFH Schedule");

    }

    @Override
    protected void initData() {
        // Reads the extras back and overwrites the shared statics with this intent's values.
        mDeviceMac = getIntent().getStringExtra("intent_mac");
        mSlaveid = getIntent().getStringExtra("intent_slaveid");
        mCustype = getIntent().getStringExtra("intent_custype");
        mDevice = (RailHeatDevice) DeviceManager.getDevice(mDeviceMac,
                mSlaveid);
        mProgramData = mDevice.getProgramData();
        // Drops the first four characters and keeps the time digits followed by the temperature
        // digits; a string shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException.
        mProgramData = mProgramData.substring(4,mProgramData.length());
        Log.e("programData", ":" + mProgramData);
        setAdapter(mProgramData);
        SharedPreUtil.getStringValue(context,
                mDeviceMac + "cus", "nofound");
    }


    private RailCusDataBroadCastReceiver cusDataBroadCastReceiver;

    @Override
    protected void onDestroy() {
        // Balances registerReceiver in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(cusDataBroadCastReceiver);
        super.onDestroy();
    }

    class RailCusDataBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("smartdevice.data.change")) {
                String mac = intent.getStringExtra("mac");
                String slaveCode = intent.getStringExtra("slaveCode");
                String datatype = intent.getStringExtra("datatype");
                // Only this screen's device passes: same MAC, a slave code equal to the slave id
                // without hyphens (id "01-02" matches "0102"), and data type "03".
                if (mac.equals(mDeviceMac) && slaveCode.equals(mSlaveid.replace("-", "")) && datatype.equals("03")) {
                    Log.e("CustomSetListActivity", "CusDataBroadCastReceiver:datachange");

                    // The adapter already exists by now, so the reload only swaps its lists.
                    initData();

                }
            }
        }
    }

    /**
     * Decodes the program string into two parallel lists, where entry i of times goes with entry i
     * of temperatures, then shows them.
     */
    public void setAdapter(final String programdata) {
        ArrayList<Integer> temperatures = new ArrayList<Integer>();
        ArrayList<String> times = new ArrayList<String>();
        String temptimes = null;
        String temptemps = null;
        // With "0506" each entry takes six hex digits: four for the time and two for the
        // temperature. So the first two thirds are times; a 36-character string gives 24 time
        // digits (6 times) and 12 temperature digits.
        if (mCustype.equals("0506")) {
            temptimes = programdata.substring(0, programdata.length() / 3 * 2);
            temptemps = programdata.substring(programdata.length() / 3 * 2, programdata.length());
        } else if (mCustype.equals("0204")) {
            temptimes = programdata.substring(0, programdata.length() / 2);
            temptemps = programdata.substring(programdata.length() / 2, programdata.length());
        }
        Log.e("timestr", ":" + temptimes);
        Log.e("tempstr", ":" + temptemps);
        if (mCustype.equals("0506")) {
            while (temptimes.length() > 0) {
                // Each time is an hour byte then a minute byte in hex. "081E" gives hour 8 and
                // minute 30, shown as "08:30".
                int timehour = Integer.parseInt(temptimes.substring(0, 2), 16);
                String minutestr = temptimes.substring(2, temptimes.length());
                int timeminute = Integer.parseInt(minutestr.substring(0, 2), 16);
                temptimes = minutestr.substring(2, minutestr.length());
                Log.e("timeminute", ":" + (timehour * 60 + timeminute));
                // Values under 10 get a leading zero so every time reads as HH:MM.
                String timestr = (timehour < 10 ? "0" + timehour : timehour + "") + ":" + (timeminute < 10 ? "0" + timeminute : timeminute + "");
                times.add(timestr);
            }
        } else if (mCustype.equals("0204")) {
            while (temptimes.length() > 0) {
                String hourstr = temptimes.substring(0, 2);
                temptimes = temptimes.substring(2, temptimes.length());
                // Each byte counts quarter hours: "1E" is 30, times 15 gives 450 minutes, which is
                // 7 h 30 min, shown as "07:30".
                int timehour = Integer.parseInt(hourstr, 16);
                int timefen = timehour * 15;
                int timeh = timefen / 60;
                String timestr = (timeh < 10 ? "0" + timeh : timeh + "") + ":";
                int timem = timefen % 60;
                timestr = (timestr + (timem < 10 ? "0" + timem : timem + ""));
                Log.e("time", ":" + timestr);
                times.add(timestr);
            }
        }
        // Each temperature is two hex digits stored as the raw integer, so "2A" adds 42.
        while (temptemps.length() > 0) {
            String temptotal = temptemps.substring(0, 2);
            Log.e("temptotal", ":" + temptotal);
            int temp = Integer.parseInt(temptotal, 16);
            temptemps = temptemps.substring(2, temptemps.length());
            temperatures.add(temp);
            Log.e("temp", ":" + temp);
        }
        // Only the first call builds the adapter and click listener; later calls replace the lists
        // in place and redraw.
        if (adapter == null) {
            Log.e("adapter", "setadapter");
            adapter = new SectionedThmoAdapter(context,
                    temperatures, times, mCustype);
            headerListView.setAdapter(adapter);
            headerListView
                    .setOnItemClickListener(new PinnedHeaderListView.OnItemClickListener() {

                        @Override
                        public void onSectionClick(AdapterView<?> adapterView,
                                                   View view, int section, long id) {
                        }


                        @Override
                        public void onItemClick(AdapterView<?> adapterView,
                                                View view, int section, int position, long id) {
                            // The detail screen gets the device, the type and the tapped section
                            // and position. It starts with request code 0, and onActivityResult
                            // takes its result.
                            Intent intent = new Intent(context, RailTypeCustomSetDetailActivity.class);
                            intent.putExtra("intent_slaveid", mSlaveid);
                            intent.putExtra("intent_mac", mDeviceMac);
                            intent.putExtra("intent_custype", mCustype);
                            intent.putExtra("intent_section", section);
                            intent.putExtra("intent_pos", position);
                            startActivityForResult(intent, 0);
                        }
                    });
        } else {
            adapter.setList(temperatures, times);
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // The list refreshes only on RESULT_OK with a non-null RESULTPGDATA, and that string
            // goes to setAdapter as is, without the four-character trim initData applies; the
            // request code is not checked.
            if (resultCode == RESULT_OK) {
            mProgramData = data.getStringExtra("RESULTPGDATA");
            Log.e("onActivityResult","RESULT_OK");
            if (mProgramData != null) {
                Log.e("onActivityResult","mProgramData");
                setAdapter(mProgramData);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }


}
