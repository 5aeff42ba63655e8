package com.zalmenia.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick a picture from the gallery for a device icon and hands it back as a small
 * square bitmap. The host forwards every onActivityResult to onImagePickResult.
 */
public class ImagePicker {
	private static final int REQUEST_PICK_IMAGE = 0x1A01;
	private static final int SIZE = 120;
	private Activity activity;
	private ImagePickerListener listener;

	public interface ImagePickerListener {
		void onPickImage(Bitmap bitmap);
	}

	public ImagePicker(Activity activity) {
		this.activity = activity;
	}

	/** mac names the device the picture is for; it is not needed to pick. */
	public void setImagePickerListener(ImagePickerListener listener, String mac) {
		this.listener = listener;
	}

	public void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	public void onImagePickResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap;
		try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e("ImagePicker", "cannot read " + data.getData(), e);
			return;
		}
		if (bitmap == null) {
			return;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
		listener.onPickImage(Bitmap.createScaledBitmap(square, SIZE, SIZE, true));
	}
}
