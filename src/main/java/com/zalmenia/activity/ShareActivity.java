/*
 * Shows a QR code for one device, built from its MAC address, type and vcode as read from the
 * local device database. The MAC and slave id arrive as Intent extras in initView; initData then
 * reads the database entry and renders the code into the image view. Tapping the image opens an
 * image picker whose chosen bitmap becomes the image's background. The activity joins the
 * application's activity list on create and leaves it on destroy.
 */
package com.zalmenia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.minovel.thermotouch.R;
import com.google.zxing.WriterException;
import com.mining.zxing.encoding.EncodingHandler;
import com.zalmenia.manager.DBDeviceManager;
import com.zalmenia.model.Listinfo;
import com.zalmenia.thermotouch.Etopapplication;
import com.zalmenia.util.FontManager;
import com.zalmenia.util.ImagePicker;

public class ShareActivity extends BaseActionBarActivity {
	private ImageView iv_head;
	private ImagePicker imagePicker;
	private Bitmap newIcon;
	private Menu menu;
	private DBDeviceManager deviceManager;
	private String mSlaveid;
	private String mDevicemac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_share);
		super.onCreate(savedInstanceState);
		Etopapplication.getinstance().addActivity(this);
	}

	/**
	 * Creates the database manager on first use and returns that same instance afterwards.
	 */
	private DBDeviceManager getManager() {
		if (deviceManager == null) {
			deviceManager = new DBDeviceManager(context);
		}
		return deviceManager;
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		// initData reads deviceManager and mDevicemac, so these must be set before initData runs.
		deviceManager = getManager();
		mDevicemac = getIntent().getStringExtra("DEVICEMAC");
		mSlaveid = getIntent().getStringExtra("DEVICESLAVEID");
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("Share");
		((TextView) findViewById(R.id.tv_share)).setTypeface(FontManager
				.getTextFontType(this));
		((ImageView) findViewById(R.id.title_menu)).setVisibility(View.GONE);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	/**
	 * Does nothing while menu is null; otherwise clears the menu, sets the title, and inflates
	 * menuResId unless it is -1.
	 */
	public void setActionBar(int menuResId, String title) {
		if (menu == null) {
			return;
		}
		menu.clear();
		setTitle(title);
		if (menuResId != -1) {
			getSupportMenuInflater().inflate(menuResId, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		default:
			// Items other than home are passed to the superclass, and its result is returned.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected void initData() {
		Bitmap qrCode = null;
		Listinfo listinfo = deviceManager.getListinfo(mDevicemac);
		try {
			// The text is comma-joined, e.g. MAC "AAAAAAAAAAAA", type "00010001", vcode
			// "0000000000" gives "AAAAAAAAAAAA,00010001,0000000000"; 800 is passed as the size.
			qrCode = EncodingHandler.createQRCode(mDevicemac + ","
					+ listinfo.type + "," + listinfo.vcode, 800);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// If encoding throws WriterException, qrCode stays null and the image view is left
		// unchanged.
		if (qrCode != null) {
			iv_head.setImageBitmap(qrCode);
			iv_head.setBackgroundColor(Color.WHITE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			Log.e("iv_head", "click");
			// A new picker is made on each tap, tied to this device's MAC.
			imagePicker = new ImagePicker(ShareActivity.this);
			imagePicker.setImagePickerListener(new ImagePicker.ImagePickerListener() {
				@Override
				public void onPickImage(Bitmap bitmap) {
					newIcon = bitmap;
					// The chosen picture is set as the background, so the QR code set as the image
					// content is drawn over it.
					iv_head.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}
			}, mDevicemac);
			imagePicker.pickImage();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen made anew (turned while the gallery was open) has no picker, and drops the result.
		if (imagePicker != null) {
			imagePicker.onImagePickResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Matches the addActivity call in onCreate.
		Etopapplication.getinstance().removeActivity(this);
		super.onDestroy();
	}

	void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
