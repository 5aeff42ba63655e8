/*
 * Edits the time and, for types 0707 and 0706, the temperature of one section of the day
 * schedules, then broadcasts the whole schedule again. initData parses the DATA string into
 * per-day hour, minute and temperature lists and limits the seek bar to the minutes between the
 * neighbouring sections' times. Dragging moves the hour and minute fields and the shown time.
 * Releasing the bar or the temperature wheel writes them into the first chosen day, copies that
 * day to the other chosen days and re-serializes through SevenProgramDataUtil. SevenDayCusActivity
 * receives the broadcast and sends the string to the device.
 */
package com.zalmenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.thermotouch.R;
import com.zalmenia.interfaces.CommValue;
import com.zalmenia.model.Section;
import com.zalmenia.util.DateUtil;
import com.zalmenia.util.SevenProgramDataUtil;
import com.zalmenia.util.TempUtil;
import com.zalmenia.widget.RotatView;

import java.util.ArrayList;

public class SevenDayCusDetailActivity extends Activity implements View.OnClickListener, DataSendDelegate,
        AdapterView.OnItemClickListener, CommValue, SeekBar.OnSeekBarChangeListener, RotatView.DegreeListener,
        View.OnTouchListener {
    private String mData;
    private String mType;
    private View mTitleback;
    private TextView mTemptext;
    private TextView mTitletext;
    public long DELAY_TIME = 3000;
    private ImageView mTempWheel;
    private float mSetTemp;
    private RotatView mRotatView;
    private SeekBar mSeekbar;// 滑块
    /**
     * Each of these lists is indexed by day, then by section: get(day).get(section).
     */
    private ArrayList<ArrayList<Integer>> mTemplist;
    private ArrayList<ArrayList<Integer>> mHourlist;
    private ArrayList<ArrayList<Integer>> mMinutelist;

    private View mTitle_bg;
    private TextView mSetTv;
    private TextView mStartTv;
    private TextView mEndTv;

    /**
     * Holds the section index within a day, from the POSSION extra, default 0. Index 0 starts at
     * 00:00. The last index ends at 23:59: 6 for types 0707 and 2107, and 5 for the others.
     */
    private int mPosition;
    /**
     * hour and minute are shared scratch fields. getTime and getChangeTime both overwrite them,
     * and onStopTrackingTouch saves whatever they hold at release, so the order of those calls
     * decides what is stored.
     */
    private int hour;
    private int minute;

    /**
     * startValue and endValue are the section's bounds in minutes since midnight, taken from the
     * previous and next sections' times. The seek bar spans the difference between them.
     */
    private int startValue;
    private int endValue;
    private SevenProgramDataUtil sevenProgramDataUtil;
    /**
     * Holds the day indices. Only the first day's lists are read and edited, and the other days
     * receive that day's lists.
     */
    private ArrayList<Integer> mDate;
    private int setValue;
    private TextView mSbwheeltgTv;
    private View subwellView;
    private String mDatatype;
    private RelativeLayout rllayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sevendaycusdetail);
        super.onCreate(savedInstanceState);
        initView();
        initData();

    }

    /**
     * sethour and setminute keep this section's own time, because the getTime calls for the
     * neighbours overwrite hour and minute.
     */
    private int sethour;

    private int setminute;

    private void initData() {
        subwellView.setBackgroundResource(R.drawable.bg_set);
        mTitle_bg.setBackgroundResource(R.drawable.bg_set_title);
        mTempWheel.setImageResource(R.drawable.img_bg_temp_cusdetail);
        mData = getIntent().getStringExtra("DATA");
        mDatatype = getIntent().getStringExtra("DATATYE");
        mType = getIntent().getStringExtra("TYPE");
        mRotatView.setRotatDrawableResource(R.drawable.img_temp_handle_cusdetail);
        mPosition = getIntent().getIntExtra("POSSION", 0);
        mDate = getIntent().getIntegerArrayListExtra("DATE");
        sevenProgramDataUtil = new SevenProgramDataUtil(mData);

        mHourlist = sevenProgramDataUtil.getHourlist();
        mMinutelist = sevenProgramDataUtil.getMinutelist();
        mTemplist = sevenProgramDataUtil.getTemplist();
        if (mDatatype.equals("04")) {
            mTitletext.setText("Appliance Schedule");
        } else {
            mTitletext.setText("UFH Schedule");
        }
        String time = getTime(mPosition);
        sethour = hour;
        setminute = minute;
        // Stored temperatures are in half degrees offset by 20. For example, 84 gives 84 / 2.0 -
        // 20 = 22.0, and 85 gives 22.5. onTouch applies the inverse.
        int temp = mTemplist.get(mDate.get(0)).get(mPosition);
        mSetTemp = temp / 2.0F - 20.0F;
        mSetTv.setText(time);
        if (mPosition == 0) {
            mStartTv.setText("00:00");
            startValue = getValue(0, 0);
        } else {
            // getTime both formats the time and sets hour and minute, so startValue is read from
            // them right after the call.
            String to = getTime(mPosition - 1);
            startValue = getValue(hour, minute);
            mStartTv.setText(to);
        }

        Log.e("initData", "mType:" + mType);
        if (mType.equals("0707") || mType.equals("2107")) {
            if (mPosition == 6) {
                mEndTv.setText("23:59");
                endValue = getValue(23, 59);
            } else {

                String to = getTime(mPosition + 1);
                endValue = getValue(hour, minute);
                mEndTv.setText(to);
            }
        } else {
            if (mPosition == 5) {
                mEndTv.setText("23:59");
                endValue = getValue(23, 59);
            } else {

                String to = getTime(mPosition + 1);
                endValue = getValue(hour, minute);
                mEndTv.setText(to);
            }
        }
        // Example: a start of 06:00 (360) and an end of 08:00 (480) give a max of 120. A set time
        // of 07:00 (420) then puts the progress at 60.
        mSeekbar.setMax(endValue - startValue);
        setValue = getValue(sethour, setminute);
        Log.e("endValue:" + endValue, "startValue:" + startValue + "setValue:" + setValue);
        // Only types 0707 and 0706 show the temperature wheel and react to it. For the other types
        // the section's temperature is carried along unchanged.
        if (mType.equals("0707") || mType.equals("0706")) {
            subwellView.setVisibility(View.VISIBLE);
            rllayout.setGravity(Gravity.TOP);
            mTemptext.setText(mSetTemp + "");
            mRotatView.setDegree(TempUtil.getInstance().getDegreee(mSetTemp));
            mRotatView.setOnDegreeChange(this);
            mRotatView.setOnTouchListener(this);
            mSbwheeltgTv.setVisibility(View.GONE);
        } else {
            if (mType.equals("2107")) {
                subwellView.setVisibility(View.GONE);
                rllayout.setGravity(Gravity.CENTER);
            } else {
                subwellView.setVisibility(View.GONE);
                rllayout.setGravity(Gravity.CENTER);
            }
        }

        // Set before the listener is attached, so the initial position does not run
        // onProgressChanged and rewrite hour and minute. Those are this section's again, not the
        // neighbour's that the bounds above left, for a release without a progress change.
        hour = sethour;
        minute = setminute;
        mSeekbar.setProgress(setValue - startValue);
        mSeekbar.setOnSeekBarChangeListener(this);

    }

    private String getTime(int pos) {

        // Reads the first chosen day only, and leaves the result in hour and minute as well as
        // returning it as text.
        hour = mHourlist.get(mDate.get(0)).get(pos);
        minute = mMinutelist.get(mDate.get(0)).get(pos);
        // Hours above 24 are shown minus 24; for example, hour 31 and minute 5 give "07:05".
        // onStopTrackingTouch adds the 24 back.
        if (hour > 24) {
            hour = hour - 24;
        }
        String time = "";
        String timehour = "";
        if (hour < 10) {
            timehour = "0" + hour;
        } else {
            timehour = hour + "";
        }
        time = timehour + ":";
        if (minute < 10) {
            time = time + "0" + minute;
        } else {
            time = time + minute + "";
        }
        return time;

    }

    private void initView() {
        mTitle_bg = findViewById(R.id.common_title_ly);
        mTempWheel = (ImageView) findViewById(R.id.img_tv_temp);
        findViewById(R.id.title_menu).setVisibility(View.GONE);
        mRotatView = (RotatView) findViewById(R.id.rv_handle);
        mTitleback = findViewById(R.id.title_back);
        mTitletext = (TextView) findViewById(R.id.title_text);
        mTemptext = (TextView) findViewById(R.id.tv_temp);
        mSetTv = (TextView) findViewById(R.id.set_tv);
        mSbwheeltgTv = (TextView) findViewById(R.id.sbwheel_target_tv);
        subwellView = findViewById(R.id.includ_sbly_id);
        mStartTv = (TextView) findViewById(R.id.start_tv);
        mEndTv = (TextView) findViewById(R.id.end_tv);
        mTitleback.setOnClickListener(this);
        mSeekbar = (SeekBar) findViewById(R.id.sevenday_seekbar);
        rllayout = (RelativeLayout) findViewById(R.id.sevenday_seekbarlayout);
    }

    private void sendMessageChangeRailcusData(String datastr) {
        Intent intent = new Intent();
        intent.setAction("com.smarthome.action_change_railcusdata");
        // setPackage limits delivery to this app's own receivers, such as the one
        // SevenDayCusActivity registers, which programs the device with the string.
        intent.setPackage(getPackageName());
        intent.putExtra("DATA", datastr);
        sendBroadcast(intent);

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
    }

    @Override
    public void notifyTcpPacketSendSucceed(Object sender) {
    }

    @Override
    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus deviceState) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("position:", position + "");

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        Section s = new Section();
        // The step used for snapping is always the one for "2107", whatever mType is. The % below
        // needs this step to be non-zero.
        int addValue = s.getTypeValue("2107");

        // cp is the candidate time in minutes. getChangeTime sets hour and minute from it, so
        // currentvalue equals cp.
        int cp = startValue + progress;

        String changeTime = getChangeTime(cp);
        int currentvalue = getValue(hour, minute);

        // keep the time from landing exactly on the neighbouring sections' bounds
        if (currentvalue == startValue) {

            if (mPosition != 0) {
                progress = progress + 1;
                cp = startValue + progress;
                changeTime = getChangeTime(cp);
            }
        }
        // The end nudge is skipped for position 6 and when endValue is 0.
        if (currentvalue == endValue) {

            if (mPosition != 6) {
                if (endValue != 0) {
                    progress = progress - 1;
                    cp = startValue + progress;
                    changeTime = getChangeTime(cp);
                }
            }
        }

        Log.e("onProgressChanged", "currentvalue:" + currentvalue + "--startValue:" + startValue);
        // snap the progress to a multiple of the step value
        int rProgress = progress % addValue;
        if (rProgress == 0) {
            mSetTv.setText(changeTime);
            Log.e("progress0", ":" + progress + "startValue:" + startValue);
        }
        // setProgress with a changed value calls this method again, now with a multiple of the
        // step, and that call shows the time. Example with step 10: progress 47 is cut to 40, and
        // the second call sets hour, minute and the text for startValue + 40. When the snapped
        // value equals the current one there is no second call, and the text is not updated.
        progress = progress - rProgress;
        seekBar.setProgress(progress);
        Log.e("progress!0", ":" + progress + "addValue:" + addValue);
    }

    private String getChangeTime(int pcurrent) {

        // Inverse of getValue: for example, 450 gives hour 7 and minute 30.
        hour = pcurrent / 60;
        minute = pcurrent % 60;
        Log.e("hour", ":" + hour + "minute:" + minute);
        return DateUtil.getTime(hour, minute);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restores the over-24 form of the stored hour, which getTime removed for display.
        if (mHourlist.get(mDate.get(0)).get(mPosition) > 24) {
            hour = hour + 24;
        }

        if (mDate.size() == 1) {
            mHourlist.get(mDate.get(0)).set(mPosition, hour);
            mMinutelist.get(mDate.get(0)).set(mPosition, minute);
        } else {
            // For several days, each chosen day's slot gets the first day's list objects
            // themselves. All those days then share one list and hold the same times and
            // temperatures.
            mHourlist.get(mDate.get(0)).set(mPosition, hour);
            mMinutelist.get(mDate.get(0)).set(mPosition, minute);
            for (int i = 0; i < mDate.size(); i++) {
                mHourlist.set(mDate.get(i), mHourlist.get(mDate.get(0)));
                mMinutelist.set(mDate.get(i), mMinutelist.get(mDate.get(0)));
                mTemplist.set(mDate.get(i), mTemplist.get(mDate.get(0)));
            }
        }
        sevenProgramDataUtil.setHourlist(mHourlist);
        sevenProgramDataUtil.setMinutelist(mMinutelist);
        sevenProgramDataUtil.setTemplist(mTemplist);
        // Re-serializes all days, not only the edited ones, and broadcasts that full string.
        String destString = sevenProgramDataUtil.getSevenDayCusData();
        sendMessageChangeRailcusData(destString);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // Inverse of the decoding in initData: 22.5 gives (22.5 + 20) * 2 = 85, and the int
            // cast drops any fraction.
            int tmpInt = (int) ((mSetTemp + 20.0) * 2.0);
            if (mDate.size() == 1) {
                mTemplist.get(mDate.get(0)).set(mPosition, tmpInt);
            } else {
                mTemplist.get(mDate.get(0)).set(mPosition, tmpInt);
                for (int i = 0; i < mDate.size(); i++) {
                    mHourlist.set(mDate.get(i), mHourlist.get(mDate.get(0)));
                    mMinutelist.set(mDate.get(i), mMinutelist.get(mDate.get(0)));
                    mTemplist.set(mDate.get(i), mTemplist.get(mDate.get(0)));
                }
            }
            sevenProgramDataUtil.setHourlist(mHourlist);
            sevenProgramDataUtil.setMinutelist(mMinutelist);
            sevenProgramDataUtil.setTemplist(mTemplist);
            String destString = sevenProgramDataUtil.getSevenDayCusData();
            sendMessageChangeRailcusData(destString);
        }
        // Returning false leaves the event unconsumed, so the wheel's own touch handling still
        // runs.
        return false;
    }

    @Override
    public void onDegree(float degree) {
        // Only the shown value changes while the wheel turns. It is written to the schedule on
        // ACTION_UP in onTouch.
        mSetTemp = TempUtil.getInstance().getTemp(degree);
        mTemptext.setText(mSetTemp + "");

    }

    private int getValue(int hour, int minute) {

        return hour * 60 + minute;
    }
}
