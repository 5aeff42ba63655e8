/*
 * Shows one seek-bar row for each preset mode temperature of a heating device, and writes a
 * changed value back when the user lets go of a bar. startActivity sets static MAC and slave id
 * fields with no extras, and initData uses them to fetch the device and read modeCheack.
 * setSeekBar then walks the mode data two characters per slot and builds a row for each usable
 * slot. Each row's OnSeekListener maps bar progress to half-degree steps, then calls the slot's
 * setter on the device and commits.
 */
package com.zalmenia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.RailHeatDevice;
import com.minovel.thermotouch.R;
import com.zalmenia.interfaces.CommValue;

@SuppressLint("NewApi")
public class RailTypeFastSetActivity extends BaseActionBarActivity implements CommValue {
    public ImageView iv_icon;
    public TextView tv_type;
    public TextView tv_temp;
    private LinearLayout layout;
    public SeekBar seekbar;
    /**
     * Scratch value that getCurrentModeTemp writes and addView reads straight after, for the row
     * being built.
     */
    private float mMaxTemp;
    private TextView mTitletext;
    /**
     * Read in initData; decides which setter slot index 2 writes through.
     */
    private int modeCheack;
    /**
     * Slot index that setSeekBar never builds a row for.
     */
    private static final int MANUAL_MODE = 2;
    private String deviceid;
    /**
     * Set only by startActivity, so this screen depends on that launcher having run in the same
     * process.
     */
    protected static String mDeviceMac;
    private byte[] mresultby;
    protected static String mSlaveid;
    private RailHeatDevice mDevice;

    public static void startActivity(Context context, String deviceMac, String slaveid) {
        Intent intent = new Intent();
        mDeviceMac = deviceMac;
        mSlaveid = slaveid;
        intent.setClass(context, RailTypeFastSetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_fast);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        mDevice = (RailHeatDevice) DeviceManager.getDevice(mDeviceMac,
                mSlaveid);
        // Read before setSeekBar so the listeners see it when bars are released.
        modeCheack = mDevice.getModeCheack();
        Log.e("initData", "modeCheack");
        setSeekBar();
    }

    @Override
    protected void initView() {
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_menu).setVisibility(View.GONE);
        layout = (LinearLayout) findViewById(R.id.layout_mode);
        mTitletext = (TextView) findViewById(R.id.title_text);
        mTitletext.setText(getString(R.string.preset_temperature));
        Log.e("FastSetActivity", "initView");
    }


    private void setSeekBar() {
        String modeData = mDevice.getModeData();
        int indexMap = 0;
        // Consumes the mode data two characters per slot, numbering slots from 0. "0A0BFF0C" gives
        // rows for slots 0, 1 and 3.
        while(modeData.length()>0){
            // An "FF" slot gets no row, but the index still advances so later slots keep their
            // positions.
            if (modeData.substring(0,2).equals("FF")) {
                indexMap++;
                modeData = modeData.substring(2,modeData.length());
                continue;
            }
            if (indexMap != MANUAL_MODE) {
                View view = getLayoutInflater().inflate(
                        R.layout.item_mode_gener, null);
                getCurrentModeTemp(indexMap);
                addView(view, indexMap, mMaxTemp);
            }
            indexMap++;
            modeData = modeData.substring(2,modeData.length());
        }

    }

    /**
     * Slots 0 to 3 map to the four mode temperatures; any other index leaves mMaxTemp at its
     * previous value.
     */
    private void getCurrentModeTemp(int indexMap) {
        switch (indexMap) {
            case 0:
                mMaxTemp = mDevice.getComfortableModeTpt();
                break;
            case 1:
                mMaxTemp = mDevice.getSaveEnergyModeTpt();
                break;
            case 2:
                mMaxTemp = mDevice.getEntertainmentModeTpt();
                break;
            case 3:
                mMaxTemp = mDevice.getOutsideModeTpt();
                break;
            default:
                break;
        }
    }

    private void addView(View view, int indexMap, float maxTemp) {

        // These public fields are overwritten for every row and keep only the last row's views;
        // each listener holds its own TextView instead.
        iv_icon = (ImageView) view.findViewById(R.id.iv_type);
        tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_temp = (TextView) view.findViewById(R.id.tv_temp);
        seekbar = (SeekBar) view.findViewById(R.id.seekbar);
        // The bar covers 5.0 to 35.0 in 0.5 steps: 21.5 becomes 21.5 × 2 − 10 = 33 out of 60.
        int progress = (int)(maxTemp * 2 - 10);
        Log.e("addView","max:60"  + "maxtemp:" + maxTemp + "setprogress:" + progress);
        seekbar.setMax(60);
        tv_type.setText(getmodetext(indexMap));
        seekbar.setProgress(progress);
        tv_temp.setText(maxTemp + getString(R.string.temp));
        iv_icon.setImageResource(getimage(indexMap));
        seekbar.setOnSeekBarChangeListener(new OnSeekListener(tv_temp,indexMap));
        layout.addView(view);

    }

    public String getmodetext(int num) {
        String str = "";
        switch (num) {
            case 0:
                str = getString(R.string.confirt);
                break;
            case 1:
                str = getString(R.string.green);
                break;
            case 2:
                str = getString(R.string.play);
                break;
            case 3:
                str = getString(R.string.out);
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Each row gets its own instance that remembers its label and slot index.
     */
    public class OnSeekListener implements SeekBar.OnSeekBarChangeListener {
        private TextView tv;
        private int progress;
        private int mode;

        public OnSeekListener(TextView tv,int mode) {
            this.tv = tv;
            this.mode = mode;
        }


        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Inverse of the mapping in addView: 33 + 10 = 43, halved gives 21.5.
            this.progress = 10 + progress;
            this.tv.setText(this.progress / 2.0 +getString(R.string.temp) );
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // the bar's own value, for a touch that does not move it
            this.progress = 10 + seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The device is written only when the touch ends, not on every step. Slots 0, 1 and 3
            // use their own setters, and slot 2 goes to the entertainment or outside setter
            // depending on whether modeCheack is 4 or 3.
            if (mode == 0) {
                mDevice.setComfortableModeTpt((float) (progress / 2.0));
                mDevice.commit(null);
            } else if (mode == 1) {
                mDevice.setSaveEnergyModeTpt((float) (progress / 2.0));
                mDevice.commit(null);
            } else if (mode == MANUAL_MODE && modeCheack == 4) {
                mDevice.setEntertainmentModeTpt((float) (progress / 2.0));
                mDevice.commit(null);
            } else if (mode == MANUAL_MODE && modeCheack == 3) {
                mDevice.setOutsideModeTpt((float) (progress / 2.0));
                mDevice.commit(null);
            } else if (mode == 3) {
                mDevice.setOutsideModeTpt((float) (progress / 2.0));
                mDevice.commit(null);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }

    /**
     * Icon resource for a slot; an unknown slot returns 0.
     */
    public int getimage(int num) {
        int i = 0;
        switch (num) {
            case 0:
                i = R.drawable.icon_confirt;
                break;
            case 1:
                i = R.drawable.icon_green;
                break;
            case 2:
                i = R.drawable.icon_manual;
                break;
            case 3:
                i = R.drawable.icon_out;
            default:
                break;
        }
        return i;
    }

}
