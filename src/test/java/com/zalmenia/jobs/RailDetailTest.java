package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.minovel.library.device.DeviceManager;
import com.minovel.thermotouch.R;
import com.zalmenia.activity.ModifyActivity;
import com.zalmenia.activity.RailTypeDeviceDetailActivity;
import com.zalmenia.activity.ShareActivity;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The towel rail's detail screen, opened from its home row, shows its data and sends dial, mode,
 * power and rail mode; its drawer leads to modify, share and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class RailDetailTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	/** Block 01 byte at the given char offset, once the stand-in holds the expected value. */
	private String waitFor(int at, String expected) throws Exception {
		// Polls at most 40 times with 100 ms of app time between polls, about 4 s.
		// startsWith(expected, at) compares from char offset at, so "61" at 30 covers chars 30 and
		// 31.
		for (int t = 0; t < 40 && !standIn.server().block("02A0B1000002", "0000", "01").startsWith(expected, at); t++) {
			AppHost.run(100);
		}
		// Reads the block again after the loop, so on a timeout it returns whatever two chars are
		// there and the caller's assertEquals shows the actual value.
		return standIn.server().block("02A0B1000002", "0000", "01").substring(at, at + 2);
	}

	@Test
	public void railDetailSendsItsChanges() throws Exception {
		Activity home = StandInRule.homeWith("02A0B1000002", "00010001", "5C21D07E9A13", "19.0°C");
		Activity detail = StandInRule.openRow(home, "19.0°C");
		assertTrue(detail instanceof RailTypeDeviceDetailActivity);
		AppHost.run(500);
		assertTrue(AppHost.texts(detail.getWindow().getDecorView()).containsAll(List.of("19.0°C", "24.0")));

		View dial = detail.findViewById(R.id.rv_handle);
		// The touches are placed relative to the view's centre: down 50 px to the right, then
		// moved to 35 px right and 35 px below.
		float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f;
		StandInRule.touch(dial, MotionEvent.ACTION_DOWN, cx + 50, cy);
		StandInRule.touch(dial, MotionEvent.ACTION_MOVE, cx + 35, cy + 35);
		StandInRule.touch(dial, MotionEvent.ACTION_UP, cx + 35, cy + 35);
		assertEquals("61", waitFor(30, "61")); // dial turned 45 degrees: 24.0 -> 28.5 C

		detail.findViewById(R.id.rb_green).performClick();
		// rb_green changes two places in block 01, offset 32 and then offset 30, and each is
		// awaited on its own.
		assertEquals("01", waitFor(32, "01"));
		assertEquals("4E", waitFor(30, "4E"));
		detail.findViewById(R.id.tb_device).performClick();
		assertEquals("01", waitFor(28, "01"));
		detail.findViewById(R.id.rail_rb_two).performClick();
		assertEquals("04", waitFor(50, "04"));
		detail.findViewById(R.id.rail_mode_switch).performClick();
		assertEquals("00", waitFor(50, "00"));

		// Both drawer entries are checked in one loop: each click must start the expected
		// activity, read from the app's next started intent, carrying the rail's mac and slave id
		// as extras.
		for (int entry : new int[] { R.id.tv_modify, R.id.tv_share }) {
			detail.findViewById(entry).performClick();
			Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
			assertEquals(entry == R.id.tv_modify ? ModifyActivity.class.getName() : ShareActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("02A0B1000002", next.getStringExtra("DEVICEMAC"));
			assertEquals("0000", next.getStringExtra("DEVICESLAVEID"));
		}
		detail.findViewById(R.id.tv_del).performClick();
		// The delete only takes effect after OK in the confirm dialog, which also finishes the
		// detail screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_ok).performClick();
		assertTrue(detail.isFinishing());
		assertNull(DeviceManager.getDevice("02A0B1000002", "0000"));
	}
}
