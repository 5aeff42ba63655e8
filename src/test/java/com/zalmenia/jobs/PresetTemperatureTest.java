package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One preset bar per mode of the stand-in's heater (none for manual); moving one sends it, a tap keeps it. */
@RunWith(RobolectricTestRunner.class)
public class PresetTemperatureTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void outBarSetsTheOutTemperature() throws Exception {
		Activity detail = HeaterDetailTest.openHeater();
		// the drawer's "Preset" entry (tv_fast): the first commit keeps it hidden, its handler is wired
		detail.findViewById(R.id.tv_fast).performClick();
		Activity presets = AppHost.startNext();
		ViewGroup bars = (ViewGroup) presets.findViewById(R.id.layout_mode);
		assertEquals(3, bars.getChildCount());
		View comfort = bars.getChildAt(0).findViewById(R.id.seekbar); // tapped on its thumb, it keeps 21.5 °C
		float thumb = comfort.getPaddingLeft() + (comfort.getWidth() - comfort.getPaddingLeft() - comfort.getPaddingRight()) * 33 / 60f;
		StandInRule.touch(comfort, MotionEvent.ACTION_DOWN, thumb, comfort.getHeight() / 2f);
		StandInRule.touch(comfort, MotionEvent.ACTION_UP, thumb, comfort.getHeight() / 2f);
		View out = bars.getChildAt(2);
		assertEquals("Out", AppHost.texts(out).get(0));

		View bar = out.findViewById(R.id.seekbar);
		StandInRule.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight() / 2f);
		StandInRule.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, bar.getHeight() / 2f);
		assertTrue(AppHost.texts(out).contains("35.0°C"));
		for (int t = 0; t < 5000 && !standIn.server().block(HeaterDetailTest.MAC, "0000", "01").startsWith("6E", 40); t += 200) {
			AppHost.run(200);
		}
		assertEquals("534A506E", standIn.server().block(HeaterDetailTest.MAC, "0000", "01").substring(34, 42)); // comfort kept, Out 10.0 -> 35.0 °C
	}
}
