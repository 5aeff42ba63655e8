/*
 * Starts CaptureActivity, answers the picture request it makes during setup, and checks that it
 * finishes with RESULT_CANCELED and no intent. The two cases are a cancelled camera with no data
 * and an OK result whose data extra is a plain white 200 by 200 bitmap, which holds no code.
 */
package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zalmenia.activity.CaptureActivity;
import com.zalmenia.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** CaptureActivity returns no data when the camera is cancelled or its picture holds no QR code. */
@RunWith(RobolectricTestRunner.class)
public class CaptureCancelTest {
	@Test
	public void cancelledCameraOrPictureWithoutCodeReturnsNoData() {
		// Granted before the activities are built, since each case expects a camera request during
		// setup.
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.CAMERA);
		assertReturnsNoData(Activity.RESULT_CANCELED, null);
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(0xffffffff);
		assertReturnsNoData(Activity.RESULT_OK, new Intent().putExtra("data", blank));
	}

	private static void assertReturnsNoData(int cameraResult, Intent picture) {
		Activity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// The request started during setup; the result is sent back against its intent.
		ShadowActivity.IntentForResult camera = shadowOf(capture).getNextStartedActivityForResult();
		shadowOf(capture).receiveResult(camera.intent, cameraResult, picture);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		assertNull(shadowOf(capture).getResultIntent());
	}
}
