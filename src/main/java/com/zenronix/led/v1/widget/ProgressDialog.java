/*
 * Builds a modal wait dialog that shows a message from a string resource and has a close control
 * that dismisses it. Touching outside does not cancel it, and each getInstance call creates a new
 * dialog for the given context.
 */
package com.zenronix.led.v1.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenronix.led.v1.R;

/**
 * 等待对话框(layout/progress_dialog), 每次调用 getInstance 都新建一个, 绑定到调用的界面
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int msgRes) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.progress_dialog);
		setCanceledOnTouchOutside(false);
		((TextView) findViewById(R.id.tv_message)).setText(msgRes);
		findViewById(R.id.progress_colse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Nothing is cached, so each call returns a separate dialog that is not yet shown.
	 */
	public static ProgressDialog getInstance(Context context, int msgRes) {
		return new ProgressDialog(context, msgRes);
	}
}
