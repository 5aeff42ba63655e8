/*
 * Lets the user move one slot of a rail heater's daily schedule along a time bar and turn that
 * slot on or off, and writes each change back to the device. initData reads the device's program
 * hex string and keeps its first four characters apart. It splits the rest into per-slot times and
 * per-slot switch values, and setSection turns the chosen slot's neighbours into the bar's start
 * and end bounds. Dragging updates the label through onProgressChanged, which leaves the chosen
 * hour and minute in fields. Releasing the bar, or tapping the switch, overwrites that slot's
 * characters in the program body and sends header plus body through RailProgram; the edited body
 * is returned as the activity result on back or home.
 */
package com.zalmenia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.MenuItem;
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.RailHeatDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.thermotouch.R;
import com.zalmenia.interfaces.CommValue;
import com.zalmenia.model.Section;
import com.zalmenia.util.DateUtil;
import com.zalmenia.util.ProgramDataUtil;
import com.zalmenia.util.ToastUtil;
import com.zalmenia.widget.signseekbar.SignSeekBar;

import java.util.ArrayList;

public class RailCustomSetDetailActivity extends BaseActionBarActivity implements SeekBar.OnSeekBarChangeListener, CommValue,DataSendDelegate,SignSeekBar.OnProgressChangedListener {
    /**
     * Minutes since midnight at the bar's left end; progress is added to it to get the slot's
     * time.
     */
    private int startValue = 0;     // 起始值
    /**
     * Minutes at the bar's right end. It stays 0 when no slot was loaded, which onProgressChanged
     * checks before nudging down.
     */
    private int endValue = 0;       // 结束值
    /**
     * Index of the slot within its row. It counts from 0 to pointsPerSection - 1.
     */
    private static int mPosition;
    /**
     * Row of the slot (0, 1 or 2). The flat slot index is mSection * pointsPerSection + mPosition.
     */
    private static int mSection;
    private ImageView mRail_cus_switch;
    /**
     * Looked up by MAC and slave id. Its program string is read once in initData and replaced
     * after each acknowledged send.
     */
    private RailHeatDevice mDevice;
    private boolean swithcstatus;
    private String mPushProgramData;
    /**
     * Program body after the four-character header. Each edit rewrites it, and it is what the
     * result intent returns.
     */
    private String mProgramData;
    /**
     * These are static, so they are shared by every instance of this activity and keep the last
     * values after it closes.
     */
    protected static String mDeviceMac;
    protected static String mSlaveid;
    /**
     * Device type code. "0506" and "2006" use six slots per row and four hex characters per time;
     * "0204" uses four slots and two characters.
     */
    protected static String mCustype;
    private Section sect;
    private SignSeekBar sb_time;
    /**
     * Step in minutes for the shown time. It is reset from Section.getTypeValue on every bar
     * change.
     */
    private int addValue = 1;                         // 每次增加的数值
    private TextSwitcher tv_set_temp;                // 居中的具体数字
    private String mPushHex;                      //要更改的时间的16进制程序
    private int mPushstart;                       //更改时间的上一点
    private int mPushend;                        //更改时间的下一点
    private int mPushour;                       //将要更改的时间的小时
    private int mPushminute;                   //将要更改的时间的分钟
    /**
     * Switch value of the slot, read from its temperature byte: 0 means off, anything else on.
     */
    private int cutswtich;
    private float cuttemp;
    /**
     * Time last split by getTime or set by setSection. getProgressOnActionUp reads these as the
     * time to push, so they must match the label.
     */
    private int hour;
    private int minute;
    private int endhour;
    private int endminute;
    private int starthour;
    private int startminute;
    private int sethour;
    private int setminute;
    /**
     * Hours and minutes of every slot in flat order, filled by initData and indexed by mSection *
     * pointsPerSection + mPosition.
     */
    private ArrayList<Integer> hourlist = new ArrayList<Integer>();
    private ArrayList<Integer> minutelist = new ArrayList<Integer>();
    private TextView tv_start;
    private TextView tv_end;
    private TextView mTitletext;
    /**
     * First four characters of the device program, left untouched and put back in front of the
     * body before every send.
     */
    private String mProgramDatatop;
    /**
     * Rows in the program (3 for both known types); pushswichstatus divides the switch-value
     * length by it to get one row's length.
     */
    private int sectionCount;
    private int pointsPerSection;
    private int pushswitch;
    /**
     * Character lengths used to place a switch value: one value, all switch values and all times.
     */
    private int templen;
    private int temptotallen;
    private int timetotallen;
    /**
     * Hex characters per time: 4 for "0506"/"2006", 2 for "0204".
     */
    private int timelen = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_railcustom_detail);
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the views and hooks up the listeners. initData later writes to mTitletext, tv_start,
     * tv_end, sb_time and mRail_cus_switch, so these lookups must happen first.
     */
    @Override
    protected void initView() {
        tv_start = (TextView) findViewById(R.id.tv_start_time);
        tv_end = (TextView) findViewById(R.id.tv_end_time);
        sb_time = (SignSeekBar) findViewById(R.id.sb_time);
        mRail_cus_switch = (ImageView) findViewById(R.id.rail_cus_switch);
        // The activity is the click listener for both the switch and the back button; onClick
        // dispatches by view id.
        mRail_cus_switch.setOnClickListener(this);
        sb_time.setOnProgressChangedListener(this);
        initText();
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.title_menu).setVisibility(View.GONE);
        mTitletext = (TextView)findViewById(R.id.title_text);
    }
    /** 初始化滚动显示的数字 */
    private void initText() {
        // The switcher builds its child views from this factory. Whenever setText is called, it
        // slides the old time up and out and the new one in from below.
        tv_set_temp= (TextSwitcher) findViewById(R.id.tv_set_temp);
        tv_set_temp.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(context);
                t.setTextSize(18);
                t.setSingleLine(true);
                t.setGravity(Gravity.CENTER);
                t.setPadding(10, 10, 10, 10);
                t.setTextColor(Color.GRAY);
                return t;
            }
        });
        Animation outAnim = AnimationUtils.loadAnimation(this,
                R.anim.out_to_up);
        Animation inAnim = AnimationUtils.loadAnimation(this,
                R.anim.in_from_down);
        tv_set_temp.setInAnimation(inAnim);
        tv_set_temp.setOutAnimation(outAnim);
    }

    /**
     * Reads the intent extras and the device program, decodes times and switch values for all
     * slots, then hands the lists to setSection to show the chosen slot.
     */
    @Override
    protected void initData() {
        mTitletext.setText("Appliance Schedule");
        String time;
        mDeviceMac = getIntent().getStringExtra("intent_mac");
        mSlaveid = getIntent().getStringExtra("intent_slaveid");
        mCustype = getIntent().getStringExtra("intent_custype");
        Log.e("mCustype","mCustype:"+mCustype);
        // Both default to -1 when the extra is missing. No case in setSection matches a section of
        // -1, so the bounds then stay 0.
        mSection = getIntent().getIntExtra("intent_section",-1);
        mPosition = getIntent().getIntExtra("intent_pos",-1);
        mDevice= (RailHeatDevice) DeviceManager.getDevice(mDeviceMac,mSlaveid);
        mProgramData=mDevice.getRailprogramdata() ;
        mProgramDatatop =mProgramData.substring(0,4);
        mProgramData=mProgramData.substring(4,mProgramData.length());
        ArrayList<Integer>temperaturelist = new ArrayList<Integer>();
        ArrayList<String>timelist = new ArrayList<String>();
        // This split is the one used when the type matches neither branch below: then no times are
        // read, and the last third is decoded as switch values.
        String timestr= mProgramData.substring(0, mProgramData.length()/3*2);
        String tempstr = mProgramData.substring(mProgramData.length()/3*2, mProgramData.length());
        Log.e("timestr",":"+timestr);
        Log.e("tempstr",":"+tempstr);
        // Six slots per row. Each time takes four hex characters, hour byte then minute byte, and
        // each switch value two, so times fill two thirds of the body. With 18 slots that is 72
        // time characters and 36 switch characters.
        if(mCustype.equals("0506")||mCustype.equals("2006")){
            sectionCount = 3;
            pointsPerSection = 6;
            String timestr1= mProgramData.substring(0, mProgramData.length()/3*2);
            tempstr = mProgramData.substring(mProgramData.length()/3*2, mProgramData.length());
            while(timestr1.length()>0) {
                // Example: "061E" gives hour 6 and minute 30, shown as 06:30.
                String hourstr=timestr1.substring(0, 2);
                int hour=Integer.parseInt(hourstr,16);
                timestr1 = timestr1.substring(2, timestr1.length());
                String minutestr=timestr1.substring(0, 2);
                int minute=Integer.parseInt(minutestr,16);
                timestr1 = timestr1.substring(2, timestr1.length());
                int timeminute = hour*60 + minute;
                Log.e("timeminute",":"+timeminute);
                // Pads to two digits so the label reads 06 rather than 6.
                if(hour<10){
                    hourstr="0"+hour;
                }else {
                    hourstr = ""+hour;
                }

                hourlist.add(hour);
                if(minute<10){
                    minutestr="0"+minute;
                }else {
                    minutestr = ""+minute;
                }
                minutelist.add(minute);
                time=hourstr+":"+minutestr;
                timelist.add(time);
            }

        }else if (mCustype.equals("0204")) {
            // Four slots per row. Each time is one byte counting 15-minute units, and each switch
            // value is also one byte, so the body splits in half. With 12 slots that is 24 and 24
            // characters.
            sectionCount = 3;
            pointsPerSection = 4;
                String timestr1= mProgramData.substring(0, mProgramData.length()/2);
                tempstr = mProgramData.substring(mProgramData.length()/2, mProgramData.length());
                while(timestr1.length()>0) {
                    String hourstr=timestr1.substring(0, 2);
                    String minutestr;
                    timestr1 = timestr1.substring(2, timestr1.length());
                    // 每个单位代表15分钟
                    int timeminute = Integer.parseInt(hourstr,16)*15;
                    // Example: "2A" is 42 units, which is 630 minutes, giving hour 10 and minute
                    // 30.
                    int hour = timeminute/60;
                    if(hour<10){
                        hourstr="0"+hour;
                    }else {
                        hourstr = ""+hour;
                    }
                    hourlist.add(hour);
                    int minute = timeminute%60;
                    if(minute<10){
                        minutestr="0"+minute;
                    }else {
                        minutestr = ""+minute;
                    }
                    minutelist.add(minute);
                    time=hourstr+":"+minutestr;
                    Log.e("time",":"+time);
                    timelist.add(time);
                }
        }
        // 温度处理
        while(tempstr.length()>0) {
            String tempstr1 = tempstr.substring(0, 2);
            Log.e("temptotal",":"+tempstr1);
            int temptran=Integer.parseInt(tempstr1, 16);
                temperaturelist.add(temptran);
            Log.e("temp",":"+temptran);
            tempstr = tempstr.substring(2, tempstr.length());
        }
        // An empty switch list shows the failure dialog and leaves the bar, labels and switch
        // image unset.
        if(temperaturelist.size()==0){
            showDialogs(getString(R.string.request_failed));
        }
        if(temperaturelist.size()!=0){
            setSection(temperaturelist,hourlist,minutelist);
        }
    }

    /**
     * Takes the slot's own time and switch value and bounds the bar between its neighbours. The
     * start is the previous slot's time, or 00:00 for a row's first slot; the end is one minute
     * before the next slot, or 23:59 for a row's last. Example for "0204": row 0 at 06:00, 08:00,
     * 17:00 and 22:00, position 1, gives start 360, end 16:59 = 1019, max 659 and progress 120.
     */
    private void setSection(ArrayList<Integer> temperaturelist,ArrayList<Integer> hourlist,ArrayList<Integer> minutelist ) {
        switch (mSection) {

            case 0:
                sethour=hourlist.get(mPosition);                     //第一行第几个数的小时
                setminute=minutelist.get(mPosition);                     //第一行第几个数的分钟
                hour = sethour;
                minute = setminute;
                Log.e("hour",":"+hour+"minute:"+minute);
                Log.e("section0","position"+mPosition+"sethour"+sethour+"setminute"+setminute);

                if(mPosition==(pointsPerSection-1)||(mPosition%pointsPerSection==pointsPerSection-1)){
                    endhour= 23;
                    endminute=59;
                }else{
                    endhour=hourlist.get(mPosition + 1);
                    endminute = minutelist.get(mPosition + 1);
                    // Steps back one minute across the hour, so a next slot at 17:00 gives 16:59
                    // rather than minute -1.
                    if(endminute == 0){
                        endminute = 59;
                        endhour = endhour -1;
                    }else{
                        endminute = endminute - 1;
                    }
                }
                if((mPosition==0)||(mPosition%pointsPerSection==0)){
                    starthour = 0;
                    startminute=0;
                }else{
                    starthour=hourlist.get(mPosition - 1);
                    startminute =minutelist.get(mPosition - 1);
                }
                cutswtich = temperaturelist.get(mPosition);
                Log.e("possion1","endhour"+endhour+ "endminute" + endminute + "hour" + sethour + "minute" + setminute + "section" + mSection + "position" + mPosition);
                break;
            case 1:
                // Row 1 starts pointsPerSection entries into the flat lists; with six per row,
                // position 2 is index 8.
                sethour=hourlist.get(mPosition+pointsPerSection);                     //第二行第几个数的小时
                setminute=minutelist.get(mPosition+pointsPerSection);                //第二行第几个数的分钟
                hour = sethour;
                minute = setminute;
                Log.e("hour",":"+hour+"minute:"+minute);
                Log.e("","position"+mPosition+"sethour"+sethour+"setminute"+setminute);

                if(mPosition==(pointsPerSection)||(mPosition%pointsPerSection==pointsPerSection-1)){
                    endhour= 23;
                    endminute= 59;
                }else{
                    endhour=hourlist.get(mPosition+pointsPerSection+1);
                    endminute=minutelist.get(mPosition + pointsPerSection + 1);
                    if(endminute == 0){
                        endminute = 59;
                        endhour = endhour -1;
                    }else{
                        endminute = endminute - 1;
                    }
                }
                if((mPosition==0)||(mPosition%pointsPerSection==0)){
                    starthour = 0;
                    startminute=0;
                }else{
                    starthour =hourlist.get(mPosition + pointsPerSection - 1);
                    startminute = minutelist.get(mPosition + pointsPerSection - 1);
                }
                cutswtich = temperaturelist.get(mPosition + pointsPerSection);

                Log.e("possion1","endhour"+endhour+ "endminute" + endminute + "hour" + sethour + "minute" + setminute + "section" + mSection + "position"+ mPosition+"6");
                break;
            case 2:

                // Row 2 starts two rows in; with four per row, position 1 is index 9.
                sethour=hourlist.get(mPosition+2*pointsPerSection);                     //第三行第几个数的小时
                setminute=minutelist.get(mPosition+2*pointsPerSection);                //第三行第几个数的分钟
                hour = sethour;
                minute = setminute;
                Log.e("hour",":"+hour+"minute:"+minute);
                Log.e("","position"+mPosition+"sethour"+sethour+"setminute"+setminute);

                if(mPosition==(pointsPerSection)||(mPosition%pointsPerSection==pointsPerSection-1)){
                    endhour=23;
                    endminute=59;
                }else{
                    endhour=hourlist.get(mPosition+2*pointsPerSection+1);
                    endminute=minutelist.get(mPosition + 2*pointsPerSection + 1);
                    if(endminute == 0){
                        endminute = 59;
                        endhour = endhour -1;
                    }else{
                        endminute = endminute - 1;
                    }
                }
                if((mPosition==0)||(mPosition%pointsPerSection==0)){
                    starthour = 0;
                    startminute=0;
                }else{
                    starthour = hourlist.get(mPosition + 2*pointsPerSection - 1);
                    startminute = minutelist.get(mPosition + 2*pointsPerSection - 1);
                }
                cutswtich = temperaturelist.get(mPosition + pointsPerSection*2);
                Log.e("possion3","endhour"+endhour+ "endminute" + endminute + "hour" + sethour + "minute" + setminute + "section" + mSection + "position"+ mPosition+"12");

                break;
        }
        // Any nonzero value shows the on image.
        if(cutswtich==0){
            mRail_cus_switch.setImageResource(R.drawable.btn_cusswitch_off);
        }else{
            mRail_cus_switch.setImageResource(R.drawable.btn_cusswitch_on);
        }
        if(cutswtich==0){
            mRail_cus_switch.setImageResource(R.drawable.btn_cusswitch_off);
        }else{
            mRail_cus_switch.setImageResource(R.drawable.btn_cusswitch_on);
        }
        tv_start.setText(DateUtil.getTime(starthour,startminute));
        tv_end.setText(DateUtil.getTime(endhour,endminute));
        startValue = getValue(starthour, startminute);
        endValue = getValue(endhour, endminute);
        // The bar counts minutes from the start bound, so progress 0 is the start time and max is
        // the end time.
        sb_time.setMax(endValue - startValue);                        // 总共时长
        sb_time.setProgress(getValue(sethour, setminute) - startValue);     // 设置当前的值
        Log.e("max", ":" + (endValue - startValue));
        Log.e("Progress", ":" + "hour" + sethour + "minute" + setminute + "startValue" + startValue+(getValue(sethour, setminute) - startValue));

    }

    /**
     * The plain SeekBar callbacks do nothing; the time bar reports through the SignSeekBar
     * listener methods.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * 通过小时和分钟计算总的分钟数
     */
    private int getValue(int hour, int minute) {
        // Example: 10:30 gives 630.
        return hour * 60 + minute;
    }

    /** 获得小时和分钟的时间字符串 */
    public String getTime(int valueTime) {
        // Also overwrites the hour and minute fields, which getProgressOnActionUp later pushes.
        // Example: 630 gives 10 and 30.
        hour = valueTime / 60;
        minute = valueTime % 60;
        Log.e("hour",":"+hour+"minute:"+minute);
        return DateUtil.getTime(hour, minute);
    }

    /**
     * On release, encodes the chosen time in the type's format, overwrites that slot's time
     * characters in the body and sends header plus body.
     */
    @Override
    public void getProgressOnActionUp(SignSeekBar seekBar, int progress,float progressFloat) {
        // These are the values left by the last getTime call in onProgressChanged: the time the
        // label shows.
        mPushminute=minute;
        mPushour=hour;
        if(mCustype.equals("0506")||mCustype.equals("2006")){
            mPushHex = ProgramDataUtil.TimeInt2Hex0506(mPushour, mPushminute);
            timelen = 4;

        }else if (mCustype.equals("0204")) {
            mPushHex = ProgramDataUtil.TimeInt2Hex0204(mPushour, mPushminute);
            timelen = 2;
        }
        Log.e("onStopTrackingTouch:", "pushminute:" + mPushminute + "pushHex:" + mPushHex);
        switch (mSection) {
            case 0:
                    // The offset is the flat slot index times timelen, and the three cases compute
                    // the same. Example for "0506": section 1, position 2 gives 8 + 24 = 32 to 36.
                    mPushstart = mPosition * timelen + mSection * timelen * pointsPerSection;
                    mPushend = mPosition * timelen + mSection * timelen * pointsPerSection + timelen;
                    Log.e("mposition:" + mPosition, "pushstart:" + mPushstart + "pushend:" + mPushend);
                break;
            case 1:
                mPushstart = mPosition * timelen + mSection * timelen * pointsPerSection;
                mPushend = mPosition * timelen + mSection * timelen * pointsPerSection + timelen;
                Log.e("mposition:" + mPosition, "pushstart:" + mPushstart + "pushend:" + mPushend);
                break;
            case 2:
                mPushstart = mPosition * timelen + mSection * timelen * pointsPerSection;
                mPushend = mPosition * timelen + mSection * timelen * pointsPerSection + timelen;
                Log.e("mposition:" + mPosition, "pushstart:" + mPushstart + "pushend:" + mPushend);
                break;
        }
        // The body is passed without its header, so the offsets count from the first time
        // character.
        mProgramData = ProgramDataUtil.ChangeProgramData(mProgramData, mPushstart, mPushend, mPushHex);
        mPushProgramData = mProgramDatatop + mProgramData;
        Log.e("onStopTrackingTouch", "mPushProgramData:" + mPushProgramData);
        // This activity is the send delegate, so the result comes back through
        // notifyTcpPacketSendSucceed or notifyTcpPacketFailed.
        mDevice.RailProgram(mPushProgramData, this);

    }

    @Override
    public void getProgressOnFinally(SignSeekBar seekBar, int progress,float progressFloat, boolean fromUser) {

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.rail_cus_switch:
                // Any nonzero stored value counts as on and becomes 0; off becomes 1.
                cutswtich = cutswtich == 0 ? 1 : 0;
                mRail_cus_switch.setImageResource(cutswtich == 0 ? R.drawable.btn_cusswitch_off : R.drawable.btn_cusswitch_on);
                pushswichstatus(cutswtich != 0);
                break;

        }

    }

    private void pushswichstatus(boolean swithcstatus) {
        if(mCustype.equals("0506")||mCustype.equals("2006")){
            // Example for "0506" with six slots per row: times take 72 characters and switch
            // values 36, which is 12 per row. Section 1, position 3 gives 6 + 72 + 12 = 90 to 92.
            templen = 2;
            timetotallen = 3 * pointsPerSection * 4;
            temptotallen = 3 * pointsPerSection * 2;
        } else if (mCustype.equals("0204")) {
            templen = 2;
            timetotallen = 3 * pointsPerSection * 2;
            temptotallen = 3 * pointsPerSection * 2;
        }
        if(swithcstatus){
            pushswitch=1;
        }else{
            pushswitch=0;
        }
        switch (mSection){
            case 0:
                // Temperatures begin after all the times. mSection * temptotallen / sectionCount is
                // evaluated left to right, which equals one row's length because temptotallen is a
                // multiple of 3. Example for "0204": section 2, position 1 gives 24 + 16 + 2 = 42
                // to 44.
                mPushstart=mPosition*templen + timetotallen+mSection*temptotallen/sectionCount;
                mPushend=mPosition*templen+timetotallen+mSection*temptotallen/sectionCount+templen;
                break;
            case 1:
                mPushstart=mPosition*templen + timetotallen+mSection*temptotallen/sectionCount;
                mPushend=mPosition*templen+timetotallen+mSection*temptotallen/sectionCount+templen;
                break;
            case 2:
                mPushstart=mPosition*templen + timetotallen+mSection*temptotallen/sectionCount;
                mPushend=mPosition*templen+timetotallen+mSection*temptotallen/sectionCount+templen;
                break;
        }
        Log.e("position:"+mPosition,"pushtemp:"+pushswitch);
        // Prefixing 0 gives the two characters that templen expects: "00" or "01".
        mPushHex="0"+Integer.toHexString(pushswitch);
        Log.e("mPushHex",":"+mPushHex);
        mProgramData=ProgramDataUtil.ChangeProgramData(mProgramData,mPushstart,mPushend,mPushHex);
        mPushProgramData=mProgramDatatop+mProgramData;
        Log.e("onTouch","mPushProgramData:"+mPushProgramData);
        mDevice.RailProgram(mPushProgramData, this);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returns the body without its header as RESULTPGDATA, with RESULT_OK.
            case android.R.id.home:
                Intent intent = new Intent();
                intent.putExtra("RESULTPGDATA",mProgramData);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as home; super.onKeyDown still runs after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("RESULTPGDATA",mProgramData);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Toasts the status for the four listed states; any other status shows nothing.
     */
    @Override
    public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus status) {
        if(status == AbstractSmartDevice.DeviceStatus.OFFLINE) {
            ToastUtil.showToast(context, "fail" + status);
        } else if(status == AbstractSmartDevice.DeviceStatus.START) {
            ToastUtil.showToast(context, "fail" + status);
        } else if(status == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
            ToastUtil.showToast(context, "fail" + status);
        } else if(status == AbstractSmartDevice.DeviceStatus.FAIL) {
            ToastUtil.showToast(context, "fail" + status);
        }
    }

    @Override
    public void notifyTcpPacketSendSucceed(Object obj) {
        // The reply is cast to a string and everything after its first six characters is stored as
        // the device's program, which the next initData reads.
        String hexstring = (String)obj;
        mDevice.setRailprogramdata(hexstring.substring(6));
        Log.e("", "data:" + hexstring);
    }

    /*
     * 数值发生改变
     */
    @Override
    public void onProgressChanged(SignSeekBar signSeekBar, int progress,float progressFloat, boolean fromUser) {
        // The display step comes from Section.getTypeValue for this type.
        sect = new Section();
        addValue = sect.getTypeValue(mCustype);

        // 转换时间为 时：分 格式
        String time = getTime(startValue + progress);
        // This is the unrounded time from the previous line, in minutes.
        int minutevalue = getValue(hour,minute);
        // Keeps the time one minute clear of the bounds. It moves up from the start unless the
        // slot is the first of its row, and down from the end unless it is the last. Only the
        // local progress changes, not the bar; the time below is taken from it.
        if(minutevalue==startValue&&mPosition!=0){
            progress=progress+1;
            time = getTime(startValue + progress);
        }
        if(minutevalue==endValue&&mPosition!=pointsPerSection-1&&endValue!=0){
            progress=progress-1;
            time = getTime(startValue + progress);
        }
        Log.e("onProgressChanged","currentvalue:"+minutevalue+"--startValue:"+startValue);

        // 设置显示的时间，设置动态显示效果
        // The label shows, and the release pushes, the time rounded down to the step.
        time = getTime(startValue + progress - progress%addValue);
        // Example with step 15 and start 06:10 (370): progress 37 gives 370 + 30 = 400, shown as
        // 06:40, because the step counts from the start bound.
        tv_set_temp.setText(time);
        Log.e("progress0",":"+progress+"startValue:"+startValue);
        Log.e("progress!0",":"+progress+"addValue:"+addValue);
    }

}
