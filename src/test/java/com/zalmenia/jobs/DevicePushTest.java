package com.zalmenia.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovel.library.device.DeviceManager;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J4: the heater, set above its room temperature, warms up; its pushed reading reaches the home row. */
@RunWith(RobolectricTestRunner.class)
public class DevicePushTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void pushedRoomTemperatureShowsOnHomeRow() throws Exception {
		Activity home = StandInRule.homeWith("02A0B1000001", "00000001", "3A7F2C914B06", "21.5°C");

		DeviceManager.getSmartDevice("02A0B10000010000").changeTptSetting(25f);
		AppHost.run(1000);
		standIn.server().tick();
		assertTrue(AppHost.runUntilShown(home, "22.0°C", 3000));
	}
}
