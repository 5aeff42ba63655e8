package com.zalmenia.util;

import java.util.ArrayList;

/**
 * Seven-day schedule: header "XXNN" (NN = entries per day, hex), then 7 days x NN (hour byte,
 * minute byte), then 7 days x NN value bytes, day-major. The lists are indexed [day][entry] and
 * are handed out live, so edits through them reach getSevenDayCusData.
 */
public class SevenProgramDataUtil {
	private static final int DAYS = 7;
	private String header;
	private ArrayList<ArrayList<Integer>> hourlist = new ArrayList<ArrayList<Integer>>();
	private ArrayList<ArrayList<Integer>> minutelist = new ArrayList<ArrayList<Integer>>();
	private ArrayList<ArrayList<Integer>> templist = new ArrayList<ArrayList<Integer>>();

	public SevenProgramDataUtil(String data) {
		header = data.substring(0, 4);
		int count = Integer.parseInt(header.substring(2, 4), 16);
		int pos = 4;
		for (int d = 0; d < DAYS; d++) {
			ArrayList<Integer> hours = new ArrayList<Integer>();
			ArrayList<Integer> minutes = new ArrayList<Integer>();
			for (int i = 0; i < count; i++, pos += 4) {
				hours.add(Integer.parseInt(data.substring(pos, pos + 2), 16));
				minutes.add(Integer.parseInt(data.substring(pos + 2, pos + 4), 16));
			}
			hourlist.add(hours);
			minutelist.add(minutes);
		}
		for (int d = 0; d < DAYS; d++) {
			ArrayList<Integer> temps = new ArrayList<Integer>();
			for (int i = 0; i < count; i++, pos += 2) {
				temps.add(Integer.parseInt(data.substring(pos, pos + 2), 16));
			}
			templist.add(temps);
		}
	}

	public ArrayList<ArrayList<Integer>> getHourlist() {
		return hourlist;
	}

	public void setHourlist(ArrayList<ArrayList<Integer>> hourlist) {
		this.hourlist = hourlist;
	}

	public ArrayList<ArrayList<Integer>> getMinutelist() {
		return minutelist;
	}

	public void setMinutelist(ArrayList<ArrayList<Integer>> minutelist) {
		this.minutelist = minutelist;
	}

	public ArrayList<ArrayList<Integer>> getTemplist() {
		return templist;
	}

	public void setTemplist(ArrayList<ArrayList<Integer>> templist) {
		this.templist = templist;
	}

	/** The schedule as the device string, header included. */
	public String getSevenDayCusData() {
		StringBuilder sb = new StringBuilder(header);
		for (int d = 0; d < DAYS; d++) {
			for (int i = 0; i < hourlist.get(d).size(); i++) {
				sb.append(String.format("%02X%02X", hourlist.get(d).get(i), minutelist.get(d).get(i)));
			}
		}
		for (int d = 0; d < DAYS; d++) {
			for (int i = 0; i < templist.get(d).size(); i++) {
				sb.append(String.format("%02X", templist.get(d).get(i)));
			}
		}
		return sb.toString();
	}
}
