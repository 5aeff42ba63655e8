/*
 * Shows one row per program entry of a seven-day schedule, with a switch that enables or disables
 * the entry. The constructor and setListData parse the schedule string through
 * SevenProgramDataUtil into per-day hour, minute and temperature lists. getView reads the day at
 * mDate index 0 and records each row's switch state in ckList. A switch change rewrites that row's
 * hour, copies the first selected day to the other selected days, and hands off to twoSecondSender
 * for a delayed broadcast.
 */
package com.zalmenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minovel.thermotouch.R;
import com.zalmenia.activity.SevenDayCusDetailActivity;
import com.zalmenia.util.SevenProgramDataUtil;
import com.zalmenia.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SevendayCusAdapter extends BaseAdapters {

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {

		}
	};

	final class Holder {
		TextView nameTv;
		TextView tempTv;
		SwitchButton switchBtn;
	}

	/**
	 * Per-day switch states keyed by row position; only index 0 is used, filled by getView and
	 * compared in the switch listener.
	 */
	private ArrayList<HashMap<Integer, Boolean>> ckList = new ArrayList<HashMap<Integer, Boolean>>();

	public SevendayCusAdapter(Context context,String data,ArrayList<Integer> date,String datatype) {
		super(context);
		sevenProgramDataUtil = new SevenProgramDataUtil(data);
		mHourlist = sevenProgramDataUtil.getHourlist();
		mMinutelist = sevenProgramDataUtil.getMinutelist();
		mTemplist = sevenProgramDataUtil.getTemplist();
		this.data = data;
		mDatatype = datatype;
		mDate = date;
		// The first four characters pick the row layout in getView, so data must be at least four
		// characters long or substring throws.
		mType = data.substring(0,4);
		hashMap = new HashMap<Integer, Boolean>();

		ckList.add(hashMap);
	}

	private  SevenProgramDataUtil sevenProgramDataUtil;
	private ArrayList<ArrayList<Integer>> mHourlist;
	private ArrayList<ArrayList<Integer>> mMinutelist;
	private ArrayList<ArrayList<Integer>> mTemplist;

	private  String data;
	private  String mType;
	private  ArrayList<Integer> mDate;
	private  String mDatatype;
	private  HashMap<Integer,Boolean> hashMap;
	private  int hour;
	private  int minute;
	private  int sethour;
	private  float curtemp;
	private  int temp;
	private  long curtime = 0;
	private  int clickCounts = 0;
	@Override
	public int getCount() {
		// Rows are counted on day 0 but read from the day at mDate index 0, so that day needs at
		// least as many entries.
		return mHourlist.get(0).size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	/**
	 * Guarded by this instance's monitor; true while a delayed broadcast is pending.
	 */
	private Boolean isSend = false;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			if(mType.equals("0706")){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_item, parent, false);
				holder.nameTv = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tempTv = (TextView) convertView.findViewById(R.id.tv_temp);
				holder.switchBtn = (SwitchButton) convertView.findViewById(R.id.item_switch);
				holder.switchBtn.setVisibility(View.VISIBLE);
			}else{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_sevenday, parent, false);
				holder.nameTv = (TextView) convertView.findViewById(R.id.sevenday_item_timetv);
				holder.tempTv = (TextView) convertView.findViewById(R.id.sevenday_item_temptv);
				holder.switchBtn = (SwitchButton) convertView.findViewById(R.id.sevenday_item_sbtn);
				holder.tempTv.setVisibility(View.VISIBLE);
			}

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		boolean status = true;
		
		// an hour above 24 marks a disabled entry
		hour = mHourlist.get(mDate.get(0)).get(position);
		// Example: a stored hour of 31 displays as 07 with the switch off, while 24 itself is not
		// above 24 and shows as enabled.
		sethour = hour;
		if(sethour>24){
			status = false;
			sethour -= 24;
		}
		
		minute = mMinutelist.get(mDate.get(0)).get(position);
		temp =  mTemplist.get(mDate.get(0)).get(position);
		// Stored temperature is in half-degree steps offset by 20: a stored 80 gives 80/2 - 20 =
		// 20.0 and shows "20.0°C".
		curtemp = temp/2.0f-20.0f;
		String shour;
		String sminute;
		if(sethour<10)
			shour = "0"+sethour;
		else shour = ""+sethour;
		if(minute<10)
			sminute = "0"+minute;
		else sminute = ""+minute;
		holder.tempTv.setText(curtemp+ "°C");
		// The recorded state is what the listener compares against, so a callback that only
		// repeats this bound value changes nothing.
		if (status) {
			holder.switchBtn.setChecked(true);
			setckState(0, position, true);
			
		}else{
			holder.switchBtn.setChecked(false);
			setckState(0, position, false);
		}
		holder.nameTv.setText(shour+":"+sminute);
		holder.switchBtn.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				// Ignore a callback whose value equals the state recorded when the row was bound or
				// last toggled.
				if (isChecked == getckState(0, position)){
					return;
				}
				setckState(0, position, isChecked);
				hour = mHourlist.get(mDate.get(0)).get(position);
				int newHour;
				// Turning on subtracts 24 and turning off adds 24, so an enabled 7 becomes 31 when
				// disabled and returns to 7 when enabled again.
				if(isChecked){
					newHour=hour-24;
				}else{
					newHour=hour+24;
				}
				Log.e("onCheckedChanged","hour:"+hour);
				Log.e("onCheckedChanged","status:"+hour);
				// With several selected days, the first day's lists are stored at every other
				// selected index, so those days then share the same list objects and later edits
				// to one show in all.
				if (mDate.size() == 1) {
					mHourlist.get(mDate.get(0)).set(position, newHour);
				}else{
					for (int i = 0; i < mDate.size(); i++) {
						mHourlist.get(mDate.get(0)).set(position, newHour);
						mHourlist.set(mDate.get(i), mHourlist.get(mDate.get(0)));
						mMinutelist.set(mDate.get(i), mMinutelist.get(mDate.get(0)));
						mTemplist.set(mDate.get(i), mTemplist.get(mDate.get(0)));
					}
				}
				twoSecondSender();
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent mintent = new Intent(context, SevenDayCusDetailActivity.class);
				// Passes the string last given to the constructor or setListData, not the toggled
				// lists, with the row position and selected days.
				mintent.putExtra("DATA", data);
				mintent.putExtra("POSSION", position);
				mintent.putExtra("TYPE", mType);
				mintent.putExtra("DATATYE", mDatatype);
				mintent.putIntegerArrayListExtra("DATE", mDate);
				context.startActivity(mintent);
				
			}
		});
		
		return convertView;
	}
	

	
	@Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
	
	/**
	 * 
	 * @param data
	 * 传数据
	 */
	public void setListData( String data) {
		// Replaces the parsed lists but not ckList or the display; rows show the new values only
		// after notifyDataSetChanged rebinds them.
		sevenProgramDataUtil = new SevenProgramDataUtil(data);
		mHourlist = sevenProgramDataUtil.getHourlist();
		mMinutelist = sevenProgramDataUtil.getMinutelist();
		mTemplist = sevenProgramDataUtil.getTemplist();
		this.data = data;
	}
	
	private void sendMessageChangeRailcusData( String data){
		Intent intent=new Intent();
        intent.setAction("com.smarthome.action_change_railcusdata");													
        intent.putExtra("DATA", data); 
        context.sendBroadcast(intent);
	}
	
	/**
	 * The first toggle starts a 2 s timer and later toggles in that window only change the lists,
	 * so one broadcast carries them all. Each instance has its own pending send. A toggle made
	 * while the timer task sends waits for it here, then starts the next send.
	 */
	private synchronized void twoSecondSender(){
		if( !isSend){
			isSend = true;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					synchronized (SevendayCusAdapter.this) {
						// Hands the temperature lists back to the util before encoding the
						// schedule into one string.
						sevenProgramDataUtil.setTemplist(mTemplist);
						String sevenDayCusData = sevenProgramDataUtil.getSevenDayCusData();
						Log.e("sevenDayCusData:", sevenDayCusData);
						sendMessageChangeRailcusData(sevenDayCusData);
						// Clearing the flag inside the lock lets the next toggle schedule a fresh
						// send.
						isSend = false;
					}
					timer.cancel();
				}
			}, 2000);
		}
		
	}

	private boolean getckState(int day,int position) {
		// Unboxes the stored Boolean, so it relies on getView having recorded a state for this
		// position first.
		return ckList.get(day).get(position);
	}

	private void setckState(int day,int position,boolean b) {
		ckList.get(day).put(position, b);
	}

}
