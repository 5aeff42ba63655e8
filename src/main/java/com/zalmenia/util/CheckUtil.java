package com.zalmenia.util;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.minovel.thermotouch.R;

import java.util.ArrayList;

/**
 * The seven day check boxes of activity_sevenday (ck_day1..ck_day7, Monday first).
 */
public class CheckUtil {
	private static final int[] IDS = { R.id.ck_day1, R.id.ck_day2, R.id.ck_day3, R.id.ck_day4,
			R.id.ck_day5, R.id.ck_day6, R.id.ck_day7 };
	private CheckBox[] boxes = new CheckBox[IDS.length];

	public CheckUtil(Activity activity, CompoundButton.OnCheckedChangeListener listener) {
		for (int i = 0; i < IDS.length; i++) {
			boxes[i] = (CheckBox) activity.findViewById(IDS[i]);
			boxes[i].setOnCheckedChangeListener(listener);
		}
	}

	/** Indices (0..6) of the checked days in ascending order; empty when none is checked. */
	public ArrayList<Integer> getCkboxIscheck() {
		ArrayList<Integer> checked = new ArrayList<Integer>();
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].isChecked()) {
				checked.add(i);
			}
		}
		return checked;
	}
}
