/*
 * On a first launch, the home screen lists exactly the two demo devices with their room
 * temperatures. Recreating the activity must leave one receiver for device.delete, not two.
 */
package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void firstRunListsTheTwoDemoDevicesWithTheirRoomTemperatures() throws Exception {
		Activity home = AppHost.launch();
		AppHost.run(500);
		assertEquals(Arrays.asList("DEMO_5220W", "29.5°C", "DEMO_5245W", "10.0°C"), AppHost.texts(home.getWindow().getDecorView()));

		home.recreate(); // the phone is turned: the old screen's listener goes with it
		AppHost.run(500);
		// A count of 2 would mean the destroyed screen's receiver was still registered.
		assertEquals(1, shadowOf(AppHost.app()).getReceiversForIntent(new Intent("device.delete")).size());
	}
}
