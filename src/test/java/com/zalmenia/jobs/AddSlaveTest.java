package com.zalmenia.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;

import standin.StandIn;

/** J7: the add icon on the host row pairs a third slave, which shows as a child; cancelling sends the cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AddSlaveTest {
	private static final String HOST = "02A0B1000003";

	@Test
	public void addSlaveShowsThirdChildAndCancelReachesHost() throws Exception {
		StandIn server = StandIn.start(2026, 10000, Path.of("stubs/server/devices.txt"));
		try {
			Activity home = AppHost.launch();
			AppHost.run(4000);
			AppHost.deviceAnswered(HOST, "00000201", "81E4F2063BC9");
			assertTrue(AppHost.runUntilShown(home, "Multi-zone hub", 8000));
			ExpandableListView list = home.findViewById(R.id.expandable_listview);
			View host = row(list, "Multi-zone hub");
			list.performItemClick(host, list.getPositionForView(host), 0);
			assertTrue(AppHost.runUntilShown(home, "0002", 8000));

			Dialog progress = confirmAdd(list);
			assertTrue(progress.isShowing());
			assertTrue(AppHost.runUntilShown(home, "0003", 8000));
			assertFalse(progress.isShowing());

			progress = confirmAdd(list);
			AppHost.run(500);
			progress.findViewById(R.id.dialog_dissmis).performClick();
			AppHost.run(1000);
			assertFalse(progress.isShowing());
			assertTrue(server.cancelReceived(HOST));
		} finally {
			server.stop();
		}
	}

	/** Taps the add icon on the host row and confirms; returns the progress dialog. */
	private static Dialog confirmAdd(ExpandableListView list) throws Exception {
		row(list, "Multi-zone hub").findViewById(R.id.iv_warm).performClick();
		AppHost.run(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_ok).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static View row(ExpandableListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}
