package com.zalmenia.model;

/**
 * Schedule item of the sectioned program lists; gives the time step of the schedule editors.
 */
public class Section {

	/**
	 * Time step in minutes of the schedule time bar for a program type: 15 for "0204", which stores
	 * quarter hours, 10 for the seven-day "2107" schedule and 1 for the other hour/minute types.
	 */
	public int getTypeValue(String custype) {
		if ("0204".equals(custype)) {
			return 15;
		}
		if ("2107".equals(custype)) {
			return 10;
		}
		return 1;
	}
}
