package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 0706 week of the stand-in's heater: an entry switched off, another's time and temperature changed,
 * a third's time bar touched and let go where its thumb is.
 */
@RunWith(RobolectricTestRunner.class)
public class SevenDayScheduleTest {
	static final String MAC = HeaterDetailTest.MAC;
	@Rule
	public final StandInRule standIn = new StandInRule();

	/** Waits until the stand-in's week holds the hex at the offset (Monday's entries start at 4, temperatures at 172). */
	boolean weekHolds(String hex, int at) throws Exception {
		for (int t = 0; t < 6000; t += 200) {
			if (standIn.server().block(MAC, "0000", "03").startsWith(hex, at)) {
				return true;
			}
			AppHost.run(200);
		}
		return false;
	}

	@Test
	public void editingMondayChangesTheWeek() throws Exception {
		Activity detail = HeaterDetailTest.openHeater();
		detail.findViewById(R.id.tv_custom).performClick();
		Activity days = AppHost.startNext();
		days.findViewById(R.id.ck_day1).performClick();
		days.findViewById(R.id.sevenday_rightbtn).performClick();

		Activity week = AppHost.startNext();
		ListView entries = (ListView) week.findViewById(R.id.sevendaycus_list);
		assertEquals("06:00", AppHost.texts(entries.getChildAt(0)).get(0));
		// off, on and off again before the week is sent: it ends off once
		for (int i = 0; i < 3; i++) {
			entries.getChildAt(0).findViewById(R.id.item_switch).performClick();
		}
		assertTrue(weekHolds("1E00", 4)); // off: hour 6 + 24

		AppHost.run(500);
		entries.getChildAt(1).performClick(); // 08:30, 17.0 °C
		Activity entry = AppHost.startNext();
		View bar = entry.findViewById(R.id.sevenday_seekbar);
		StandInRule.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
		StandInRule.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
		String[] time = ((TextView) entry.findViewById(R.id.set_tv)).getText().toString().split(":");
		assertTrue(!time[0].equals("08"));
		assertTrue(weekHolds(String.format("%02X%02X", Integer.parseInt(time[0]), Integer.parseInt(time[1])), 8));

		View dial = entry.findViewById(R.id.rv_handle);
		float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
		StandInRule.touch(dial, MotionEvent.ACTION_DOWN, cx + 50, cy);
		StandInRule.touch(dial, MotionEvent.ACTION_MOVE, cx, cy + 50);
		StandInRule.touch(dial, MotionEvent.ACTION_UP, cx, cy + 50);
		assertTrue(weekHolds("5C", 174)); // 17.0 + 9 = 26.0 °C
		assertTrue(standIn.server().block(MAC, "0000", "03").startsWith("1E00", 4));

		// the thumb touched and let go where it is keeps that entry's time
		entries.getChildAt(2).performClick(); // 12:00
		SeekBar thumb = AppHost.startNext().findViewById(R.id.sevenday_seekbar);
		String before = standIn.server().block(MAC, "0000", "03");
		float x = thumb.getPaddingLeft() + (thumb.getWidth() - thumb.getPaddingLeft() - thumb.getPaddingRight()) * thumb.getProgress() / (float) thumb.getMax();
		StandInRule.touch(thumb, MotionEvent.ACTION_DOWN, x, thumb.getHeight() / 2f);
		StandInRule.touch(thumb, MotionEvent.ACTION_UP, x, thumb.getHeight() / 2f);
		assertEquals(before, standIn.changed(MAC, "03", before));
	}
}
