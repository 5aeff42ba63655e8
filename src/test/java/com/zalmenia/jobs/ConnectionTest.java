package com.zalmenia.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Constants.Command;
import com.minovel.library.data.PacketManager;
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

		// 30 s after the last beat the next one goes out, and the server answers it
		long due = System.currentTimeMillis() - 31000;
		SdkApplication.getInstance().mLastBeatTime = due;
		AppHost.run(5000);
		assertTrue(SdkApplication.getInstance().mLastBeatTime > due + 30000);
		assertFalse(PacketManager.getAllCachedPacket().containsKey("" + Command.CmdBeat.getCmd()));
	}
}
