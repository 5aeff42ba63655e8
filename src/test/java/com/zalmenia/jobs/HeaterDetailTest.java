package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.util.TimeZone;

import standin.StandIn;

/** J11: the detail screen of the stand-in's heater. */
@RunWith(RobolectricTestRunner.class)
public class HeaterDetailTest {
	static final String MAC = "02A0B1000001";
	private StandIn server;

	@Before
	public void startServer() throws Exception {
		server = StandIn.start(2026, 10000, Path.of("stubs/server/devices.txt"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Home once the stand-in's heater was added and shows its room temperature. */
	static Activity homeWithHeater() throws Exception {
		Activity home = AppHost.launch();
		AppHost.run(4000);
		AppHost.deviceAnswered(MAC, "00000001", "000000000000");
		assertTrue(AppHost.runUntilShown(home, "21.5°C", 8000));
		return home;
	}

	/** Opens the stand-in's heater from its home row, as a user taps it. */
	static Activity openHeater() throws Exception {
		return openRow(homeWithHeater(), "21.5°C");
	}

	static Activity openRow(Activity home, String text) throws Exception {
		ExpandableListView list = (ExpandableListView) home.findViewById(R.id.expandable_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (AppHost.texts(row).contains(text)) {
				list.performItemClick(row, list.getPositionForView(row), 0);
				return AppHost.startNext();
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Waits until the stand-in's block 01 holds the hex at the offset. */
	boolean holds(String hex, int at) throws Exception {
		for (int t = 0; t < 5000; t += 200) {
			if (server.block(MAC, "0000", "01").startsWith(hex, at)) {
				return true;
			}
			AppHost.run(200);
		}
		return false;
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void detailSetsTheHeater() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
		Activity home = homeWithHeater();
		Activity detail = openRow(home, "21.5°C");
		AppHost.run(1500);
		assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("21.5°C"));

		Dialog sync = ShadowDialog.getLatestDialog(); // device zone 00, phone +2
		assertTrue(AppHost.texts(sync.getWindow().getDecorView()).get(0).contains("time zone"));
		sync.findViewById(R.id.dialog_alert_ok).performClick();
		for (int t = 0; t < 3000 && !server.zone(MAC).equals("02"); t += 200) {
			AppHost.run(200);
		}
		assertEquals("02", server.zone(MAC));

		View dial = detail.findViewById(R.id.rv_handle);
		float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
		touch(dial, MotionEvent.ACTION_DOWN, cx + 50, cy);
		touch(dial, MotionEvent.ACTION_MOVE, cx, cy + 50);
		touch(dial, MotionEvent.ACTION_UP, cx, cy + 50);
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
	}
}
