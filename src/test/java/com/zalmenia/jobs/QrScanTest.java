/*
 * Adds a device from a camera photo of a QR code. The add screen starts the scan screen for a
 * result, and that screen asks the camera for a picture. The test returns a bitmap made by
 * EncodingHandler as the camera's data extra. The scan screen then finishes, and its result code
 * and intent are passed back to the add screen by hand, because Robolectric does not route results
 * between activities. Home then shows the added heater's room temperature.
 */
package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.mining.zxing.encoding.EncodingHandler;
import com.minovel.thermotouch.R;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	@Test
	public void cameraPictureOfASharedQrCodeAddsTheDevice() throws Exception {
		Activity home = AppHost.launch();
		AppHost.run(4000);
		// Location and camera are granted up front so that the QR button goes straight to
		// scanning.
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
		home.findViewById(R.id.title_menu).performClick();
		Activity add = AppHost.startNext();
		add.findViewById(R.id.btn_qr).performClick();
		// Taken before startNext so that the intent the add screen started for a result is kept to
		// answer later.
		ShadowActivity.IntentForResult scan = shadowOf(add).getNextStartedActivityForResult();
		Activity capture = AppHost.startNext();
		ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera app's picture: the QR code ShareActivity shows for the living room heater.
		Intent picture = new Intent().putExtra("data", EncodingHandler.createQRCode("02A0B1000001,00000001,3A7F2C914B06", 400));
		shadowOf(capture).receiveResult(camera.intent, Activity.RESULT_OK, picture);
		assertTrue(capture.isFinishing());
		// This hands the scan screen's own result to the add screen.
		shadowOf(add).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertTrue(AppHost.runUntilShown(home, "21.5°C", 10000));
		assertTrue(add.isFinishing());
	}
}
