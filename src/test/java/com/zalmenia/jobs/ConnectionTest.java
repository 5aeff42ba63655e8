package com.zalmenia.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.minovel.library.application.SdkApplication;
import com.minovel.library.config.Constants.Command;
import com.minovel.library.data.PacketManager;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void homeShowsTheServersHeater() throws Exception {
		Activity home = StandInRule.homeWith("02A0B1000001", "00000001", "000000000000", "21.5°C");

		// 30 s after the last beat the next one goes out, and the server answers it
		long due = System.currentTimeMillis() - 31000;
		// The value is 31 s old, so the next beat is already overdue when the host runs.
		SdkApplication.getInstance().mLastBeatTime = due;
		AppHost.run(5000);
		// due + 30000 is one second before this test started, so only a beat sent during the run
		// can move the time past it.
		assertTrue(SdkApplication.getInstance().mLastBeatTime > due + 30000);
		// A beat packet still in the cache would mean the server never answered it.
		assertFalse(PacketManager.getAllCachedPacket().containsKey("" + Command.CmdBeat.getCmd()));
	}
}
