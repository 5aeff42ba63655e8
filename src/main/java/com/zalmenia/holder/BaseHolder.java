/*
 * Base for view holders: it keeps a Context and attaches one click listener to several child views
 * by id.
 */
package com.zalmenia.holder;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

public abstract class BaseHolder {
	protected Context context;

	public BaseHolder(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 给页面上的指定id的控件设置监听
	 * 
	 * @param view
	 * @param listener
	 * @param ids
	 */
	public void setOnClick(View view, OnClickListener listener, int... ids) {
		// A null root view is skipped. Each id must exist under the root, or findViewById returns
		// null and the call throws.
		if (view != null) {
			for (int id : ids) {
				view.findViewById(id).setOnClickListener(listener);
			}
		}
	}

}
