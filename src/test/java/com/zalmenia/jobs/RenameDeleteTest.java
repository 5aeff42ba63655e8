package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;
import com.zalmenia.manager.DBDeviceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Rename a device, delete a slave and delete a device from their rows; the database keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RenameDeleteTest {
	@Rule
	public final StandInRule standIn = new StandInRule();
	private static final String RAIL = "02A0B1000002", HOST = "02A0B1000003";

	@Test
	public void renameAndDeleteFromRowsAreKept() throws Exception {
		Activity home = StandInRule.homeWith(RAIL, "00010001", "5C21D07E9A13", "19.0°C");
		AppHost.deviceAnswered(HOST, "00000201", "81E4F2063BC9");
		assertTrue(AppHost.runUntilShown(home, "Multi-zone hub", 5000));
		ExpandableListView list = home.findViewById(R.id.expandable_listview);
		View host = StandInRule.row(list, "Multi-zone hub");
		// Clicking the group row expands it, and the slave rows such as "0002" only appear after
		// that.
		list.performItemClick(host, list.getPositionForView(host), 0);
		assertTrue(AppHost.runUntilShown(home, "0002", 8000));
		// Opens the same database the app writes, so records can be checked directly after each
		// step.
		DBDeviceManager db = new DBDeviceManager(home);

		StandInRule.row(list, "19.0°C").findViewById(R.id.rename_group).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.dialog_alert_edit)).setText("Bathroom");
		rename.findViewById(R.id.dialog_alert_ok).performClick();
		assertTrue(AppHost.runUntilShown(home, "Bathroom", 2000));
		assertEquals("Bathroom", db.getListinfo(RAIL).name);

		StandInRule.row(list, "0002").findViewById(R.id.delete_child).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_ok).performClick();
		AppHost.run(3000);
		assertFalse(AppHost.texts(list).contains("0002"));
		// A slave's record is keyed by the hub's mac followed by the slave id.
		assertNull(db.getListinfo(HOST + "0002"));
		assertEquals(List.of("0001"), standIn.server().slaves(HOST));

		// The row view is held before the delete so that its rename button can still be clicked
		// once the record is gone.
		View bathroom = StandInRule.row(list, "Bathroom");
		bathroom.findViewById(R.id.delete_group).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_ok).performClick();
		// rename tapped on the row still drawn, whose record is gone, opens an empty dialog
		bathroom.findViewById(R.id.rename_group).performClick();
		assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_edit)).getText().toString());
		AppHost.run(1000);
		assertFalse(AppHost.texts(list).contains("Bathroom"));
		assertNull(db.getListinfo(RAIL));
	}
}
