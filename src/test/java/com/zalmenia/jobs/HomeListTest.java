package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Path;
import java.util.List;

import standin.StandIn;

/**
 * J2/J3 and the offline ack: the towel rail shows its room temperature, the host its two slaves as
 * children with theirs, and the device the server reports offline shows "offline" (and says so when tapped).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeListTest {

	@Test
	public void homeListShowsRailHostWithSlavesAndOfflineDevice() throws Exception {
		StandIn server = StandIn.start(2026, 10000, Path.of("stubs/server/devices.txt"));
		try {
			Activity home = AppHost.launch();
			AppHost.run(4000);
			AppHost.deviceAnswered("02A0B1000002", "00010001", "5C21D07E9A13");
			assertTrue(AppHost.runUntilShown(home, "19.0°C", 8000));
			AppHost.deviceAnswered("02A0B1000004", "00000001", "9D0B6E27F145");
			assertTrue(AppHost.runUntilShown(home, "offline", 5000));
			ExpandableListView list = home.findViewById(R.id.expandable_listview);
			View offline = row(list, "offline");
			list.performItemClick(offline, list.getPositionForView(offline), 0);
			assertEquals("offline", ShadowToast.getTextOfLatestToast());

			AppHost.deviceAnswered("02A0B1000003", "00000201", "81E4F2063BC9");
			assertTrue(AppHost.runUntilShown(home, "Multi-zone hub", 5000));
			View host = row(list, "Multi-zone hub");
			list.performItemClick(host, list.getPositionForView(host), 0);
			assertTrue(AppHost.runUntilShown(home, "17.0°C", 8000));
			List<String> texts = AppHost.texts(list);
			int at = texts.indexOf("Multi-zone hub");
			assertEquals(List.of("0001", "18.5°C", "0002", "17.0°C"), texts.subList(at + 1, at + 5));
		} finally {
			server.stop();
		}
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
