/*
 * Opens the add screen from home's title menu with coarse location granted, enters a password, and
 * starts provisioning with nothing listening. The main looper is then advanced by hand: after 55 s
 * no toast has been shown, and after 5 s more the add-device failure text appears. So the failure
 * message falls between those two points.
 */
package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** No stand-in runs, so no device answers the provisioning datagram. */
@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningFailTest {
	@Test
	public void noAnswerShowsAddDeviceFailAfterTheTimeout() throws Exception {
		Activity home = AppHost.launch();
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		home.findViewById(R.id.title_menu).performClick();
		Activity add = AppHost.startNext();
		((EditText) add.findViewById(R.id.edt_psw)).setText("secret12");
		add.findViewById(R.id.btn_airstart).performClick();
		AppHost.run(2000);
		// idleFor advances the paused main looper's clock and runs whatever is due, so the timeout
		// passes without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(add.getString(R.string.add_device_fail), ShadowToast.getTextOfLatestToast());
	}
}
