/*
 * Drives the home screen as a user would. Opening the hub row shows its child 0002, and the add
 * icon plus the confirm dialog starts a pairing. The progress dialog must close once 0003 appears.
 * A second pairing is cancelled from the dialog's dismiss button, and the rule's server records
 * whether the host received the cancel. AppHost.run pumps the looper and the services between
 * steps so that replies can arrive.
 */
package com.zalmenia.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The add icon on the host row pairs a third slave, which shows as a child; cancelling sends the cancel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AddSlaveTest {
	@Rule
	public final StandInRule standIn = new StandInRule();
	private static final String HOST = "02A0B1000003";

	@Test
	public void addSlaveShowsThirdChildAndCancelReachesHost() throws Exception {
		Activity home = StandInRule.homeWith(HOST, "00000201", "81E4F2063BC9", "Multi-zone hub");
		ExpandableListView list = home.findViewById(R.id.expandable_listview);
		View host = StandInRule.row(list, "Multi-zone hub");
		list.performItemClick(host, list.getPositionForView(host), 0);
		// Children appear only after the app has run, so the test waits up to 8 seconds for them.
		assertTrue(AppHost.runUntilShown(home, "0002", 8000));

		Dialog progress = confirmAdd(list);
		assertTrue(progress.isShowing());
		assertTrue(AppHost.runUntilShown(home, "0003", 8000));
		assertFalse(progress.isShowing());

		progress = confirmAdd(list);
		AppHost.run(500);
		progress.findViewById(R.id.dialog_dissmis).performClick();
		AppHost.run(1000);
		// Cancelling must close the dialog by itself; nothing else here dismisses it.
		assertFalse(progress.isShowing());
		assertTrue(standIn.server().cancelReceived(HOST));
	}

	/** Taps the add icon on the host row and confirms; returns the progress dialog. */
	private static Dialog confirmAdd(ExpandableListView list) throws Exception {
		StandInRule.row(list, "Multi-zone hub").findViewById(R.id.iv_warm).performClick();
		AppHost.run(100);
		// The alert is the latest dialog only after the app has run briefly following the icon
		// tap.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_ok).performClick();
		// After the confirm click, the latest dialog is the progress dialog that the caller
		// checks.
		return ShadowDialog.getLatestDialog();
	}
}
