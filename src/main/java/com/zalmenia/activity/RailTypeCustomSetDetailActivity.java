/*
 * Edits one entry of a heating device's schedule. It reads the device's hex program string, shows
 * the chosen entry's temperature on a rotary dial and its switch time on a seek bar bounded by the
 * neighbouring entries, and sends the edited string back to the device. initData splits off a
 * four-character header and decodes times and temperatures for the "0506" or "0204" layout, then
 * setSection picks the entry from the section and position extras. Releasing the dial (onTouch) or
 * the bar (getProgressOnActionUp) re-encodes the value, splices it into mProgramData at a computed
 * offset, prepends the header and calls program with this activity as the callback. The hour and
 * minute fields are shared state: getTime overwrites them, and the bar's release handler pushes
 * whatever the last progress change left there.
 */
package com.zalmenia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.view.MenuItem;
import com.minovel.library.device.AbstractSmartDevice.DeviceStatus;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.RailHeatDevice;
import com.minovel.library.util.DataSendDelegate;
import com.minovel.thermotouch.R;
import com.zalmenia.interfaces.CommValue;
import com.zalmenia.model.Section;
import com.zalmenia.util.DateUtil;
import com.zalmenia.util.ProgramDataUtil;
import com.zalmenia.util.TempUtil;
import com.zalmenia.util.ToastUtil;
import com.zalmenia.widget.RotatView;
import com.zalmenia.widget.signseekbar.SignSeekBar;

import java.util.ArrayList;
import java.util.List;

public class RailTypeCustomSetDetailActivity extends BaseActionBarActivity
                implements RotatView.DegreeListener, SeekBar.OnSeekBarChangeListener,
                View.OnTouchListener, CommValue ,DataSendDelegate,SignSeekBar.OnProgressChangedListener{
	private RotatView iv_handler;
	private TextView tv_start, tv_end, tv_temp;
	private SignSeekBar sb_time;
	private TextSwitcher tv_set_temp;
	private View subwheel_layout;
	/**
	 * up_temp is the latest temperature read from the dial angle and is what ACTION_UP encodes;
	 * cuttemp is the decoded temperature of the selected entry used to place the dial at start.
	 */
	private float up_temp,down_temp,cuttemp;
	private TextView mTitletext;
	/**
	 * These static fields are shared by every instance and are overwritten from the intent each
	 * time initData runs.
	 */
	protected static String mDeviceMac;
	protected  static String mSlaveid;
	private String mPushHex;
	private String mProgramData;
	private String mPushProgramData;
	private String mProgramDatatop;
	private RailHeatDevice mDevice;
	/**
	 * sethour/setminute hold the entry's stored time, start/end hold the bounds allowed by its
	 * neighbours, and hour/minute are rewritten by getTime on every bar move.
	 */
	private int sethour,setminute,starthour,endhour,endminute,startminute,hour,minute;
	/**
	 * Character range in mProgramData (header excluded) that the next push replaces.
	 */
	private int pushstart,pushend;
	private int pushtemp;
	private int mPushminute,mPushour;
	/**
	 * "0506" uses 3 sections of 6 entries and "0204" uses 3 of 4, so an entry's flat index is
	 * mSection * pointsPerSection + mPosition.
	 */
	private int sectionCount,pointsPerSection;
	protected static String mCustype;
	private  static int mSection,mPosition;
	List<byte[]> byte_deque = new ArrayList<byte[]>();
	/**
	 * Both bounds are in minutes since midnight, from getValue; the seek bar range is their
	 * difference.
	 */
	private int startValue = 0;
	private int endValue=0;
	private Section sect;
	private int addValue = 1;
	/**
	 * Filled in entry order by initData, so index k here matches index k of the temperature list.
	 */
	ArrayList<Integer> hourlist = new ArrayList<Integer>();
	ArrayList<Integer> minutelist = new ArrayList<Integer>();
	private String resultbytes;
	/**
	 * Lengths in hex characters: one time entry, the whole time block, the whole temperature block
	 * and one temperature entry, set per type before offsets are computed.
	 */
	private int timelen = 0;
	private int timetotallen = 0;
	private int temptotallen =0;
	private int templen = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		tv_start = (TextView) findViewById(R.id.tv_start_time);
		tv_end = (TextView) findViewById(R.id.tv_end_time);
		subwheel_layout = findViewById(R.id.subwheel_layout);
		sb_time = (SignSeekBar) findViewById(R.id.sb_time);
		sb_time.setOnProgressChangedListener(this);
		iv_handler = (RotatView) this.findViewById(R.id.rv_handle);
		iv_handler.setOnDegreeChange(this);
		iv_handler.setOnTouchListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_menu).setVisibility(View.GONE);
		mTitletext = (TextView)findViewById(R.id.title_text);
		initText();
		iv_handler.setRotatDrawableResource(R.drawable.img_temp_handle);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
	}

	private void initText() {
		tv_set_temp = (TextSwitcher) findViewById(R.id.tv_set_temp);
		// The switcher builds its two child TextViews from this factory, so the label style is set
		// here rather than in the layout.
		tv_set_temp.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				TextView tv = new TextView(context);
				tv.setTextSize(18);
				tv.setSingleLine(true);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(10, 10, 10, 10);
				tv.setTextColor(Color.GRAY);
				return tv;
			}
		});
		Animation animation_in = AnimationUtils.loadAnimation(this,
				R.anim.in_from_down);
		Animation animation_out = AnimationUtils.loadAnimation(this,
				R.anim.out_to_up);
		tv_set_temp.setInAnimation(animation_in);
		tv_set_temp.setOutAnimation(animation_out);
	}

	@Override
	protected void initData() {
		mTitletext.setText("UFH Schedule");
		subwheel_layout.setBackgroundResource(R.drawable.bg_set);
		mDeviceMac = getIntent().getStringExtra("intent_mac");
		mSlaveid = getIntent().getStringExtra("intent_slaveid");
		mCustype = getIntent().getStringExtra("intent_custype");
		mSection = getIntent().getIntExtra("intent_section", -1);
		mPosition = getIntent().getIntExtra("intent_pos", -1);
		
		// The device comes from this screen's intent extras.
		mDevice = (RailHeatDevice) DeviceManager.getDevice(mDeviceMac, mSlaveid);
		// The first four characters are kept aside as mProgramDatatop and prepended again on every
		// push, so all later offsets count from the body only.
		mProgramData = mDevice.getProgramData();
		mProgramDatatop=mProgramData.substring(0, 4);
		mProgramData=mProgramData.substring(4, mProgramData.length());
		ArrayList<Integer> templist = new ArrayList<Integer>();
		ArrayList<String> timelist = new ArrayList<String>();
		// program data holds the switch times first, followed by the temperatures
		String timestr = mProgramData.substring(0, mProgramData.length() / 3 * 2);
		String tempstr = mProgramData.substring(mProgramData.length() / 3 * 2,
				mProgramData.length());
		Log.e("timestr", ":" + timestr);
		Log.e("tempstr", ":" + tempstr);
		// "0506" stores each time as two bytes, hour then minute, e.g. "061E" gives 06:30, in the
		// first two-thirds of the body: 18 entries of 4 chars make 72 chars, then 18 temperatures
		// of 2 chars make 36.
		if (mCustype.equals("0506")) {
			sectionCount = 3;
			pointsPerSection = 6;
			String timestr2 = mProgramData
					.substring(0,
							mProgramData.length() / 3 * 2);
			tempstr = mProgramData.substring(
					mProgramData.length() / 3 * 2,
					mProgramData.length());
			while (timestr2.length() > 0) {
				int timehour = Integer.parseInt(timestr2.substring(0, 2), 16);
				String timestr3 = timestr2.substring(2, timestr2.length());
				int timeminute = Integer.parseInt(timestr3.substring(0, 2), 16);
				timestr2 = timestr3.substring(2, timestr3.length());
				Log.e("timeminute", ":" + (timehour * 60 + timeminute));
				String hourstr = "", minutestr = "";
				if (timehour < 10) {
					hourstr = "0" + timehour;
				} else {
					hourstr = "" + timehour;
				}
				hourlist.add(timehour);
				if (timeminute < 10) {
					minutestr = "0" + timeminute;
				} else {
					minutestr = "" + timeminute;
				}
				minutelist.add(timeminute);
				timestr = hourstr + ":" + minutestr;
				timelist.add(timestr);
			}
		} else if (mCustype.equals("0204")) {
			sectionCount = 3;
			pointsPerSection = 4;
			String timestr2 = mProgramData.substring(0, mProgramData.length() / 2);
			tempstr = mProgramData.substring(mProgramData.length() / 2, mProgramData.length());
			while (timestr2.length() > 0) {
				String timestr3 = timestr2.substring(0, 2);
				timestr2 = timestr2.substring(2, timestr2.length());
				// each time byte counts quarter hours
				int timeminute = Integer.parseInt(timestr3, 16) * 15;
				String hourstr = "", minutestr = "";
				if (timeminute / 60 < 10) {
					hourstr = "0" + timeminute / 60;
				} else {
					hourstr = "" + timeminute / 60;
				}
				hourlist.add(timeminute / 60);
				if (timeminute % 60 < 10) {
					minutestr = "0" + timeminute % 60;
				} else {
					minutestr = "" + timeminute % 60;
				}
				minutelist.add(timeminute % 60);
				String timestrr = hourstr + ":" + minutestr;
				Log.e("time", ":" + timestrr);
				timelist.add(timestrr);
			}
		}
		// Each temperature is one hex byte, consumed two characters at a time; an odd leftover
		// length would throw in parseInt or substring.
		while (tempstr.length() > 0) {
			String temptotal =  tempstr.substring(0, 2);
			Log.e("temptotal", ":" + temptotal);
			int temp = Integer.parseInt(temptotal, 16);
			templist.add(temp);
			tempstr = tempstr.substring(2,
					tempstr.length());
			Log.e("temp", ":" + temp);
		}
		// An empty temperature block means there is nothing to edit, so a failure dialog is shown
		// and the dial and bar are left unset.
		if (templist.size() == 0) {
			showDialogs(getString(R.string.request_failed));
		} else {
			if (templist.size() != 0) {
				setSection(templist, hourlist, minutelist);
			}
		}

	}

	/**
	 * Takes the entry at mPosition + mSection * pointsPerSection, then sets the bar's range from
	 * the previous entry's time up to one minute before the next entry's time. The first entry of
	 * a section starts at 00:00 and the last ends at 23:59. For example, with a previous entry at
	 * 06:00, this one at 06:30 and the next at 08:00, the range is 360..479, so the max is 119 and
	 * the progress is 30.
	 */
	private void setSection(ArrayList<Integer> templist,
			ArrayList<Integer> hourlist, ArrayList<Integer> minutelist) {
		switch (mSection){
		case 0:		
			sethour = hourlist.get(mPosition);
			setminute = minutelist.get(mPosition);
			hour = sethour;
			minute = setminute;
			Log.e("hour", ":" + hour + "minute:" + minute);
			Log.e("section0", "position" + mPosition
					+ "sethour" + sethour + "setminute" + setminute);
			if(mPosition == pointsPerSection-1||mPosition%pointsPerSection == pointsPerSection-1){
				endhour = 23;
				endminute = 59;
			}else{
				endhour = hourlist.get(mPosition + 1);
				endminute = minutelist.get(mPosition + 1);
				// Subtracting one minute from a whole hour borrows from the hour, so a next entry
				// at 08:00 gives an end of 07:59.
				if(endminute == 0){
					endminute = 59;
					endhour = endhour - 1;
				}else{
					endminute = endminute -1;
				}
			}
			
			if (mPosition == 0||mPosition%pointsPerSection == 0) {
				starthour = 0;
				startminute = 0;
			} else {
				starthour = hourlist.get(mPosition - 1);
				startminute = minutelist.get(mPosition - 1);
			}
			// Stored temperatures are in half degrees offset by 20, so raw 0x50 = 80 decodes to 80
			// / 2 - 20 = 20.0.
			cuttemp = (float) templist.get(mPosition) / 2 - 20;
			Log.e("possion1", "endhour" + endhour + "endminute"
					+ endminute + "hour" + sethour + "minute" + setminute
					+ "section" + mSection + "position" + mPosition);
			break;
		case 1:
			sethour = hourlist.get(mPosition + pointsPerSection);
			setminute = minutelist.get(mPosition + pointsPerSection);
			hour = sethour;
			minute = setminute;
			Log.e("hour", ":" + hour + "minute:" + minute);
			Log.e("",
					"position" + mPosition + "sethour" + sethour + "setminute" + setminute);
			if(mPosition == pointsPerSection||mPosition%pointsPerSection == pointsPerSection-1){
				endhour = 23;
				endminute = 59;
			}else{
				endhour = hourlist.get(mPosition + pointsPerSection + 1);
				endminute = minutelist.get(mPosition + pointsPerSection + 1);
				if(endminute == 0){
					endminute = 59;
					endhour = endhour - 1;
				}else{
					endminute = endminute -1;
				}
			}

			if (mPosition == 0||mPosition%pointsPerSection == 0) {
				starthour = 0;
				startminute = 0;
			} else {
				starthour = hourlist.get(mPosition + pointsPerSection - 1);
				startminute = minutelist.get(mPosition + pointsPerSection - 1);
			}
			cuttemp = (float) templist.get(mPosition + pointsPerSection)
					/ 2 - 20;
			Log.e("possion1", "endhour" + endhour
					+ "endminute" + endminute + "hour" + sethour
					+ "minute" + setminute + "section" + mSection
					+ "position" + mPosition + "6");
			break;
		case 2:
			sethour = hourlist.get(mPosition + (pointsPerSection * 2));
			setminute = minutelist.get(mPosition + (pointsPerSection * 2));
			hour = sethour;
			minute = setminute;
			Log.e("hour", ":" + hour + "minute:" + minute);
			Log.e("",
					"position" + mPosition + "sethour" + sethour + "setminute" + setminute);
			if(mPosition == pointsPerSection||mPosition%pointsPerSection == pointsPerSection-1){
				endhour = 23;
				endminute = 59;
			}else{
				endhour = hourlist.get(mPosition + (pointsPerSection * 2) + 1);
				endminute = minutelist.get(mPosition + (pointsPerSection * 2) + 1);
				if(endminute == 0){
					endminute = 59;
					endhour = endhour - 1;
				}else{
					endminute = endminute -1;
				}
			}
			if (mPosition == 0||mPosition%pointsPerSection == 0) {
				starthour = 0;
				startminute = 0;
			} else {
				starthour = hourlist.get(mPosition + (pointsPerSection * 2) -1);
				startminute = minutelist
						.get(mPosition + (pointsPerSection * 2) -1);
			}
			cuttemp = (float) templist.get(mPosition + (pointsPerSection * 2))
					/ 2 - 20;
			Log.e("possion3", "endhour" + endhour
					+ "endminute" + endminute + "hour" + sethour
					+ "minute" + setminute + "section" + mSection
					+ "position" + mPosition + "12");
			break;
		}
		// The dial, the temperature label, both bound labels and the bar are all driven from the
		// fields chosen above, so the switch must run first.
		iv_handler.setDegree(TempUtil.getInstance().getDegreee(cuttemp));
		tv_temp.setText(cuttemp + getString(R.string.temp));
		tv_start.setText(DateUtil.getTime(starthour, startminute));
		tv_end.setText(DateUtil.getTime(endhour, endminute));
		startValue = getValue(starthour, startminute);
		endValue = getValue(endhour, endminute);
		sb_time.setMax(endValue - startValue);
		sb_time.setMax(endValue - startValue);
		int Progress = getValue(sethour, setminute) - startValue;
		sb_time.setProgress(getValue(sethour, setminute) - startValue);
		Log.e("max",":"+(endValue - startValue));
		Log.e("Progress",":"+Progress);
	}
	
/**
 * Splits minutes since midnight into the hour and minute fields as a side effect, e.g. 390 sets 6
 * and 30. getProgressOnActionUp later reads those fields.
 */
public String getTime(int valueTime){
	hour = valueTime / 60;
	minute = valueTime % 60;
	Log.e("hour",":"+hour+"minute:"+minute);
	return DateUtil.getTime(hour,minute);
}
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			this.finish();
		}
	}

	/**
	 * Only records the temperature; nothing is sent until the finger lifts in onTouch.
	 */
	public void onDegree(float degree) {
		up_temp =  TempUtil.getInstance().getTemp(degree);
		tv_temp.setText(up_temp + getString(R.string.temp));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (iv_handler != null) {
			iv_handler = null;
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
	 * Sets the block lengths for the type, then on ACTION_UP encodes up_temp as (t + 20) * 2, e.g.
	 * 21.5 gives 83. The encoded value is written at body offset position * 2 + 72 + section * 36
	 * / 3 for "0506", so section 1 position 2 gives 88..90. The switch branches compute the same
	 * offset for every section.
	 */
	public boolean onTouch(View view, MotionEvent motionEvent) {
		if(mCustype.equals("0506")){
			 templen = 2;
			 timetotallen = 72;
			 temptotallen = 36;
		}else if(mCustype.equals("0204")){
			 templen = 2;
			 timetotallen = 24;
			 temptotallen = 24;
		}
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down_temp = up_temp;
			break;
		case MotionEvent.ACTION_UP:
			pushtemp = (int) ((up_temp + 20) * 2);
			mPushHex = ProgramDataUtil.TempInt2Hex(pushtemp);
			switch(mSection){
			case 0:
				pushstart = mPosition*templen+timetotallen+mSection*temptotallen/sectionCount;
				pushend = mPosition*templen+timetotallen+(mSection*temptotallen/sectionCount)+templen;
				Log.e("position:"+mPosition, "pushtemp:"+pushtemp);
				break;
			case 1:
				pushstart = mPosition*templen+timetotallen+mSection*temptotallen/sectionCount;
				pushend = mPosition*templen+timetotallen+(mSection*temptotallen/sectionCount)+templen;
				Log.e("position:"+mPosition, "pushtemp:"+pushtemp);
				break;
			case 2:
				pushstart = mPosition*templen+timetotallen+mSection*temptotallen/sectionCount;
				pushend = mPosition*templen+timetotallen+(mSection*temptotallen/sectionCount)+templen;
				Log.e("position:"+mPosition, "pushtemp:"+pushtemp);
				break;
			}
			Log.e("ACTION_UP", "pushtemp:"+pushtemp+"mPushHex:"+mPushHex);
			// The local body is updated before the device answers, so the value returned on back
			// reflects the edit even if the send fails.
			mProgramData=ProgramDataUtil.ChangeProgramData(mProgramData,pushstart, pushend, mPushHex);
			mPushProgramData=mProgramDatatop+mProgramData;
			Log.e("onTouch", "mPushProgramData:"+mPushProgramData);
			mDevice.program(mPushProgramData, this);
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Returning false leaves the event unconsumed, so the dial's own touch handling still
		// rotates it.
		return false;
	}

	   @Override
	   public boolean onOptionsItemSelected(MenuItem item) {
	   	switch (item.getItemId()) {
	   	// Like the back key, home returns the edited body without its header under RESULTPGDATA.
	   	case android.R.id.home:
	   		Intent in = new Intent();
	   		in.putExtra("RESULTPGDATA", mProgramData);
	   		setResult(RESULT_OK, in);
	   		finish();
	   		return true;
	   	default:
	   		return super.onOptionsItemSelected(item);
	   	}
	   }
	   @Override  
	   public boolean onKeyDown(int keyCode, KeyEvent event) {  
	           
	           // Back returns the edited body (without its header) as the result and closes the
	           // screen.
	           if (keyCode == KeyEvent.KEYCODE_BACK) {
	               Intent in = new Intent();
	               in.putExtra("RESULTPGDATA", mProgramData);
	               setResult(RESULT_OK, in);
	               finish();
	           }
	      return super.onKeyDown(keyCode, event);  
	   }  
	@Override
	public void notifyTcpPacketFailed(DeviceStatus status) {
		if (status == DeviceStatus.OFFLINE) {
			ToastUtil.showToast(context,
					"fail" + status);
		} else if (status == DeviceStatus.START) {
			ToastUtil.showToast(context,
					"fail" + status);
		} else if (status == DeviceStatus.CONNECTTED) {
			ToastUtil.showToast(context,
					"fail" + status);
		}else if (status == DeviceStatus.FAIL) {
			ToastUtil.showToast(context,
					"fail" + status);
		}
		
	}

	@Override
	public void notifyTcpPacketSendSucceed(Object object) {
		String data = (String) object;
		// The reply's first six characters are dropped and the rest becomes the device's stored
		// program data, which is what the next initData for this device will read.
		mDevice.setProgramData(data.substring(6));
		Log.e("", "data:"+data);
	}

	@Override
	public void onProgressChanged(SignSeekBar seekBar, int progress,
			float progressFloat, boolean fromUser) {
		// addValue is the time step for this type, supplied by Section.
		sect =	new Section();
		  addValue =  sect.getTypeValue(mCustype);
		int currenttime = startValue + progress;
		String progressstring = "";
		progressstring = getTime(currenttime);
		// getTime has just set hour and minute from currenttime, so currentvalue equals
		// currenttime here.
		int currentvalue = getValue(hour,minute);
		// keep the selected time off the bounds of the neighbouring entries
		if(currentvalue == startValue && mPosition != 0){
			progress = progress +1;
			currenttime = startValue + progress;
			progressstring = getTime(currenttime);
		}
		if(currentvalue == endValue && mPosition != pointsPerSection-1 && endValue != 0){
			progress = progress-1;
			currenttime = startValue + progress;
			progressstring = getTime(currenttime);
		}
		Log.e("onProgressChanged", "currentvalue:"+currentvalue+"--startValue:"+startValue);
		// The label shows, and the release pushes, the time rounded down to the type's increment.
		progressstring = getTime(startValue + progress - progress%addValue);
		tv_set_temp.setText(progressstring);
		Log.e("progress0",":"+progress+"startValue:"+startValue);
		Log.e("progress!0",":"+progress+"addValue:"+addValue);
	}

	@Override
	public void getProgressOnActionUp(SignSeekBar seekBar, int progress,
			float progressFloat) {
		// Reads the hour and minute left by the last onProgressChanged call, so the pushed time is
		// the rounded one shown on the label, not the raw progress passed in.
		mPushminute = minute;
		mPushour = hour;
		// "0506" entries take four characters (hour and minute bytes) and "0204" entries take two
		// (quarter hours), matching how initData decoded them.
		if(mCustype.equals("0506")){
			 mPushHex = ProgramDataUtil.TimeInt2Hex0506(mPushour,mPushminute);
			  timelen = 4;
		}else if(mCustype.equals("0204")){
			mPushHex = ProgramDataUtil.TimeInt2Hex0204(mPushour,mPushminute);
			  timelen = 2;
		}
		
		Log.e("onStopTrackingTouch:","pushminute:"+mPushminute+"pushHex:"+mPushHex);
				switch(mSection){
				case 0:
					// Times start at offset 0, one section being pointsPerSection entries of timelen
					// characters. For "0506", section 2 position 3 gives 3*4 + 2*4*6 = 60, so
					// 60..64 is replaced.
					pushstart = mPosition*timelen+(mSection*timelen*pointsPerSection);
					pushend = mPosition*timelen+(mSection*timelen*pointsPerSection)+timelen;
					Log.e("mposition:"+mPosition, "pushstart:"+pushstart+"pushend:"+pushend);
					break;
				case 1:
					pushstart = mPosition*timelen+(mSection*timelen*pointsPerSection);
					pushend = mPosition*timelen+(mSection*timelen*pointsPerSection)+timelen;
					Log.e("mposition:"+mPosition, "pushstart:"+pushstart+"pushend:"+pushend);
					break;
				case 2:
					pushstart = mPosition*timelen+(mSection*timelen*pointsPerSection);
					pushend = mPosition*timelen+(mSection*timelen*pointsPerSection)+timelen;
					Log.e("mposition:"+mPosition, "pushstart:"+pushstart+"pushend:"+pushend);
					break;
				}
				// The new time is spliced into the body, the saved header is prepended, and the
				// whole string is sent; the reply arrives through notifyTcpPacketSendSucceed or
				// notifyTcpPacketFailed.
				mProgramData=ProgramDataUtil.ChangeProgramData(mProgramData,pushstart, pushend, mPushHex);
				mPushProgramData=mProgramDatatop+mProgramData;
				Log.e("onStopTrackingTouch", "mPushProgramData:"+mPushProgramData);
				mDevice.program(mPushProgramData, this);
		
	}

	@Override
	public void getProgressOnFinally(SignSeekBar seekBar, int progress,
			float progressFloat, boolean fromUser) {

	}

	/**
	 * Minutes since midnight, e.g. 7:59 gives 479; this is the unit shared by the bounds, the bar
	 * progress and getTime.
	 */
	private int getValue(int hour,int minute){
		return hour*60+minute;
	}
}
