package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.minovel.thermotouch.R;
import com.zalmenia.adapter.SectionedBaseAdapter;
import com.zalmenia.host.AppHost;
import com.zalmenia.widget.PinnedHeaderListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The 0506 program of the stand-in's study heater, shown in sections and edited point by point, and a
 * point of the hub's kids room (0204) moved on its time bar.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomScheduleTest {
	/**
	 * The heater whose program is 0506, the one this test edits first.
	 */
	static final String MAC = "02A0B1000008";
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void editingAPointChangesTheProgram() throws Exception {
		// Read before any edit, so it is the base the expected program is spliced from.
		String program = standIn.server().block(MAC, "0000", "03");
		Activity home = StandInRule.homeWith(MAC, "00000001", "000000000000", "22.0°C");
		Activity detail = StandInRule.openRow(home, "22.0°C");
		detail.findViewById(R.id.tv_custom).performClick();

		Activity list = AppHost.startNext();
		PinnedHeaderListView sections = (PinnedHeaderListView) list.findViewById(R.id.pinnedListView);
		// The pinned list groups the program's points into three sections.
		assertEquals(3, ((SectionedBaseAdapter) sections.getAdapter()).getSectionCount());
		assertTrue(AppHost.texts(sections).contains("06:30"));
		sections.performItemClick(sections.getChildAt(2), 2, 0); // section 0, point 1: 08:00 18.0 °C

		Activity point = AppHost.startNext();
		View dial = point.findViewById(R.id.rv_handle);
		// Dragging from right of the centre to below it is a quarter turn, which raises the
		// setting by 9 °C.
		float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
		StandInRule.touch(dial, MotionEvent.ACTION_DOWN, cx + 50, cy);
		StandInRule.touch(dial, MotionEvent.ACTION_MOVE, cx, cy + 50);
		StandInRule.touch(dial, MotionEvent.ACTION_UP, cx, cy + 50);
		// 5E is (0x5E - 40) / 2 = 27.0 in the hex-to-°C rule DevicePushTest uses for room
		// temperatures.
		String edited = program.substring(0, 78) + "5E" + program.substring(80); // 18.0 + 9 = 27.0 °C
		// Polls in 200 ms steps for up to 5 s until the write reaches the server. The assert below
		// reports a miss.
		for (int t = 0; t < 5000 && !edited.equals(standIn.server().block(MAC, "0000", "03")); t += 200) {
			AppHost.run(200);
		}
		assertEquals(edited, standIn.server().block(MAC, "0000", "03"));

		// 0204 counts quarter hours: a point released off that step gets the time its label shows
		AppHost.deviceAnswered("02A0B1000003", "00000201", "81E4F2063BC9");
		// The hub must be added and shown before its row can be tapped.
		assertTrue(AppHost.runUntilShown(home, "Multi-zone hub", 8000));
		ExpandableListView rows = home.findViewById(R.id.expandable_listview);
		View host = StandInRule.row(rows, "Multi-zone hub");
		rows.performItemClick(host, rows.getPositionForView(host), 0);
		// 17.0°C only appears once the hub row has expanded to show its zones.
		assertTrue(AppHost.runUntilShown(home, "17.0°C", 15000));
		StandInRule.row(rows, "17.0°C").findViewById(R.id.main).performClick();
		AppHost.startNext().findViewById(R.id.tv_custom).performClick();
		sections = (PinnedHeaderListView) AppHost.startNext().findViewById(R.id.pinnedListView);
		sections.performItemClick(sections.getChildAt(2), 2, 0); // section 0, point 1: 09:00, between 07:00 and 17:00
		point = AppHost.startNext();
		// The zone's block is read after its point screen opened and before the bar is touched.
		program = standIn.server().block("02A0B1000003", "0002", "03");
		View bar = point.findViewById(R.id.sb_time);
		// 49% of the width is chosen off a quarter-hour step. The label, not the touch position,
		// decides the expected value.
		StandInRule.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.49f, bar.getHeight() / 2f);
		StandInRule.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.49f, bar.getHeight() / 2f);
		String[] shown = ((TextView) ((TextSwitcher) point.findViewById(R.id.tv_set_temp)).getCurrentView()).getText().toString().split(":");
		// The time shown becomes a count of quarter hours, e.g. 11:45 gives (11 * 60 + 45) / 15 =
		// 47, written as 2F at offset 6.
		edited = program.substring(0, 6) + String.format("%02X", (Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1])) / 15) + program.substring(8);
		// This waits only until the block changes, so a wrong new value fails the assert instead
		// of timing out.
		for (int t = 0; t < 5000 && program.equals(standIn.server().block("02A0B1000003", "0002", "03")); t += 200) {
			AppHost.run(200);
		}
		assertEquals(edited, standIn.server().block("02A0B1000003", "0002", "03"));
	}
}
