package com.zalmenia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.minovel.thermotouch.R;
import com.zalmenia.interfaces.CommValue;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * QR scan: takes a picture with the camera app and returns the QR code's text in extra "result".
 * Returns no data when cancelled, when no QR code is read, or when its text without dashes is shorter
 * than 22 characters.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			capture();
		}
	}

	private void capture() {
		if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CommValue.RC_CAMERA_PERM);
		} else {
			EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
					CommValue.RC_CAMERA_PERM, Manifest.permission.CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
			capture();
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String text = null;
		if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
			text = decode((Bitmap) data.getExtras().get("data"));
		}
		// AddDeviceActivity cuts mac (12), type (8) and vcode out of the text without dashes.
		if (text != null && text.replace("-", "").length() >= 22) {
			setResult(RESULT_OK, new Intent().putExtra("result", text));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
