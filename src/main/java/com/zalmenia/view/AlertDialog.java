package com.zalmenia.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.minovel.thermotouch.R;

/**
 * Confirm dialog with a message, an optional name field and two buttons. builder() builds the
 * view and returns this, so the setters can be chained on the same object.
 */
public class AlertDialog {
	private Context context;
	private Dialog dialog;
	private TextView tv_msg;
	private EditText ed_rename;
	private Button btn_ok;
	private Button btn_cancel;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_alert);
		tv_msg = (TextView) dialog.findViewById(R.id.dialog_alert_msg);
		ed_rename = (EditText) dialog.findViewById(R.id.dialog_alert_edit);
		btn_ok = (Button) dialog.findViewById(R.id.dialog_alert_ok);
		btn_cancel = (Button) dialog.findViewById(R.id.dialog_alert_cancel);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		tv_msg.setText(msg);
		return this;
	}

	public AlertDialog setRenameEd(String name) {
		ed_rename.setVisibility(View.VISIBLE);
		ed_rename.setText(name);
		return this;
	}

	public String getRenameText() {
		return ed_rename.getText().toString();
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(btn_ok, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(btn_cancel, text, listener);
		return this;
	}

	// The button runs the caller's listener, then closes the dialog.
	private void setButton(Button button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
	}

	public void show() {
		dialog.show();
	}
}
