/*
 * Lets the user rename a device, give it a new picture, or delete it. The intent extras DEVICEMAC
 * and DEVICESLAVEID pick the record. Slave id "0000" means the host, whose name is keyed by the
 * MAC alone, while any other id keys it by MAC plus slave id. initView loads the stored name and
 * bitmap. A tap on the picture asks for storage and camera rights and opens an ImagePicker, whose
 * callback keeps the chosen bitmap. The OK menu item or title button calls modiefy, which writes
 * both back through DBDeviceManager and broadcasts "smartdevice.status.change".
 */
package com.zalmenia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.minovel.library.device.DeviceManager;
import com.minovel.thermotouch.R;
import com.zalmenia.manager.DBDeviceManager;
import com.zalmenia.model.Listinfo;
import com.zalmenia.model.MyBitMap;
import com.zalmenia.thermotouch.Etopapplication;
import com.zalmenia.util.ImagePicker;
import com.zalmenia.util.ToastUtil;
import com.zalmenia.view.AlertDialog;

import pub.devrel.easypermissions.EasyPermissions;

public class ModifyActivity extends BaseActionBarActivity {
	/**
	 * Built lazily by getManager; modiefy and the delete dialog read this field directly, so they
	 * need it already set, which initView's getManager calls do.
	 */
	private DBDeviceManager deviceManager;

	/**
	 * Both rights are checked and requested together, and hasPermissions is true only when every
	 * one is granted.
	 */
	private static final String[] STORAGE_AND_CAMERA = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };

	private String mDevicemac;
	private String mSlaveid;

	private EditText edt_name;
	private ImageView iv_head;
	/**
	 * Stays null until the picker returns an image, and modiefy stores a picture only when it is
	 * set.
	 */
	private Bitmap newIcon;

	private Listinfo mListinfo;

	private ImagePicker imagePicker;
	private Context activity=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_modify);
		super.onCreate(savedInstanceState);
		Etopapplication.getinstance().addActivity(this);
	}

	/**
	 * Hands out one instance for the activity's life, created on the first call.
	 */
	private DBDeviceManager getManager() {
		if (deviceManager == null) {
			deviceManager = new DBDeviceManager(context);
		}
		return deviceManager;
	}

	private Menu menu;

	/**
	 * Does nothing while menu is null; otherwise it clears the menu, sets the title, and inflates
	 * menuid unless it is -1, which leaves the bar empty.
	 */
	public void setActionBar(int menuid, String title) {
		if (menu == null) {
			return;
		}
		menu.clear();
		setTitle(title);

		if (menuid != -1) {
			getSupportMenuInflater().inflate(menuid, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.btn_modify_ok:
			// Any exception from saving is printed and swallowed, so the selection still reaches
			// super.
			try {
				modiefy();
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The name key differs by case: with MAC "AABB", the host's name goes under "AABB" and slave
	 * "0012" goes under "AABB0012". The bitmap is always keyed by MAC plus slave id, so the host's
	 * picture is "AABB0000".
	 */
	private void modiefy() {
		if (mSlaveid.equals("0000")) {// The description of the host
			deviceManager.updatadvname(mDevicemac,
					edt_name.getText().toString().trim());
			if (newIcon != null) {
				getManager().insert(new MyBitMap(mDevicemac + mSlaveid,
						newIcon));
				Etopapplication.getinstance().exit();
			}
		} else {// Description of the slave switch
			if (newIcon != null) {
				getManager().insert(new MyBitMap(mDevicemac + mSlaveid,
						newIcon));
				Etopapplication.getinstance().exit();
			}
			deviceManager.updatadvname(mDevicemac + mSlaveid,
					edt_name.getText().toString().trim());
		}

		ToastUtil.showToast(context, R.string.modify_ok);
		// After saving, exit is called on the application and a broadcast tells listeners the
		// device status changed.
		Etopapplication.getinstance().exit();
		Intent intent = new Intent();
		intent.setAction("smartdevice.status.change");
		sendBroadcast(intent);
		ToastUtil.showToast(context, R.string.success);
	}

	@Override
	protected void initData() {
		edt_name.setText(mListinfo.name);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		// Both extras must be present, because a null slave id throws at the equals call below.
		mDevicemac = getIntent().getStringExtra("DEVICEMAC");
		mSlaveid = getIntent().getStringExtra("DEVICESLAVEID");
		edt_name = (EditText) findViewById(R.id.edt_name);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_head.setOnClickListener(this);
		findViewById(R.id.btn_del).setOnClickListener(this);
		((TextView) findViewById(R.id.title_text)).setText("Customise device");
		((ImageView) findViewById(R.id.title_menu))
				.setBackgroundResource(R.drawable.icon_ok);
		((ImageView) findViewById(R.id.title_menu))
				.setOnClickListener(ModifyActivity.this);
		findViewById(R.id.title_back).setOnClickListener(this);
		iv_head.setBackgroundResource(R.drawable.ic_launcher);

		Log.e("mDevicemac", ":" + mDevicemac);
		// get the listinfo
		if (mSlaveid.equals("0000")) {
			mListinfo = getManager().getListinfo(mDevicemac);
		} else {
			mListinfo = getManager().getListinfo(mDevicemac + mSlaveid);
		}

		// Access to the database image
		Bitmap bitmap = getManager().getBitmap(mDevicemac + mSlaveid);
		if (bitmap == null) {
			// Fall back to the default image
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.changer_img);

		}
		Log.e("bitmap", ":" + bitmap);
		// View.setBackground needs API 16, which is why NewApi is suppressed on this method.
		iv_head.setBackground(new BitmapDrawable(bitmap));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			doUserDeviceDel(mDevicemac);
			break;
		case R.id.iv_head:
			// The permission request is asynchronous, so the picker below opens at once without
			// waiting for the answer.
			storageAndCameraTask();
			Log.e("iv_head", "click");

			// A fresh picker is made on each tap, and onActivityResult forwards results to the
			// latest one.
			imagePicker = new ImagePicker(this);
			imagePicker.setImagePickerListener(
					new ImagePicker.ImagePickerListener() {
						@SuppressWarnings("deprecation")
						@Override
						public void onPickImage(Bitmap image) {
							// The picked image is only held and shown here; it reaches the
							// database when modiefy runs.
							newIcon = image;
							iv_head.setBackgroundDrawable(new BitmapDrawable(
									image));
						}
					}, mDevicemac);
			imagePicker.pickImage();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.title_menu:
			modiefy();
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
		// Pairs with addActivity in onCreate, so the application's list keeps no finished screen.
		Etopapplication.getinstance().removeActivity(this);
		super.onDestroy();

	}

	/**
	 * Cancel has an empty listener, so it only closes the dialog.
	 */
	public void doUserDeviceDel(final String devicemac) {
		new AlertDialog(activity).builder()
				.setMsg("Are you sure you want to delete？")
				.setPositiveButton("OK", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletes by the MAC alone, whatever the slave id; home then rebuilds its list.
						deviceManager.deleteDevice(devicemac);
						// Removes the device both from the local database and through
						// DeviceManager, always with slave id "0000".
						DeviceManager.deleteDevice(devicemac, "0000");
						sendBroadcast(new Intent("device.delete"));
						showToast(getString(R.string.device_del) + "...");
						Etopapplication.getinstance().exit();
					}
				}).setNegativeButton("Cancel", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				}).show();
	}

	void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/* 动态权限管理 */
	private boolean hasStorageAndCameraPermission() {
		return EasyPermissions.hasPermissions(this, STORAGE_AND_CAMERA);
	}

	public void storageAndCameraTask() {
		// When every right is already granted nothing is asked, and the rationale text is shown
		// only if the system needs it.
		if (!hasStorageAndCameraPermission()) {
			EasyPermissions.requestPermissions(this,
					getString(R.string.rationale_camera), RC_STORAGEANDCAMERA_PERM,
					STORAGE_AND_CAMERA);
		}
	}
}
