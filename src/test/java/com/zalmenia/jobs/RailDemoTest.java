package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.minovel.thermotouch.R;
import com.zalmenia.activity.RailTypeDeviceDetailActivity;
import com.zalmenia.activity.RailTypeFastSetActivity;
import com.zalmenia.activity.SevenDayActivity;
import com.zalmenia.activity.SevenDayRailCusActivity;
import com.zalmenia.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The demo rail DEMO_5245W (no server): its detail screen and the screens its drawer leads
 * to open with its data (its programs are 0706 and 2106, so both lead to the seven-day screens).
 */
@RunWith(RobolectricTestRunner.class)
public class RailDemoTest {
	/**
	 * Collects every text on the activity's window, not just one list.
	 */
	private static List<String> texts(Activity activity) {
		return AppHost.texts(activity.getWindow().getDecorView());
	}

	/** Monday of the seven-day program the drawer entry leads to. */
	static Activity monday(Activity detail, int entry) throws Exception {
		// The id passed in picks which drawer entry, and so which program, is opened.
		detail.findViewById(entry).performClick();
		Activity days = AppHost.startNext();
		// The day picker comes first for both program types.
		assertTrue(days instanceof SevenDayActivity);
		days.findViewById(R.id.ck_day1).performClick();
		days.findViewById(R.id.sevenday_rightbtn).performClick();
		Activity program = AppHost.startNext();
		assertTrue(program instanceof SevenDayRailCusActivity);
		// The short run lets the program list fill in before its rows are read.
		AppHost.run(300);
		return program;
	}

	@Test
	public void demoRailOpensEachScreen() throws Exception {
		Activity home = AppHost.launch();
		AppHost.run(1000);
		Activity detail = StandInRule.openRow(home, "DEMO_5245W");
		assertTrue(detail instanceof RailTypeDeviceDetailActivity);
		AppHost.run(300);
		// The demo rail shows its room temperature of 10.0°C and a separate value of 16.0.
		assertTrue(texts(detail).containsAll(List.of("DEMO_5245W", "10.0°C", "16.0")));

		detail.findViewById(R.id.tv_fast).performClick();
		Activity fast = AppHost.startNext();
		assertTrue(fast instanceof RailTypeFastSetActivity);
		AppHost.run(300);
		// Each mode's name is listed with its preset: Comfort 24.0, Eco 16.0 and Out 10.0.
		assertTrue(texts(fast).containsAll(List.of("Comfort", "24.0°C", "Eco", "16.0°C", "Out", "10.0°C")));

		Activity heat = monday(detail, R.id.tv_custom);
		assertEquals("UFH Schedule", ((TextView) heat.findViewById(R.id.title_text)).getText().toString());
		// The heating program's Monday rows include a time, a temperature and a second time.
		assertTrue(AppHost.texts(heat.findViewById(R.id.sevendaycus_list)).containsAll(List.of("01:36", "30.0°C", "07:00")));
		Activity rail = monday(detail, R.id.rail_custom);
		assertEquals("Appliance Schedule", ((TextView) rail.findViewById(R.id.title_text)).getText().toString());
		// The appliance program's rows show only times, with no temperature.
		assertTrue(AppHost.texts(rail.findViewById(R.id.sevendaycus_list)).containsAll(List.of("01:25", "07:00")));
	}
}
