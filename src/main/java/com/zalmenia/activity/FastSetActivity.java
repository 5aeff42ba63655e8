/*
 * Lists the device's preset temperature modes, one row with a seek bar per mode, and writes a new
 * preset back to the device when the user lets go of a bar. initData looks the device up through
 * the statics set by startActivity. setSeekBar then walks the mode data and, for each shown mode,
 * loads its current temperature into mMaxTemp before addView builds the row. Each row's
 * OnSeekListener keeps its own text view and mode index, so dragging one bar changes only its own
 * label and setter.
 */
package com.zalmenia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minovel.library.device.DeviceManager;
import com.minovel.library.device.HeatDevice;
import com.minovel.thermotouch.R;
import com.zalmenia.interfaces.CommValue;
import com.zalmenia.util.FontManager;

@SuppressLint("NewApi")
public class FastSetActivity extends BaseActionBarActivity implements CommValue {
	private LinearLayout layout;

	public ImageView iv_icon;
	public TextView tv_type;
	public TextView tv_temp;
	public SeekBar seekbar;
	/**
	 * Index of the mode that setSeekBar never shows as a row.
	 */
	private final static int MANUAL_MODE = 2;
	private HeatDevice mDevice;
	private float mMaxTemp;
	private int modeCheack;
	private TextView mTitletext;
	protected static String mDeviceMac;
	protected static String mSlaveid;

	public static void startActivity(Context context, String mac, String slaveId) {
		Intent intent = new Intent();
		mDeviceMac = mac;
		mSlaveid = slaveId;
		intent.setClass(context, FastSetActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_fast);
		super.onCreate(savedInstanceState);
		FontManager.changeTitleFontType((ViewGroup) this.findViewById(R.id.fast_title_layout), this);
	}

	@Override
	protected void initData() {
		mDevice = (HeatDevice) DeviceManager.getDevice(mDeviceMac, mSlaveid);
		// Read once here; the listener uses it to pick which setter handles mode index 2.
		modeCheack = mDevice.getModeCheack();
		mTitletext.setText(getString(R.string.preset_temperature));
		Log.e("initData", "modeCheack");
		setSeekBar();
	}

	@Override
	protected void initView() {
		layout = (LinearLayout) findViewById(R.id.layout_mode);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_menu).setVisibility(View.GONE);
		mTitletext = (TextView) findViewById(R.id.title_text);
		Log.e("FastSetActivity", "initView");
	}

	@SuppressWarnings("deprecation")
	private void setSeekBar() {
		// Walks the mode data two hex characters at a time. i is the byte's position and so the
		// mode index, counted for every byte, FF ones included. Example: "00FF0102" gives a
		// comfort row for index 0, skips 1, shows nothing for index 2 and gives an out row for
		// index 3.
		String currentstring = mDevice.getModeData();
		int i = 0;
		// each byte of the mode data is one mode; "FF" marks a missing mode
		while (currentstring.length() > 0) {
			String flag = currentstring.substring(0, 2);
			currentstring = currentstring.substring(2, currentstring.length());
			if (flag.equals("FF")) {
				i++;
			} else {
				if (i != MANUAL_MODE) {
					View view = getLayoutInflater().inflate(R.layout.item_mode_gener, null);
					getCurrentModeTemp(i);
					addView(view, i, mMaxTemp);
				}
				i++;
			}
		}
	}

	/**
	 * The result goes into the shared field mMaxTemp instead of a return value; an index outside 0
	 * to 3 leaves the previous value in place.
	 */
	private void getCurrentModeTemp(int k) {
		switch (k) {
		case 0:
			mMaxTemp = mDevice.getComfortableModeTpt();
			break;
		case 1:
			mMaxTemp = mDevice.getSaveEnergyModeTpt();
			break;
		case 2:
			mMaxTemp = mDevice.getEntertainmentModeTpt();
			break;
		case 3:
			mMaxTemp = mDevice.getOutsideModeTpt();
			break;

		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	private void addView(View view, int k, float maxTemp) {
		// The public fields are overwritten by every row, so after setSeekBar they point at the
		// last row's views only.
		iv_icon = (ImageView) view.findViewById(R.id.iv_type);
		tv_type = (TextView) view.findViewById(R.id.tv_type);
		tv_temp = (TextView) view.findViewById(R.id.tv_temp);
		seekbar = (SeekBar) view.findViewById(R.id.seekbar);
		// progress is in half degrees, offset by 10
		int maxprogress = (int) (maxTemp * 2 - 10);
		Log.e("addView", "max:"+60+"maxtemp:" + maxTemp + "setprogress:" + maxprogress);

		seekbar.setMax(60);
		tv_type.setText(getmodetext(k));
		seekbar.setProgress(maxprogress);
		tv_temp.setText(maxTemp + getString(R.string.temp));
		iv_icon.setImageResource(getimage(k));
		seekbar.setOnSeekBarChangeListener(new OnSeekListener(tv_temp, k));

		layout.addView(view);
	}

	/**
	 * Maps a mode index to its label; any other index yields an empty string.
	 */
	public String getmodetext(int k) {
		String string = "";
		switch (k) {
		case 0:
			string = getString(R.string.confirt);
			break;
		case 1:
			string = getString(R.string.green);
			break;
		case 2:
			string = getString(R.string.play);
			break;
		case 3:
			string = getString(R.string.out);
			break;
		default:
			break;
		}
		return string;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Maps a mode index to its icon resource; any other index yields 0.
	 */
	public int getimage(int i) {
		int imageId = 0;
		switch (i) {
		case 0:
			imageId = R.drawable.icon_confirt;
			break;
		case 1:
			imageId = R.drawable.icon_green;
			break;
		case 2:
			imageId = R.drawable.icon_manual;
			break;
		case 3:
			imageId = R.drawable.icon_out;
			break;
		default:
			break;
		}
		return imageId;

	}

	public class OnSeekListener implements SeekBar.OnSeekBarChangeListener {
		private TextView tv;
		private int mode;
		private int progress;

		public OnSeekListener(TextView tv, int mode) {
			this.tv = tv;
			this.mode = mode;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
			// Reverses addView's mapping: value 33 gives progress 43 and the label 21.5.
			progress = value + 10;
			tv.setText(progress / 2.0 + "" + getString(R.string.temp));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// the bar's own value, for a touch that does not move it
			progress = seekBar.getProgress() + 10;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The stored progress is halved into degrees and passed to the setter for this row's
			// mode, then commit(null) is called. For index 2 the setter depends on modeCheack,
			// with 4 choosing the entertainment value and 3 the outside value.
			if (mode == 0) {
				mDevice.setComfortableModeTpt( progress / 2.0f);
				mDevice.commit(null);
			} else if (mode == 1) {
				mDevice.setSaveEnergyModeTpt( progress / 2.0f);
				mDevice.commit(null);
			} else if (mode == MANUAL_MODE && modeCheack == 4) {
				mDevice.setEntertainmentModeTpt( progress / 2.0f);
				mDevice.commit(null);
			} else if (mode == MANUAL_MODE && modeCheack == 3) {
				mDevice.setOutsideModeTpt( progress / 2.0f);
				mDevice.commit(null);
			} else if (mode == 3) {
				mDevice.setOutsideModeTpt(progress / 2.0f);
				mDevice.commit(null);
			}
		}

	}

}
