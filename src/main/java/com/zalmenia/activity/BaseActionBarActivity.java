/*
 * Gives activities a shared base. onCreate styles the action bar, stores the activity as context
 * and then calls initView followed by initData, so subclasses must set their layout before calling
 * super.onCreate. One ProgressDialog is created lazily and reused by every showDialogs variant,
 * and onDestroy closes it before the rest of the teardown.
 */
package com.zalmenia.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.minovel.thermotouch.R;
import com.zalmenia.interfaces.CommValue;

/**
 * 标题栏基础Activity
 */
public abstract class BaseActionBarActivity extends SherlockActivity implements
		View.OnClickListener, CommValue {

	protected Context context;

	protected int title;
	/** 对话框 */
	protected ProgressDialog dialog;

	protected abstract void initView();

	protected abstract void initData();

	public void setTitles(int title) {
		setTitle(title);
	}

	public void showDialogs(String msg) {
		showDialogs(msg, null);
	}

	/**
	 * Every call reuses the same dialog, replacing its message and cancel listener, so a null
	 * listener clears the previous one; errors while showing are printed rather than thrown.
	 */
	public void showDialogs(String text,
			DialogInterface.OnCancelListener onCanceListener) {
		try {
			if (null == dialog) {
				dialog = new ProgressDialog(context);
			}
			dialog.setMessage(text);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(onCanceListener);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showDialogs(int resId) {
		showDialogs(getString(resId));
	}

	public void showDialogs(int resId,
			DialogInterface.OnCancelListener onCanceListener) {
		showDialogs(getString(resId), onCanceListener);
	}

	/**
	 * Dismisses only a dialog that exists and is showing, so calling it before any showDialogs, or
	 * twice, does nothing.
	 */
	public void closeDialog() {
		try {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setTitles(String title) {
		setTitle(title);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().setHomeButtonEnabled(false);
			getActionBar().setBackgroundDrawable(
					getResources().getDrawable(R.drawable.title_bg));
			getActionBar().setDisplayShowHomeEnabled(false);
		}
		// context is set before initView and initData run, because subclasses use it there for
		// dialogs and utilities.
		context = this;
		initView();
		initData();
	}

	/**
	 * Ids with no view in the current layout are skipped instead of failing.
	 */
	public void setOnClick(int... ids) {
		for (int i = 0; i < ids.length; i++) {
			View view = findViewById(ids[i]);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		closeDialog();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
