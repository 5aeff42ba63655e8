package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.minovel.thermotouch.R;
import com.zalmenia.activity.RailCustomSetDetailActivity;
import com.zalmenia.activity.RailCustomSetListActivity;
import com.zalmenia.adapter.SectionedBaseAdapter;
import com.zalmenia.host.AppHost;
import com.zalmenia.widget.SwitchButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The appliance timer (rail program, block 04) of the kitchen rail (2006), shown and edited, and of the hall rail (0204). */
@RunWith(RobolectricTestRunner.class)
public class RailApplianceTimerTest {
	private static final String RAIL = "02A0B1000007";
	@Rule
	public final StandInRule standIn = new StandInRule();

	/**
	 * Overwrites part.length() characters of s starting at at, e.g. with("AABBCC", 2, "01") gives
	 * "AA01CC".
	 */
	private static String with(String s, int at, String part) {
		return s.substring(0, at) + part + s.substring(at + part.length());
	}

	@Test
	public void applianceTimerIsShownAndEdited() throws Exception {
		Activity home = StandInRule.homeWith(RAIL, "00010001", "6E4A19C3B752", "20.0°C");
		Activity detail = StandInRule.openRow(home, "20.0°C");
		AppHost.run(500);

		detail.findViewById(R.id.rail_custom).performClick();
		Activity list = AppHost.startNext();
		assertTrue(list instanceof RailCustomSetListActivity);
		AppHost.run(300);
		ListView rows = list.findViewById(R.id.pinnedListView);
		assertTrue(AppHost.texts(rows).containsAll(List.of("06:00", "08:00", "13:30")));
		// 08:00 of Monday - Friday is off; switching it on writes 01 into its on/off byte (body 72 + 2)
		String program = standIn.server().block(RAIL, "0000", "04");
		rows.getChildAt(2).findViewById(R.id.item_switch).performClick();
		String before = program;
		// 4 + 74 is offset 78. The first four characters come before the body, and the on/off byte
		// is body 72 + 2.
		program = with(program, 4 + 74, "01");
		// Each check chains on the previous expected block, so every edit has to change only its
		// own bytes.
		assertEquals(program, standIn.changed(RAIL, "04", before));

		// the entry's screen: its time moved on the bar, then its on/off icon tapped
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		Activity entry = AppHost.startNext();
		assertTrue(entry instanceof RailCustomSetDetailActivity);
		AppHost.run(300);
		// The bar is tapped in the middle, and the expected time is taken from the label rather
		// than from the tap position.
		RailScheduleTest.tapMiddle(entry.findViewById(R.id.sb_time));
		String shown = ((TextView) ((TextSwitcher) entry.findViewById(R.id.tv_set_temp)).getCurrentView()).getText().toString();
		before = program;
		// The shown time is stored as an hour byte and a minute byte at body offset 4, e.g. 13:30
		// becomes 0D1E.
		program = with(program, 4 + 4, String.format("%02X%02X", Integer.parseInt(shown.substring(0, 2)), Integer.parseInt(shown.substring(3))));
		assertEquals(program, standIn.changed(RAIL, "04", before));
		entry.findViewById(R.id.rail_cus_switch).performClick();
		// The switch on the entry screen turns the same entry's byte back to 00.
		assertEquals(with(program, 4 + 74, "00"), standIn.changed(RAIL, "04", program));

		// a 0204 appliance timer: three sections of four quarter-hour times, each row with its own switch
		AppHost.deviceAnswered("02A0B100000C", "00010001", "C3E81B5A7D24");
		assertTrue(AppHost.runUntilShown(home, "23.0°C", 8000));
		StandInRule.openRow(home, "23.0°C").findViewById(R.id.rail_custom).performClick();
		rows = AppHost.startNext().findViewById(R.id.pinnedListView);
		AppHost.run(300);
		assertEquals(3, ((SectionedBaseAdapter) rows.getAdapter()).getSectionCount());
		// Child 0 is the section header, so the first section's four times are at 1 to 4.
		assertEquals(List.of("06:00", "08:00", "17:00", "22:00"), AppHost.texts(rows).subList(1, 5));
		// Children 0 to 4 are the first section and 5 is the next header, so child 6 is the second
		// section's first entry.
		SwitchButton second = rows.getChildAt(6).findViewById(R.id.item_switch); // section 1, 06:00: off
		assertEquals(List.of(true, false), List.of(((SwitchButton) rows.getChildAt(1).findViewById(R.id.item_switch)).isChecked(), second.isChecked()));
		program = standIn.server().block("02A0B100000C", "0000", "04");
		second.performClick();
		// This rail's switch byte sits at 4 + 24 + 8. Only it changes.
		assertEquals(with(program, 4 + 24 + 8, "01"), standIn.changed("02A0B100000C", "04", program));
	}
}
