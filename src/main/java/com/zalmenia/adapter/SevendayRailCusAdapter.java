/*
 * Lists one seven-day program entry per row as an hh:mm time with a switch that shows and edits
 * whether the entry is active. Schedule text is parsed by SevenProgramDataUtil into per-day hour,
 * minute and temperature lists; getView reads the day at mDate index 0 and records each row's
 * switch state in ckList. A switch change writes 1 or 0 into the temperature list and copies the
 * first selected day to the other selected days. twoSecondSender then broadcasts the re-encoded
 * schedule once, two seconds later, and clicking a row opens SevenDayCusDetailActivity.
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

public class SevendayRailCusAdapter extends BaseAdapters {

	final class Holder {
		TextView nameTv;
		SwitchButton switchBtn;
	}

	public SevendayRailCusAdapter(Context context,String data,ArrayList<Integer> date,String datatype) {
		super(context);
		sevenProgramDataUtil = new SevenProgramDataUtil(data);
		mHourlist = sevenProgramDataUtil.getHourlist();
		mMinutelist = sevenProgramDataUtil.getMinutelist();
		mTemplist = sevenProgramDataUtil.getTemplist();
		this.data = data;
		mDatatype = datatype;
		// Requires at least four characters; the prefix is only forwarded to the detail screen.
		mType = data.substring(0, 4);
		mDate = date;
		hashMap = new HashMap<Integer, Boolean>();
		ckList.add(hashMap);
	}

	/**
	 * Switch states keyed by row position; only index 0 is used.
	 */
	private ArrayList<HashMap<Integer, Boolean>> ckList = new ArrayList<HashMap<Integer, Boolean>>();
	private  SevenProgramDataUtil sevenProgramDataUtil;
	private ArrayList<ArrayList<Integer>> mHourlist;
	private ArrayList<ArrayList<Integer>> mMinutelist;
	private ArrayList<ArrayList<Integer>> mTemplist;
	private  String data;
	private  String mType;
	private  String mDatatype;
	private  ArrayList<Integer> mDate;
	private  HashMap<Integer,Boolean> hashMap;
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
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_sevenday, parent, false);
				holder.nameTv = (TextView) convertView.findViewById(R.id.sevenday_item_timetv);
				holder.switchBtn = (SwitchButton) convertView.findViewById(R.id.sevenday_item_sbtn);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		boolean status = true;
		
		int hour = mHourlist.get(mDate.get(0)).get(position);
		int minute = mMinutelist.get(mDate.get(0)).get(position);
		int temp = mTemplist.get(mDate.get(0)).get(position);
		String shour;
		String sminute;
		// Hours and minutes are zero-padded to two digits: 7 and 5 give "07:05".
		if(hour<10)
			shour = "0"+hour;
		else shour = ""+hour;
		if(minute<10)
			sminute = "0"+minute;
		else sminute = ""+minute;
		
		// a temperature value of 0 marks a disabled entry
		if(temp==0){
			status = false;
		}
		
		// The recorded state is what the listener compares against, so a callback repeating this
		// bound value changes nothing.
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
				// Skip callbacks equal to the state recorded in getView or by the last toggle.
				if (isChecked == getckState(0, position))
					return;
				setckState(0, position, isChecked);
				if (mDate.size() == 1) {
					// Turning on stores 1 and turning off stores 0, so after an off-on cycle a
					// stored 40 becomes 0 and then 1.
					mTemplist.get(mDate.get(0)).set(position, isChecked?1:0);
				}else{
					// Every other selected day index is set to the first day's list objects, so
					// those days share lists and later edits to one show in all.
					for (int i = 0; i < mDate.size(); i++) {
						mTemplist.get(mDate.get(0)).set(position, isChecked?1:0);
						mTemplist.set(mDate.get(i), mTemplist.get(mDate.get(0)));
						mHourlist.set(mDate.get(i), mHourlist.get(mDate.get(0)));
						mMinutelist.set(mDate.get(i), mMinutelist.get(mDate.get(0)));
					}
				}
				twoSecondSender();
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent mintent = new Intent(context, SevenDayCusDetailActivity.class);
				// Sends the string from the constructor or setListData, not the toggled lists.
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
		// Does not reset ckList or redraw; call notifyDataSetChanged to rebind rows.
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
	 * The first toggle schedules one broadcast 2 s later, and toggles in that window are carried
	 * by it. Each instance has its own pending send. A toggle made while the timer task sends
	 * waits for it here, then starts the next send.
	 */
	private synchronized void twoSecondSender(){
		if( !isSend){
			isSend = true;
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					synchronized (SevendayRailCusAdapter.this) {
						// Hands the edited temperature lists back before encoding the whole
						// schedule.
						sevenProgramDataUtil.setTemplist(mTemplist);
						String sevenDayCusData = sevenProgramDataUtil.getSevenDayCusData();
						Log.e("sevenDayCusData:", sevenDayCusData);
						sendMessageChangeRailcusData(sevenDayCusData);
						// Cleared under the lock so the next toggle can schedule a fresh send.
						isSend = false;
					}
					// Ends this timer's background thread; every scheduled send uses a new Timer.
					timer.cancel();
				}
			}, 2000);
		}
		
	}

	private boolean getckState(int day,int position) {
		// Unboxing relies on getView having recorded this position before the listener runs.
		return ckList.get(day).get(position);
	}

	private void setckState(int day,int position,boolean b) {
		ckList.get(day).put(position, b);
	}


 }
