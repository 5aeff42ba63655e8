package com.zalmenia.jobs;

import android.app.Activity;
import android.widget.ExpandableListView;

import com.zalmenia.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import standin.StandIn;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp")
public class ExploreTmpTest {
	@Test
	public void explore() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StandIn server = StandIn.start(2026, 10000, Path.of("stubs/server/devices.txt"));
		Activity home = AppHost.launch();
		AppHost.run(4000);
		AppHost.deviceAnswered("02A0B1000001", "00000001", "3A7F2C914B06");
		AppHost.deviceAnswered("02A0B1000002", "00010001", "5C21D07E9A13");
		AppHost.deviceAnswered("02A0B1000003", "00000201", "81E4F2063BC9");
		AppHost.deviceAnswered("02A0B1000004", "00000001", "9D0B6E27F145");
		AppHost.run(10000);
		ExpandableListView list = home.findViewById(com.minovel.thermotouch.R.id.expandable_listview);
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) list.expandGroup(i);
		AppHost.run(6000);
		System.out.println("TEXTS1 " + AppHost.texts(home.getWindow().getDecorView()));
		server.stop();
		AppHost.run(8000);
		System.out.println("TEXTS2 " + AppHost.texts(home.getWindow().getDecorView()));
	}
}
