package com.zalmenia.jobs;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.rules.ExternalResource;

import java.nio.file.Path;

import standin.StandIn;

/** The stand-in server and devices of stubs/ for one test, and the user's steps the job tests share. */
public class StandInRule extends ExternalResource {
	static final Path DATA = Path.of("stubs/server/devices.txt");

	private StandIn server;

	@Override
	protected void before() throws Exception {
		server = StandIn.start(2026, 10000, DATA);
	}

	@Override
	protected void after() {
		server.stop();
	}

	StandIn server() {
		return server;
	}

	/** A device's block once the stand-in holds other data than old (or after 6 s). */
	String changed(String mac, String block, String old) throws Exception {
		for (int t = 0; t < 60 && server.block(mac, "0000", block).equals(old); t++) {
			AppHost.run(100);
		}
		return server.block(mac, "0000", block);
	}

	/** Home, once the device answered as added and its row shows the text. */
	static Activity homeWith(String mac, String type, String vcode, String shown) throws Exception {
		Activity home = AppHost.launch();
		AppHost.run(4000);
		AppHost.deviceAnswered(mac, type, vcode);
		assertTrue(AppHost.runUntilShown(home, shown, 8000));
		return home;
	}

	/** The home row that shows the text. */
	static View row(ExpandableListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Taps the home row that shows the text and starts the screen it asks for. */
	static Activity openRow(Activity home, String text) throws Exception {
		ExpandableListView list = home.findViewById(R.id.expandable_listview);
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return AppHost.startNext();
	}

	static void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}
}
