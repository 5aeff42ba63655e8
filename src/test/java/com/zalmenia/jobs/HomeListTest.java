/*
 * Adds a towel rail, an offline device and a hub to the home list, and taps the offline row and
 * the hub row. The hub row expands to show each slave's number followed by its room temperature.
 * Each device is added through AppHost.deviceAnswered and then waited for by its text, because
 * rows appear only after the server's answers have been processed.
 */
package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The towel rail shows its room temperature, the host its two slaves as
 * children with theirs, and the device the server reports offline shows "offline" (and says so when tapped).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeListTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void homeListShowsRailHostWithSlavesAndOfflineDevice() throws Exception {
		// The tall h1600dp screen in Config keeps every row laid out, so rows further down still
		// exist as views.
		Activity home = StandInRule.homeWith("02A0B1000002", "00010001", "5C21D07E9A13", "19.0°C");
		AppHost.deviceAnswered("02A0B1000004", "00000001", "9D0B6E27F145");
		assertTrue(AppHost.runUntilShown(home, "offline", 5000));
		ExpandableListView list = home.findViewById(R.id.expandable_listview);
		View offline = StandInRule.row(list, "offline");
		// Tapping the offline device opens nothing. Only the toast says it is offline.
		list.performItemClick(offline, list.getPositionForView(offline), 0);
		assertEquals("offline", ShadowToast.getTextOfLatestToast());

		AppHost.deviceAnswered("02A0B1000003", "00000201", "81E4F2063BC9");
		assertTrue(AppHost.runUntilShown(home, "Multi-zone hub", 5000));
		View host = StandInRule.row(list, "Multi-zone hub");
		list.performItemClick(host, list.getPositionForView(host), 0);
		// 17.0°C belongs to the second slave, so it appears only after the hub row has expanded.
		assertTrue(AppHost.runUntilShown(home, "17.0°C", 8000));
		List<String> texts = AppHost.texts(list);
		int at = texts.indexOf("Multi-zone hub");
		// The four texts after the hub's name are each slave's number followed by its room
		// temperature.
		assertEquals(List.of("0001", "18.5°C", "0002", "17.0°C"), texts.subList(at + 1, at + 5));
	}
}
