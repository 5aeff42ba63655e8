package com.zalmenia.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.minovel.library.util.HexHelper;
import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void startProvisionsTheWaitingDeviceAndHomeShowsIt() throws Exception {
		Activity home = AppHost.launch();
		AppHost.run(4000);
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		home.findViewById(R.id.title_menu).performClick();
		Activity add = AppHost.startNext();
		assertEquals("HomeWifi", ((TextView) add.findViewById(R.id.edt_ssid)).getText().toString());
		((EditText) add.findViewById(R.id.edt_psw)).setText("secret12");
		add.findViewById(R.id.btn_airstart).performClick();
		// other devices answer first, with packets cut short after the AP bind header and the one-key prefix
		AppHost.serveServices();
		try (DatagramSocket other = new DatagramSocket()) {
			// Each hex string is turned into bytes and sent as its own datagram, in the order
			// listed.
			for (String hex : new String[] { "3230323641504F4B", "0024000000000000000000" }) {
				byte[] b = HexHelper.hexStringToBytes(hex);
				other.send(new DatagramPacket(b, b.length, new InetSocketAddress("127.0.0.1", 50505)));
			}
		}
		assertTrue(AppHost.runUntilShown(home, "20.0°C", 10000));
		assertTrue(add.isFinishing());
		assertArrayEquals(new String[] { "HomeWifi", "secret12" }, standIn.server().wifi("02A0B1000005"));
	}
}
