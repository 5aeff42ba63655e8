package com.zalmenia.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovel.library.device.DeviceManager;
import com.zalmenia.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import standin.StandIn;

/** J4: the heater, set above its room temperature, warms up; its pushed reading reaches the home row. */
@RunWith(RobolectricTestRunner.class)
public class DevicePushTest {

	@Test
	public void pushedRoomTemperatureShowsOnHomeRow() throws Exception {
		StandIn server = StandIn.start(2026, 10000, Path.of("stubs/server/devices.txt"));
		try {
			Activity home = AppHost.launch();
			AppHost.run(4000);
			AppHost.deviceAnswered("02A0B1000001", "00000001", "3A7F2C914B06");
			assertTrue(AppHost.runUntilShown(home, "21.5°C", 8000));

			DeviceManager.getSmartDevice("02A0B10000010000").changeTptSetting(25f);
			AppHost.run(1000);
			server.tick();
			assertTrue(AppHost.runUntilShown(home, "22.0°C", 3000));
		} finally {
			server.stop();
		}
	}
}
