package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.minovel.thermotouch.R;
import com.zalmenia.activity.RailTypeCustomSetDetailActivity;
import com.zalmenia.activity.RailTypeCustomSetListActivity;
import com.zalmenia.activity.RailTypeFastSetActivity;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The rail's 0506 schedule (list, entry time) and its preset temperatures reach the stand-in, and an
 * entry of the utility rail's 0204 schedule moved on its time bar.
 */
@RunWith(RobolectricTestRunner.class)
public class RailScheduleTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	/** A finger put down and lifted at the middle of the view. */
	static void tapMiddle(View view) {
		// Down and up at the same point with no move between them, at the centre of the view's
		// full size, padding included.
		StandInRule.touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f);
		StandInRule.touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	@Test
	public void railScheduleAndPresetsReachTheRail() throws Exception {
		Activity home = StandInRule.homeWith("02A0B1000002", "00010001", "5C21D07E9A13", "19.0°C");
		Activity detail = StandInRule.openRow(home, "19.0°C");
		AppHost.run(500);

		detail.findViewById(R.id.tv_custom).performClick();
		Activity list = AppHost.startNext();
		assertTrue(list instanceof RailTypeCustomSetListActivity);
		AppHost.run(300);
		ListView rows = list.findViewById(R.id.pinnedListView);
		assertTrue(AppHost.texts(rows).containsAll(List.of("06:30", "08:00", "22:00")));
		View row = rows.getChildAt(2); // header, 06:30, 08:00
		// The same position 2 is passed as the item position, with an id of 0.
		rows.performItemClick(row, 2, 0);
		Activity entry = AppHost.startNext();
		assertTrue(entry instanceof RailTypeCustomSetDetailActivity);
		AppHost.run(300);
		// The snapshot is taken before the tap, so standIn.changed can wait for a different block
		// and the expected string can be built from it.
		String program = standIn.server().block("02A0B1000002", "0000", "03");
		tapMiddle(entry.findViewById(R.id.sb_time));
		String shown = ((TextView) ((TextSwitcher) entry.findViewById(R.id.tv_set_temp)).getCurrentView()).getText().toString();
		// The label is read as HH:MM, and hour and minute become one hex byte each, e.g. 07:15 ->
		// "070F", which must replace chars 8 to 11 of the block.
		String time = String.format("%02X%02X", Integer.parseInt(shown.substring(0, 2)), Integer.parseInt(shown.substring(3)));
		assertEquals(program.substring(0, 8) + time + program.substring(12), standIn.changed("02A0B1000002", "03", program));

		detail.findViewById(R.id.tv_fast).performClick();
		Activity fast = AppHost.startNext();
		assertTrue(fast instanceof RailTypeFastSetActivity);
		AppHost.run(300);
		ViewGroup modes = fast.findViewById(R.id.layout_mode);
		String state = standIn.server().block("02A0B1000002", "0000", "01");
		View eco = modes.getChildAt(1).findViewById(R.id.seekbar); // tapped on its thumb, it keeps 19.0 C
		// Thumb x for a value of 28 out of 60 across the track inside the padding. For a 600 px
		// bar with 20 px padding on each side, that is 20 + 560 * 28 / 60 ≈ 281.3.
		float thumb = eco.getPaddingLeft() + (eco.getWidth() - eco.getPaddingLeft() - eco.getPaddingRight()) * 28 / 60f;
		StandInRule.touch(eco, MotionEvent.ACTION_DOWN, thumb, eco.getHeight() / 2f);
		StandInRule.touch(eco, MotionEvent.ACTION_UP, thumb, eco.getHeight() / 2f);
		tapMiddle(modes.getChildAt(0).findViewById(R.id.seekbar));
		// Compares only chars 34 to 37 of block 01, where the two preset bars' values land.
		assertEquals("504E", standIn.changed("02A0B1000002", "01", state).substring(34, 38)); // comfort 24.0 -> 20.0 C, eco kept

		// 0204 counts quarter hours: an entry released off that step gets the time its label shows
		AppHost.deviceAnswered("02A0B100000B", "00010001", "8F2D6A41C07B");
		// The second rail's row only appears once its answer is handled, and up to 8 s is allowed
		// for its text.
		assertTrue(AppHost.runUntilShown(home, "20.5°C", 8000));
		StandInRule.openRow(home, "20.5°C").findViewById(R.id.tv_custom).performClick();
		rows = AppHost.startNext().findViewById(R.id.pinnedListView);
		rows.performItemClick(rows.getChildAt(2), 2, 0); // 09:00, between 07:00 and 17:00
		entry = AppHost.startNext();
		program = standIn.server().block("02A0B100000B", "0000", "03");
		View bar = entry.findViewById(R.id.sb_time);
		StandInRule.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.49f, bar.getHeight() / 2f);
		StandInRule.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.49f, bar.getHeight() / 2f);
		shown = ((TextView) ((TextSwitcher) entry.findViewById(R.id.tv_set_temp)).getCurrentView()).getText().toString();
		// Minutes since midnight divided by 15, written as one hex byte at chars 6 and 7. For
		// example, 09:15 -> 555 / 15 = 37 -> "25". Integer division drops any remainder, so 09:20
		// also gives 37.
		time = String.format("%02X", (Integer.parseInt(shown.substring(0, 2)) * 60 + Integer.parseInt(shown.substring(3))) / 15);
		assertEquals(program.substring(0, 6) + time + program.substring(8), standIn.changed("02A0B100000B", "03", program));
	}
}
