package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** The detail screen of the stand-in's heater. */
@RunWith(RobolectricTestRunner.class)
public class HeaterDetailTest {
	static final String MAC = "02A0B1000001";
	@Rule
	public final StandInRule standIn = new StandInRule();

	/** Home once the stand-in's heater was added and shows its room temperature. */
	static Activity homeWithHeater() throws Exception {
		return StandInRule.homeWith(MAC, "00000001", "000000000000", "21.5°C");
	}

	/** Opens the stand-in's heater from its home row, as a user taps it. */
	static Activity openHeater() throws Exception {
		return StandInRule.openRow(homeWithHeater(), "21.5°C");
	}

	/** Waits until the stand-in's block 01 holds the hex at the offset. */
	boolean holds(String hex, int at) throws Exception {
		return holds(MAC, hex, at);
	}

	boolean holds(String mac, String hex, int at) throws Exception {
		for (int t = 0; t < 5000; t += 200) {
			if (standIn.server().block(mac, "0000", "01").startsWith(hex, at)) {
				return true;
			}
			AppHost.run(200);
		}
		return false;
	}

	/** Turns the dial a quarter turn up (9 °C). */
	static void turnDial(Activity detail) {
		View dial = detail.findViewById(R.id.rv_handle);
		float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
		StandInRule.touch(dial, MotionEvent.ACTION_DOWN, cx + 50, cy);
		StandInRule.touch(dial, MotionEvent.ACTION_MOVE, cx, cy + 50);
		StandInRule.touch(dial, MotionEvent.ACTION_UP, cx, cy + 50);
	}

	@Test
	public void detailSetsTheHeater() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		Activity home = homeWithHeater();
		Activity detail = StandInRule.openRow(home, "21.5°C");
		AppHost.run(1500);
		assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("21.5°C"));

		Dialog sync = ShadowDialog.getLatestDialog(); // device zone 00, phone +2
		assertTrue(AppHost.texts(sync.getWindow().getDecorView()).get(0).contains("time zone"));
		sync.findViewById(R.id.dialog_alert_ok).performClick();
		for (int t = 0; t < 3000 && !standIn.server().zone(MAC).equals("02"); t += 200) {
			AppHost.run(200);
		}
		assertEquals("02", standIn.server().zone(MAC));

		turnDial(detail);
		assertTrue(holds("65", 30)); // 21.5 + 9 = 30.5 °C

		assertEquals("Success", ShadowToast.getTextOfLatestToast());

		detail.findViewById(R.id.rb_custom).performClick(); // with manual, the heater's visible mode buttons
		assertTrue(holds("04", 32));
		detail.findViewById(R.id.iv_mode).performClick(); // program -> comfort
		assertTrue(holds("00", 32));

		detail.findViewById(R.id.tb_device).performClick();
		assertTrue(holds("00", 28));
		detail.findViewById(R.id.tb_device).performClick();
		assertTrue(holds("01", 28));

		assertTrue(AppHost.texts(home.findViewById(R.id.expandable_listview)).contains("HeatDevice"));
		detail.findViewById(R.id.tv_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_ok).performClick();
		AppHost.run(500);
		assertTrue(detail.isFinishing());
		assertFalse(AppHost.texts(home.findViewById(R.id.expandable_listview)).contains("HeatDevice"));

		AppHost.deviceAnswered("02A0B1000009", "00000001", "7F3A9C2E5B81"); // mode 05, which has no button
		assertTrue(AppHost.runUntilShown(home, "21.0°C", 8000));
		detail = StandInRule.openRow(home, "21.0°C");
		detail.findViewById(R.id.rb_custom).performClick();
		AppHost.deviceAnswered("02A0B100000A", "00000001", "A61D4F08C2E7"); // mode 0F
		assertTrue(AppHost.runUntilShown(home, "21.5°C", 8000));
		detail = StandInRule.openRow(home, "21.5°C");
		turnDial(detail);
		assertTrue(AppHost.runUntilShown(detail, "22.0°C", 8000)); // the warming room's push refreshes it
		detail.findViewById(R.id.tb_device).performClick(); // and leaves the power switch working
		assertTrue(holds("02A0B100000A", "00", 28));
	}
}
