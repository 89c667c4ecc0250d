/*
 * Builds a loading dialog from the dialog_loading layout with the given message, which a tap
 * outside does not close. The constructor is private, so callers go through createLoadingDialog.
 */
package com.garvaza.yihao.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garvaza.yihao.R;

/**
 * 加载中提示框：转圈的进度条和一行文字。
 */
public class CustomProgressDialog extends Dialog {

	private CustomProgressDialog(Context context, String msg) {
		super(context, R.style.WidgetDialog);
		// The layout must be set first, or the findViewById call below finds no view to put the
		// message in.
		setContentView(R.layout.dialog_loading);
		((TextView) findViewById(R.id.loading_dialog_message)).setText(msg);
		setCanceledOnTouchOutside(false);
	}

	public static Dialog createLoadingDialog(Context context, String msg) {
		return new CustomProgressDialog(context, msg);
	}
}
