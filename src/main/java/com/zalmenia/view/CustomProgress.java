package com.zalmenia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.minovel.thermotouch.R;

/**
 * Progress dialog with a message and a dismiss button (R.id.dialog_dissmis). The button's click
 * goes to the caller's listener, which decides what cancelling means.
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context) {
		super(context);
	}

	/**
	 * Builds and shows the dialog.
	 */
	public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener, View.OnClickListener clickListener) {
		CustomProgress dialog = new CustomProgress(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);
		((TextView) dialog.findViewById(R.id.dialog_progress_msg)).setText(message);
		dialog.findViewById(R.id.dialog_dissmis).setOnClickListener(clickListener);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	/**
	 * Cancels the dialog; nothing happens if it is not showing.
	 */
	public void dialogCancle() {
		cancel();
	}
}
