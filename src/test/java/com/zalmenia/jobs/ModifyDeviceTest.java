package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Customise renames the stand-in's heater, gives it a picture from the gallery as its home icon, deletes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifyDeviceTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	/** The gallery: the user picks a red picture. */
	static Uri redPicture() throws Exception {
		// 200 x 150 pixels filled with one colour, so any pixel of the scaled icon can be checked
		// for red.
		Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		// Saved as a PNG file so that the screen reads a file Uri, as from a gallery pick.
		File file = File.createTempFile("gallery", ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	@Test
	public void renamesSetsIconAndDeletes() throws Exception {
		Activity home = HeaterDetailTest.homeWithHeater();
		Activity detail = StandInRule.openRow(home, "21.5°C");
		detail.findViewById(R.id.tv_modify).performClick();
		Activity modify = AppHost.startNext();
		((EditText) modify.findViewById(R.id.edt_name)).setText("Den heater");
		modify.findViewById(R.id.iv_head).performClick();
		// Robolectric does not launch the picker. The test checks that a GET_CONTENT intent was
		// sent and hands back the picture as its result.
		ShadowActivity.IntentForResult pick = shadowOf(modify).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(modify).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(redPicture()));
		modify.findViewById(R.id.title_menu).performClick();
		AppHost.run(500);
		// Saving closes the detail screen as well, so home is the screen left in front.
		assertTrue(modify.isFinishing() && detail.isFinishing());

		View row = StandInRule.row((ExpandableListView) home.findViewById(R.id.expandable_listview), "Den heater");
		Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.iv_icon)).getDrawable()).getBitmap();
		// Pixel (10, 10) lies inside the picture whatever scaling the icon gets.
		assertEquals(Color.RED, icon.getPixel(10, 10));

		detail = StandInRule.openRow(home, "Den heater");
		detail.findViewById(R.id.tv_modify).performClick();
		modify = AppHost.startNext();
		modify.findViewById(R.id.btn_del).performClick();
		// Deleting needs the dialog's OK. Without it nothing is removed.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_ok).performClick();
		AppHost.run(500);
		assertTrue(modify.isFinishing() && detail.isFinishing());
		assertFalse(AppHost.texts(home.findViewById(R.id.expandable_listview)).contains("Den heater"));
	}
}
