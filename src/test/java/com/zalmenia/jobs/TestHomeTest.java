/*
 * Builds TestHomeActivity through create, start and resume, then looks up devices in DeviceManager
 * by mac and slave id "0000". One must be a connected HeatDevice with an inner temperature of
 * 29.5, and the other must exist.
 */
package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.minovel.library.device.AbstractSmartDevice;
import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.HeatDevice;
import com.minovel.library.device.SmartDevice;
import com.zalmenia.activity.TestHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alternative home opens and loads the saved devices (on first run the two demo devices). */
@RunWith(RobolectricTestRunner.class)
public class TestHomeTest {
	@Test
	public void opensWithTheSavedDevices() {
		Robolectric.buildActivity(TestHomeActivity.class).setup();
		SmartDevice heater = DeviceManager.getDevice("BBBBBBBBBBBB", "0000");
		assertTrue(heater instanceof HeatDevice);
		assertEquals(AbstractSmartDevice.DeviceStatus.CONNECTTED, heater.getStatus());
		// A delta of 0 demands the exact float value.
		assertEquals(29.5f, heater.getInnerTpt(), 0);
		assertTrue(DeviceManager.getDevice("AAAAAAAAAAAA", "0000") != null);
	}
}
