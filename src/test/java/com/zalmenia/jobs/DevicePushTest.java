package com.zalmenia.jobs;

import static org.junit.Assert.fail;

import android.app.Activity;

import com.minovel.library.device.DeviceManager;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The heater, set above its room temperature, warms up; its pushed reading reaches the home row. */
@RunWith(RobolectricTestRunner.class)
public class DevicePushTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void pushedRoomTemperatureShowsOnHomeRow() throws Exception {
		Activity home = StandInRule.homeWith("02A0B1000001", "00000001", "3A7F2C914B06", "21.5°C");

		DeviceManager.getSmartDevice("02A0B10000010000").changeTptSetting(25f);
		// the stand-in's timer warms the room a step every 3 s; the row follows without a refresh
		for (int t = 0; t < 12000; t += 200) {
			AppHost.run(200);
			int room = Integer.parseInt(standIn.server().block("02A0B1000001", "0000", "01").substring(0, 2), 16);
			String shown = String.format(Locale.US, "%.1f°C", (room - 40) / 2f);
			if (room > 0x53 && AppHost.texts(home.getWindow().getDecorView()).contains(shown)) {
				return;
			}
		}
		fail("the warmer room temperature never reached the home row");
	}
}
