/*
 * Loading dialog with an optional text line. setMessage stores the text, and each show() applies
 * it to the layout's text view, hiding that view when the message is empty; show and dismiss catch
 * and ignore any exception.
 */
package cn.lannedor.flygift.emoji.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lannedor.flygift.emoji.R;

public class LoadDialog extends Dialog {
	private TextView tv_message = null;
	private String mMsg = null;

	public LoadDialog(Context context) {
		super(context, R.style.load_dialog);
	}

	/**
	 * Does nothing until onCreate has found the text view.
	 */
	private void showMsg() {
		if (tv_message != null) {
			if (!TextUtils.isEmpty(mMsg)) {
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(mMsg);
			} else {
				tv_message.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_load);
		tv_message = (TextView) findViewById(R.id.tv_dialog_load_message);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * The new text appears on the next show() call, not on a dialog that is already visible.
	 */
	public void setMessage(String msg) {
		this.mMsg = msg;
	}

	@Override
	public void show() {
		try {
			// On the first show, super.show() runs onCreate, so tv_message is already set when
			// showMsg reads it.
			super.show();
			showMsg();
		} catch (Exception e) {
		}
	}

}
