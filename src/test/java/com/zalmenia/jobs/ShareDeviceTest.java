package com.zalmenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.minovel.thermotouch.R;
import com.zalmenia.activity.ShareActivity;
import com.zalmenia.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Share shows the stand-in heater's QR code (mac,type,vcode); tapping it picks a picture; a pick that returns to a turned screen leaves Share open. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDeviceTest {
	@Rule
	public final StandInRule standIn = new StandInRule();

	/** What a phone's QR scanner reads from the picture the view shows. */
	static String scan(ImageView view) throws Exception {
		Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// getPixels fills the array row by row with a stride of width, the ARGB layout that
		// RGBLuminanceSource takes.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		// HybridBinarizer thresholds the luminance, and decode throws when no QR code is found,
		// which fails the test.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void showsTheDevicesQrCode() throws Exception {
		Activity detail = HeaterDetailTest.openHeater();
		detail.findViewById(R.id.tv_share).performClick();
		// setup runs create, start and resume, so the views are filled before they are read.
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, shadowOf(AppHost.app()).getNextStartedActivity()).setup();
		Activity share = controller.get();
		ImageView code = (ImageView) share.findViewById(R.id.iv_head);
		assertEquals("02A0B1000001,00000001,000000000000", scan(code));

		code.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(share).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(share).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ModifyDeviceTest.redPicture()));
		Bitmap background = ((BitmapDrawable) code.getBackground()).getBitmap();
		// Pixel (5, 5) is sampled as one point of the returned red picture.
		assertEquals(Color.RED, background.getPixel(5, 5));

		code.performClick();
		pick = shadowOf(share).getNextStartedActivityForResult();
		controller.recreate(); // the phone is turned while the gallery is open
		// The result is delivered to the recreated instance, not to the one that started the pick.
		shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(ModifyDeviceTest.redPicture()));
		assertEquals("02A0B1000001,00000001,000000000000", scan((ImageView) controller.get().findViewById(R.id.iv_head)));
	}
}
