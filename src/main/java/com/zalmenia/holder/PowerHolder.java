/*
 * Plain holder for two text views, filled in by its creator.
 */
package com.zalmenia.holder;

import android.widget.TextView;

public class PowerHolder {

	public TextView powerview;
	public TextView dateview;

}
