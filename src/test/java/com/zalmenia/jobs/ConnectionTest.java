package com.zalmenia.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
		AppHost.run(4000);
		AppHost.deviceAnswered("02A0B1000001", "00000001", "000000000000");
		assertTrue(AppHost.runUntilShown(home, "21.5°C", 8000));
	}
}
