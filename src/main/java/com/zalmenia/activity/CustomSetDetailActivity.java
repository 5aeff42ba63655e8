/*
 * Lets the user edit one point of a heating schedule held by a HeatDevice: its time on a slider
 * and its temperature on a rotating dial. initData splits the device's hex program string into a
 * four-character header, a block of time fields and a block of temperature fields, and decodes
 * them into per-point lists. setSection then picks the point named by the intent's section and
 * position and bounds the slider between that point's neighbours. Releasing the slider or the dial
 * encodes the new value as hex, splices it into mProgramData at that point's offset, prepends the
 * header and sends the whole string with program(), with this activity receiving the send result.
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
import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.HeatDevice;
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

/**
 * Screen for editing the time and temperature of a single point of a custom schedule.
 */
public class CustomSetDetailActivity extends BaseActionBarActivity
		implements RotatView.DegreeListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, CommValue, DataSendDelegate, SignSeekBar.OnProgressChangedListener {
	private TextView tv_temp, tv_start, tv_end;
	private TextSwitcher tv_set_temp;
	private SignSeekBar sb_time;
	/**
	 * up_temp is the temperature last set by the dial; it is what a dial release pushes.
	 */
	private float down_temp, up_temp;
	/**
	 * mProgramDatatop keeps the first four characters of the device data out of mProgramData, and
	 * every push puts them back in front.
	 */
	private String mPushHex,mProgramData, mPushProgramData,mProgramDatatop;
	private HeatDevice mDevice;
	private int mPushstart, mPushend;
	private RotatView iv_handler;
	private View subwheel_layout;
	/**
	 * hourlist and minutelist are parallel lists indexed by section * pointsPerSection + position.
	 */
	private ArrayList<Integer> hourlist=new ArrayList<>();
	private ArrayList<Integer> minutelist=new ArrayList<>();
	private TextView mTitletext;
	private Section sect;
	/**
	 * These are static, so every instance of the screen shares the last values read from an
	 * intent.
	 */
	protected static String mDeviceMac, mCustype, mSlaveid;
	/**
	 * hour and minute hold the slider's current time and are rewritten by every getTime call; both
	 * push paths read them, so they must reflect the last label shown.
	 */
	private int hour, minute, endhour, endminute, setminute, sethour, mPushminute, mPushour, starthour, startminute, pushtemp, pushtime, pushtemplength, pushlow, pushhigh;

	private float cuttemp;
	private static int mSection, mPosition;
	private int timelen=0;
	private int timetotallen=0;
	private int temptotallen=0;
	private int templen=0 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_custom_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		tv_start = (TextView) findViewById(R.id.tv_start_time);
		tv_end = (TextView) findViewById(R.id.tv_end_time);
		sb_time = (SignSeekBar) findViewById(R.id.sb_time);
		sb_time.setOnProgressChangedListener(this);
		subwheel_layout = findViewById(R.id.subwheel_layout);
		iv_handler = (RotatView) findViewById(R.id.rv_handle);
		iv_handler.setOnDegreeChange(this);
		// The touch listener lets a release of the dial push the temperature chosen through
		// onDegree.
		iv_handler.setOnTouchListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_menu).setVisibility(View.GONE);
		mTitletext = (TextView) findViewById(R.id.title_text);
		initText();
		iv_handler.setRotatDrawableResource(R.drawable.img_temp_handle);
		tv_temp = (TextView) findViewById(R.id.tv_temp);
	}

	private void initText() {
		tv_set_temp = (TextSwitcher) findViewById(R.id.tv_set_temp);
		// The factory builds the views the switcher alternates between, and the in and out
		// animations play on each setText.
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

		Animation an_in = AnimationUtils.loadAnimation(this, R.anim.in_from_down);
		Animation an_out = AnimationUtils.loadAnimation(this, R.anim.out_to_up);
		tv_set_temp.setInAnimation(an_in);
		tv_set_temp.setOutAnimation(an_out);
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
		mDevice = (HeatDevice) DeviceManager.getDevice(mDeviceMac, mSlaveid);
		mProgramData = mDevice.getProgramData();
		// The header is cut off here, so all later offsets count from the first character after
		// it.
		mProgramDatatop=mProgramData.substring(0,4);
		mProgramData = mProgramData.substring(4, mProgramData.length());
		ArrayList<Integer> templist = new ArrayList<Integer>();
		ArrayList<String> timelist = new ArrayList<String>();
		// The default split gives time fields two thirds of the data; for type 0506, 18 points of
		// four characters make 72 time characters and 18 points of two make 36 temperature
		// characters.
		String str = mProgramData.substring(0, mProgramData.length() / 3 * 2);
		String str2 = mProgramData.substring(mProgramData.length() / 3 * 2, mProgramData.length());
		Log.e("timestr", ":" + str);
		Log.e("tempstr", ":" + str2);

		if(mCustype.equals("0506")) {
			sectionCount = 3;
			pointsPerSection = 6;
			// each time point is an hour byte followed by a minute byte
			while (str.length() > 0) {
			String time = str.substring(0, 2);
			str = str.substring(2, str.length());
			int houri = Integer.parseInt(time, 16);

			String minu = str.substring(0, 2);
			str = str.substring(2, str.length());
			int minui = Integer.parseInt(minu, 16);
			Log.e("timeminute", ":" + (houri * 60 + minui));
			String h = "";
			if (houri < 10) {
				h = "0" + houri;
			} else {
				h = houri + "";
			}
			hourlist.add(houri);

			String m = "";
			if (minui < 10) {
				m = "0" + minui;
			} else {
				m = minui + "";
			}
			minutelist.add(minui);
			timelist.add(h + ":" + m);

			}
		}else if(mCustype.equals("0204")){
			sectionCount = 3;
			pointsPerSection = 4;
			// Type 0204 uses one byte for each time and one for each temperature, so the data is
			// split in half, replacing the earlier two-thirds split.
			str = mProgramData.substring(0, mProgramData.length() / 2);
			str2 = mProgramData.substring(mProgramData.length() / 2, mProgramData.length());
			// each time point is a single byte counting quarter hours
			while (str.length() > 0) {
				String time = str.substring(0, 2);
				str = str.substring(2, str.length());
				// The byte counts quarter hours; for example, 0x22 is 34, and 34 * 15 = 510
				// minutes, which gives hour 8 and minute 30.
				int houri = (Integer.parseInt(time,16)*15)/60;
				String h = "";
				if (houri < 10) {
					h = "0" + houri;
				} else {
					h = houri + "";
				}
				hourlist.add(houri);
				int minui = (Integer.parseInt(time,16)*15)%60;
				String m = "";
				if (minui < 10) {
					m = "0" + minui;
				} else {
					m = minui + "";
				}
				minutelist.add(minui);
				String t=h + ":" +m;
			Log.e("time",":"+t);
				timelist.add(h + ":" + m);

				}
		}
		// Temperatures are one byte per point for both types and are kept raw here; setSection
		// converts them to degrees.
		while( str2.length() > 0) {
			String tp = str2.substring(0, 2);
			Log.e("temptotal",":"+tp);
			str2 = str2.substring(2, str2.length());
			int tpi = Integer.parseInt(tp, 16);

			templist.add(tpi);
			Log.e("temp", ":" + tpi);
		}

			// With no temperatures there is nothing to show, so the screen reports failure and
			// setSection never runs.
			if (templist.size() == 0) {
				showDialogs(getString(R.string.request_failed));
				return;
			}

			if (templist.size() != 0){
				setSection(templist, hourlist, minutelist);
			}
	}

	/**
	 * Shows the selected point's time, its allowed time range and its temperature.
	 *
	 * @param templist
	 * @param hour
	 * @param minute
	 */
	private void setSection(ArrayList<Integer> templist, ArrayList<Integer> hour, ArrayList<Integer> minute) {
		// mPosition counts within its section, so the list index adds pointsPerSection times the
		// section.
		switch (mSection) {
		case 0:
			sethour = hour.get(mPosition);
			setminute = minute.get(mPosition);
			this.hour=sethour;
			this.minute=setminute;
			Log.e("hour",":"+this.hour+"minute:"+this.minute);
			Log.e("section0", "position" + mPosition + "sethour" + sethour + "setminute" + setminute);
			// Unless this is the section's last point, the end bound is the next point's time
			// minus one minute, so times stay in order; for example, a next point at 08:00 gives
			// 07:59, borrowing an hour when the minute is zero. The last point may run to 23:59.
			if(mPosition!=pointsPerSection-1 && mPosition%pointsPerSection!=pointsPerSection-1) {
				endhour = hour.get(mPosition + 1);
				endminute = minute.get(mPosition + 1);
				if (endminute == 0) {
					endminute = 59;
					endhour = endhour - 1;
				} else {
					endminute = endminute - 1;
				}
			}else{
				endhour =23;
				endminute=59;
			}
			// The start bound is the previous point's own time, or 00:00 for a section's first
			// point.
			if(mPosition!=0 && mPosition%pointsPerSection!=0){
				starthour=hour.get(mPosition-1);
				startminute=minute.get(mPosition-1);
			}else{
				starthour=0;
				startminute=0;
			}
			// The raw byte is in half degrees offset by 20; for example, 80 gives 80 / 2 - 20 =
			// 20.0.
			cuttemp = templist.get(mPosition) / 2f - 20;
			Log.e("possion1", "endhour" + endhour + "endminute" + endminute + "hour" + sethour + "minute" + setminute
					+ "section" + mSection + "position" + mPosition);
			break;
		case 1:

			// Section 1 starts at index pointsPerSection; for type 0506, position 2 reads index 8.
			sethour = hour.get(mPosition + (pointsPerSection * 1));
			setminute = minute.get(mPosition + (pointsPerSection * 1));
			this.hour=sethour;
			this.minute=setminute;
			Log.e("hour",":"+this.hour+"minute:"+this.minute);
			Log.e("", "position" + mPosition + "sethour" + sethour + "setminute" + setminute);
			if(mPosition!=pointsPerSection && mPosition%pointsPerSection!=pointsPerSection-1) {
				endhour = hour.get(mPosition + (pointsPerSection * 1) + 1);
				endminute = minute.get(mPosition + (pointsPerSection * 1) + 1);
				if (endminute == 0) {
					endminute = 59;
					endhour = endhour - 1;
				} else {
					endminute = endminute - 1;
				}
			}else{
				endhour =23;
				endminute=59;
			}
			if(mPosition!=0 && mPosition%pointsPerSection!=0){
				starthour=hour.get(mPosition+pointsPerSection-1);
				startminute=minute.get(mPosition+pointsPerSection-1);
			}else{
				starthour=0;
				startminute=0;
			}
			cuttemp = templist.get(mPosition + (pointsPerSection * 1)) / 2f - 20;
			Log.e("possion1", "endhour" + endhour + "endminute" + endminute + "hour" + sethour + "minute" + setminute
					+ "section" + mSection + "position" + mPosition + "6");
			break;
		case 2:

			// Section 2 starts at index 2 * pointsPerSection; for type 0204, position 3 reads
			// index 11.
			sethour = hour.get(mPosition + (pointsPerSection * 2));
			setminute = minute.get(mPosition + (pointsPerSection * 2));
			this.hour=sethour;
			this.minute=setminute;
			Log.e("hour",":"+this.hour+"minute:"+this.minute);
			Log.e("", "position" + mPosition + "sethour" + sethour + "setminute" + setminute);
			if(mPosition!=pointsPerSection && mPosition%pointsPerSection!=pointsPerSection-1) {
				endhour = hour.get(mPosition + (pointsPerSection * 2) + 1);
				endminute = minute.get(mPosition + (pointsPerSection * 2) + 1);
				if (endminute == 0) {
					endminute = 59;
					endhour = endhour - 1;
				} else {
					endminute = endminute - 1;
				}
			}else{
				endhour =23;
				endminute=59;
			}
			if(mPosition!=0 && mPosition%pointsPerSection!=0){
				starthour=hour.get(mPosition+pointsPerSection*2-1);
				startminute=minute.get(mPosition+pointsPerSection*2-1);
			}else{
				starthour=0;
				startminute=0;
			}
			cuttemp = templist.get(mPosition + (pointsPerSection * 2)) / 2f - 20;
			Log.e("possion3", "endhour" + endhour + "endminute" + endminute + "hour" + sethour + "minute" + setminute
					+ "section" + mSection + "position" + mPosition + "12");
			break;
		default:
			break;
		}

		iv_handler.setDegree(TempUtil.getInstance().getDegreee(cuttemp));
		tv_temp.setText(cuttemp + getString(R.string.temp));
		tv_start.setText(DateUtil.getTime(starthour, startminute));
		tv_end.setText(DateUtil.getTime(endhour, endminute));
		// The slider works in minutes from the start bound; for example, with start 06:00 (360),
		// end 07:59 (479) and a point at 06:30 (390), the max is 119 and the progress is 30.
		this.startValue=getValue(starthour,startminute);
		this.endValue=getValue(endhour,endminute);
		sb_time.setMax(endValue - startValue);
		sb_time.setProgress(getValue(sethour, setminute) -startValue);
		Log.e("max", ":" + (endValue - startValue));
		Log.e("Progress", ":hour" + this.sethour + "minute" + this.setminute+"startValue"+ this.startValue + (getValue(this.sethour, this.setminute) -this.startValue) );
	}

	/**
	 * Converts minutes since midnight into hour and minute and formats them.
	 *
	 * @param duration
	 * @return time
	 */
	public String getTime(int duration) {
		// Besides formatting, this stores the hour and minute in the fields that the push handlers
		// read.
		hour = (duration / 60);
		minute = (duration % 60);
		Log.e("hour", ":" + hour + "minute:" + minute);
		return DateUtil.getTime(hour, minute);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
		}
	}

	@Override
	public void onDegree(float degree) {
		up_temp = TempUtil.getInstance().getTemp(degree);
		tv_temp.setText(up_temp + getString(R.string.temp));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (iv_handler != null) {
			iv_handler = null;
		}
	}

	/**
	 * startValue and endValue are the slider bounds in minutes since midnight; sectionCount and
	 * pointsPerSection are set by type in initData.
	 */
	private int startValue=0, endValue=0, addValue = 1,sectionCount,pointsPerSection;
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		sect = new Section();
		// The step comes from Section for the current type and is read again on every change.
		this.addValue = sect.getTypeValue(this.mCustype);
		String time = getTime(startValue + progress);
		int currentvalue=getValue(hour,minute);
		// A time landing on the start bound, which is the previous point's own time, is moved one
		// minute later, except on the first point, whose bound is 00:00.
		if(currentvalue==startValue&&mPosition!=0) {
			progress=progress+1;
			time=getTime(startValue + progress);

		}
		// A time landing on the end bound is moved one minute earlier in the same way, except on
		// the last point of a section, whose bound is 23:59.
		if(currentvalue==endValue&&mPosition!=pointsPerSection-1&&endValue!=0) {
			progress=progress-1;
			time=getTime(startValue + progress);

		}
		Log.e("onProgressChanged", "currentvalue:"+currentvalue+"--startValue:" + startValue);
		// The label only changes on multiples of the step, and the bar is then snapped down; for
		// example, with a step of 15, progress 37 becomes 30.
		if (progress % addValue == 0) {
			tv_set_temp.setText(time);
			Log.e("progress0", ":"+progress+"startValue:" + startValue);

		}
		seekBar.setProgress(progress-progress % addValue);
		Log.e("progress!0", ":" + progress+ "addValue:" + addValue);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The pushed time is whatever getTime last stored in hour and minute.
		mPushminute=minute;
		mPushour=hour;
		// timelen is the number of hex characters per time field: four for type 0506 and two for
		// type 0204.
		if(mCustype.equals("0506")) {
			mPushHex = ProgramDataUtil.TimeInt2Hex0506(mPushour, mPushminute);
			 timelen=4;
		}else if(mCustype.equals("0204")){
			mPushHex = ProgramDataUtil.TimeInt2Hex0204(mPushour, mPushminute);
			timelen=2;
		}
		Log.e("onStopTrackingTouch:", "pushminute:" + mPushminute + "pushHex:" + mPushHex);

		switch (mSection) {
			case 0:
				// The offset counts from the start of the time block; for example, type 0506,
				// section 1, position 2 gives 2 * 4 + 1 * 4 * 6 = 32 to 36.
				mPushstart = mPosition * timelen + (mSection* timelen*pointsPerSection);
				mPushend = mPosition * timelen + (mSection* timelen*pointsPerSection) + timelen;
				Log.e("mposition:" + mPosition, "pushstart:" + mPushstart + "pushend:" + mPushend);
				break;
			case 1:
				mPushstart = mPosition * timelen + (mSection* timelen*pointsPerSection);
				mPushend = mPosition * timelen + (mSection* timelen*pointsPerSection) + timelen;
				Log.e("mposition:" + mPosition, "pushstart:" + mPushstart + "pushend:" + mPushend);
				break;
			case 2:
				mPushstart = mPosition * timelen + (mSection* timelen*pointsPerSection);
				mPushend = mPosition * timelen + (mSection* timelen*pointsPerSection) + timelen;
				Log.e("mposition:" + mPosition, "pushstart:" + mPushstart + "pushend:" + mPushend);
				break;
		}

		// The change is kept in mProgramData, so later edits and the data returned on close
		// include it; the header is added only for the send.
		mProgramData = ProgramDataUtil.ChangeProgramData(mProgramData, mPushstart, mPushend, mPushHex);
		mPushProgramData=mProgramDatatop+mProgramData;
		Log.e("onStopTrackingTouch", "mPushProgramData:" + mPushProgramData);
		mDevice.program(mPushProgramData, this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// These lengths mirror the layout decoded in initData: the temperature block begins after
		// timetotallen characters, and each section takes a third of it.
		if(mCustype.equals("0506")) {
		 templen = 2;
		 timetotallen = 18 * 4;
		 temptotallen = 18 * 2;
		}else if(mCustype.equals("0204")){
			 templen=2;
			 timetotallen=12*2;
			 temptotallen=12*templen;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// This reverses the decoding in setSection; for example, 20.0 becomes (20 + 20) * 2 =
			// 80.
			pushtemp = (int) ((float) (up_temp+20.0) *2f);
			mPushHex = ProgramDataUtil.TempInt2Hex(pushtemp);

			switch (mSection) {
			case 0:
				// For example, type 0506, section 1, position 2 gives 2 * 2 + 72 + 36 / 3 = 88 to
				// 90, which is raw temperature index 8.
				mPushstart = mPosition*templen+ timetotallen +(mSection* temptotallen /sectionCount );
				mPushend = mPosition*templen+ timetotallen + (mSection* temptotallen /sectionCount)+templen;
				Log.e("position:" + mPosition, "pushtemp:" + pushtemp);
				break;
			case 1:
				mPushstart = mPosition*templen+ timetotallen +(mSection* temptotallen /sectionCount);
				mPushend = mPosition*templen+ timetotallen + (mSection* temptotallen /sectionCount)+templen;
				Log.e("position:" + mPosition, "pushtemp:" + pushtemp);
				break;
			case 2:
				mPushstart = mPosition*templen+ timetotallen +(mSection* temptotallen /sectionCount);
				mPushend = mPosition*templen+ timetotallen + (mSection* temptotallen /sectionCount)+templen;
				Log.e("position:" + mPosition, "pushtemp:" + pushtemp);
				break;
			}
			Log.e("ACTION_UP", "pushtemp:" + pushtemp + "mPushHex:" + mPushHex);
			mProgramData = ProgramDataUtil.ChangeProgramData(mProgramData, mPushstart, mPushend, mPushHex);
			mPushProgramData=mProgramDatatop+mProgramData;
			Log.e("onTouch", "mPushProgramData:" + mPushProgramData);
			mDevice.program(mPushProgramData, this);
			break;
		case MotionEvent.ACTION_DOWN:
			down_temp = up_temp;
			break;
		}
		// Returning false leaves the event to the dial, so it still rotates while this listener
		// watches for the release.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent mIntent = new Intent();
			// The returned string is mProgramData without the four-character header.
			mIntent.putExtra("RESULTPGDATA", mProgramData);
			setResult(RESULT_OK, mIntent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the edited data and closes the screen. The returned string does not
		// include the four-character header.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = new Intent();
			mIntent.putExtra("RESULTPGDATA", mProgramData);
			setResult(RESULT_OK, mIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void notifyTcpPacketFailed(AbstractSmartDevice.DeviceStatus data) {
		// Each of these four statuses shows a toast naming the status; other statuses show
		// nothing.
		if (data == AbstractSmartDevice.DeviceStatus.OFFLINE) {
			ToastUtil.showToast(this.context, "fail" + data);
		} else if (data == AbstractSmartDevice.DeviceStatus.START) {
			ToastUtil.showToast(this.context, "fail" + data);
		} else if (data == AbstractSmartDevice.DeviceStatus.CONNECTTED) {
			ToastUtil.showToast(this.context, "fail" + data);
		} else if (data == AbstractSmartDevice.DeviceStatus.FAIL) {
			ToastUtil.showToast(this.context, "fail" + data);
		}
	}

	@Override
	public void notifyTcpPacketSendSucceed(Object data) {
		String tmp = (String) data;
		// On success, the device's stored program data is replaced with the reply minus its first
		// six characters.
		mDevice.setProgramData(tmp.substring(6));
		Log.e("", "data:" + data);
	}

private int getValue(int hour,int minute){
	// For example, 07:59 gives 479.
	return hour * 60 + minute;
}
	@Override
	public void onProgressChanged(SignSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
		// This SignSeekBar version matches the SeekBar one, but it does not reset the bar; it
		// formats the rounded time last, so hour and minute hold the snapped value that a release
		// pushes.
		sect = new Section();
		this.addValue = sect.getTypeValue(this.mCustype);
		String time = getTime(startValue + progress);
		int currentvalue=getValue(hour,minute);
		if(currentvalue==startValue&&mPosition!=0) {
			progress=progress+1;
			time=getTime(startValue + progress);

		}
		// For example, with an end bound of 07:59, a time of 07:59 on a point that is not the last
		// in its section becomes 07:58.
		if(currentvalue==endValue&&mPosition!=pointsPerSection-1&&endValue!=0) {
			progress=progress-1;
			time=getTime(startValue + progress);

		}
		Log.e("onProgressChanged", "currentvalue:"+currentvalue+"--startValue:" + startValue);
		// The label shows, and the release pushes, the time rounded down to the type's step.
		time = getTime(startValue + progress - progress % addValue);
		tv_set_temp.setText(time);
		Log.e("progress0", ":"+progress+"startValue:" + startValue);
		Log.e("progress!0", ":" + progress+ "addValue:" + addValue);
	}

	@Override
	public void getProgressOnFinally(SignSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {

	}
	@Override
	public void getProgressOnActionUp(SignSeekBar seekBar, int progress, float progressFloat) {
		// The release takes the same path as onStopTrackingTouch: it encodes hour and minute,
		// finds the point's time field offset and sends the updated data.
		mPushminute=minute;
		mPushour=hour;
		if(mCustype.equals("0506")) {
			mPushHex = ProgramDataUtil.TimeInt2Hex0506(mPushour, mPushminute);
			timelen=4;
		}else if(mCustype.equals("0204")){
			mPushHex = ProgramDataUtil.TimeInt2Hex0204(mPushour, mPushminute);
			timelen=2;
		}
		Log.e("onStopTrackingTouch:", "pushminute:" + mPushminute + "pushHex:" + mPushHex);

		switch (mSection) {
			case 0:
				// As in onStopTrackingTouch, the offset is position * timelen plus the section's
				// span of timelen * pointsPerSection characters.
				mPushstart = mPosition * timelen + (mSection* timelen*pointsPerSection);
				mPushend = mPosition * timelen + (mSection* timelen*pointsPerSection) + timelen;
				Log.e("mposition:" + mPosition, "pushstart:" + mPushstart + "pushend:" + mPushend);
				break;
			case 1:
				mPushstart = mPosition * timelen + (mSection* timelen*pointsPerSection);
				mPushend = mPosition * timelen + (mSection* timelen*pointsPerSection) + timelen;
				Log.e("mposition:" + mPosition, "pushstart:" + mPushstart + "pushend:" + mPushend);
				break;
			case 2:
				mPushstart = mPosition * timelen + (mSection* timelen*pointsPerSection);
				mPushend = mPosition * timelen + (mSection* timelen*pointsPerSection) + timelen;
				Log.e("mposition:" + mPosition, "pushstart:" + mPushstart + "pushend:" + mPushend);
				break;
		}

		// Splicing into mProgramData here keeps the change for later edits and for the result
		// returned on close.
		mProgramData = ProgramDataUtil.ChangeProgramData(mProgramData, mPushstart, mPushend, mPushHex);
		mPushProgramData=mProgramDatatop+mProgramData;
		Log.e("onStopTrackingTouch", "mPushProgramData:" + mPushProgramData);
		mDevice.program(mPushProgramData, this);
	}
}
