package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The demo heater BBBBBBBBBBBB: every screen opens with its demo data (its writes are skipped). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoHeaterScreensTest {
	@Test
	public void everyScreenOpens() throws Exception {
		// No StandInRule is set up here. Only the demo devices of a first launch are listed.
		Activity home = AppHost.launch();
		AppHost.run(500);
		Activity detail = StandInRule.openRow(home, "DEMO_5220W");
		assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("29.5°C"));
		View dial = detail.findViewById(R.id.rv_handle);
		float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
		// The same quarter-turn drag as in HeaterDetailTest.turnDial.
		StandInRule.touch(dial, MotionEvent.ACTION_DOWN, cx + 50, cy);
		StandInRule.touch(dial, MotionEvent.ACTION_MOVE, cx, cy + 50);
		StandInRule.touch(dial, MotionEvent.ACTION_UP, cx, cy + 50);
		AppHost.run(200);
		assertEquals("34.0", ((TextView) detail.findViewById(R.id.tv_temp)).getText().toString()); // 25.0 + 9

		detail.findViewById(R.id.tv_custom).performClick(); // a 0706 week
		Activity days = AppHost.startNext();
		// Monday is ticked before the next button so that the week screen has a day to list.
		days.findViewById(R.id.ck_day1).performClick();
		days.findViewById(R.id.sevenday_rightbtn).performClick();
		Activity week = AppHost.startNext();
		ListView entries = (ListView) week.findViewById(R.id.sevendaycus_list);
		// The first entry's time must match on the list and on the entry screen it opens.
		assertEquals("01:36", AppHost.texts(entries.getChildAt(0)).get(0));
		entries.getChildAt(0).performClick();
		Activity entry = AppHost.startNext();
		assertEquals("01:36", ((TextView) entry.findViewById(R.id.set_tv)).getText().toString());

		detail.findViewById(R.id.tv_fast).performClick(); // only the manual mode, which has no bar
		Activity presets = AppHost.startNext();
		// The demo heater gets no preset bars at all.
		assertEquals(0, ((ViewGroup) presets.findViewById(R.id.layout_mode)).getChildCount());

		detail.findViewById(R.id.tv_modify).performClick();
		Activity modify = AppHost.startNext();
		assertEquals("DEMO_5220W", ((EditText) modify.findViewById(R.id.edt_name)).getText().toString());

		detail.findViewById(R.id.tv_share).performClick();
		Activity share = AppHost.startNext();
		// The share screen's image is a QR code. The scan must decode to the demo's id, its type
		// and a ten-character code.
		assertEquals("BBBBBBBBBBBB,00000001,0000000000", ShareDeviceTest.scan((ImageView) share.findViewById(R.id.iv_head)));
	}
}
