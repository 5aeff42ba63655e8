package com.zalmenia.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * BaseAdapter that keeps the Context it was built with.
 */
public abstract class BaseAdapters extends BaseAdapter {
	protected Context context;

	public BaseAdapters(Context context) {
		this.context = context;
	}
}
