package com.zalmenia.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalSearchTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void localSearchListsTheDeviceAndChoosingItAddsIt() throws Exception {
		Activity home = AppHost.launch();
		// Four simulated seconds let home finish its start-up before the menu is used.
		AppHost.run(4000);
		home.findViewById(R.id.title_menu).performClick();
		Activity add = AppHost.startNext();
		add.findViewById(R.id.btn_localsearch).performClick();
		Activity search = AppHost.startNext();
		assertTrue(AppHost.runUntilShown(search, "02A0B1000006  00010001", 5000));
		// The search screen's list is the first child of its content view rather than a view with
		// its own id.
		ListView list = (ListView) ((ViewGroup) search.findViewById(android.R.id.content)).getChildAt(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Home showing 18.0°C proves the chosen device was added and its reading arrived.
		assertTrue(AppHost.runUntilShown(home, "18.0°C", 10000));
		assertTrue(add.isFinishing());
	}
}
