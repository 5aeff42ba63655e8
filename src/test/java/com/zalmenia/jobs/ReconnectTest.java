package com.zalmenia.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovel.library.service.ConnectService;
import com.zalmenia.activity.HomeActivity;
import com.zalmenia.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandIn;

/** A lost server marks the devices offline; with the server back, a swipe refresh reads them again. */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {

	@Test
	public void lostServerShowsOfflineAndRefreshBringsDevicesBack() throws Exception {
		StandIn server = StandIn.start(2026, 10000, StandInRule.DATA);
		Activity home = StandInRule.homeWith("02A0B1000002", "00010001", "5C21D07E9A13", "19.0°C");

		server.stop();
		assertTrue(AppHost.runUntilShown(home, "offline", 8000));
		// while it stays away, no failed connect passes for a channel and no retry leaves its thread behind
		boolean ready = false;
		for (int t = 0; t < 12000; t += 100) {
			AppHost.run(100);
			ready |= ConnectService.tcpChannelIsReady;
		}
		assertFalse(ready);
		long retrying = Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("startUp"))).count();
		assertTrue("threads left in startUp: " + retrying, retrying <= 2);

		server = StandIn.start(2026, 10000, StandInRule.DATA);
		try {
			AppHost.run(8000);
			((HomeActivity) home).onRefresh();
			assertTrue(AppHost.runUntilShown(home, "19.0°C", 10000));
		} finally {
			server.stop();
		}
	}
}
