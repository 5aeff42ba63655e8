package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The seven-day screens of a towel rail: the bathroom rail's 2106 rail program (block 04) and the
 * kitchen rail's 0706 heat program (block 03), each shown for Monday and one entry switched.
 */
@RunWith(RobolectricTestRunner.class)
public class RailSevenDayTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	/** Opens Monday of the seven-day program the drawer entry leads to and switches its second entry. */
	private ListView switchMondaysSecondEntry(Activity home, String row, int entry, int switchId) throws Exception {
		Activity detail = StandInRule.openRow(home, row);
		AppHost.run(500);
		Activity program = RailDemoTest.monday(detail, entry);
		ListView list = program.findViewById(R.id.sevendaycus_list);
		list.getChildAt(1).findViewById(switchId).performClick();
		return list;
	}

	@Test
	public void sevenDayProgramsOfARail() throws Exception {
		Activity home = AppHost.launch();
		AppHost.run(4000);
		AppHost.deviceAnswered("02A0B1000002", "00010001", "5C21D07E9A13");
		AppHost.deviceAnswered("02A0B1000007", "00010001", "6E4A19C3B752");
		assertTrue(AppHost.runUntilShown(home, "19.0°C", 8000));
		assertTrue(AppHost.runUntilShown(home, "20.0°C", 4000));

		// 2106: Monday 08:00 and 12:00 are off; 08:00 switched on and off again, then 12:00 on, before the
		// week is sent: only 12:00's value byte (after 7 x 6 times) becomes 01
		String rail = standIn.server().block("02A0B1000002", "0000", "04");
		ListView list = switchMondaysSecondEntry(home, "19.0°C", R.id.rail_custom, R.id.sevenday_item_sbtn);
		list.getChildAt(1).findViewById(R.id.sevenday_item_sbtn).performClick();
		list.getChildAt(2).findViewById(R.id.sevenday_item_sbtn).performClick();
		assertTrue(AppHost.texts(list).containsAll(List.of("06:00", "08:00", "22:00")));
		String expected = rail.substring(0, 4 + 168 + 2) + "0001" + rail.substring(4 + 168 + 6);
		assertEquals(expected, standIn.changed("02A0B1000002", "04", rail));

		// 0706: Monday 08:30 is on; switched off, its hour gets 24 added (08 -> 20 hex)
		String heat = standIn.server().block("02A0B1000007", "0000", "03");
		list = switchMondaysSecondEntry(home, "20.0°C", R.id.tv_custom, R.id.item_switch);
		assertTrue(AppHost.texts(list).containsAll(List.of("06:00", "08:30", "22:30")));
		assertEquals(heat.substring(0, 8) + "20" + heat.substring(10), standIn.changed("02A0B1000007", "03", heat));
	}
}
