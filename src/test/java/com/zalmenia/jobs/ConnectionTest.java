package com.zalmenia.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zalmenia.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	private StandIn server;

	@Before
	public void startServer() throws Exception {
		server = StandIn.start(2026, 10000, Path.of("stubs/server/devices.txt"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void homeShowsTheServersHeater() throws Exception {
		Activity home = AppHost.launch();
		AppHost.run(5000);
		Intent added = new Intent("com.smarthome.action_add_device_ap_success").setPackage(home.getPackageName());
		added.putExtra("smartdevice.mac", "02A0B1000001").putExtra("smartdevice.type", "00000001").putExtra("smartdevice.vcode", "000000000000");
		home.sendBroadcast(added);
		AppHost.run(5000);
		System.out.println("TEXTS " + AppHost.texts(home.getWindow().getDecorView()));
		assertTrue(AppHost.texts(home.getWindow().getDecorView()).contains("21.5°C"));
	}
}
