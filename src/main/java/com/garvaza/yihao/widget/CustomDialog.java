/*
 * Builder collects a title, a message and up to two button texts with their listeners. create()
 * then builds the dialog in the WidgetDialog style and fills the views of dialog_custom; it does
 * not show the dialog.
 */
package com.garvaza.yihao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvaza.yihao.R;

/**
 * 应用样式的提示框：标题、内容和确定/取消两个按钮。按钮的监听收到对话框和 BUTTON_POSITIVE/NEGATIVE，
 * 由调用方自己 dismiss。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.WidgetDialog);
		// Setting the content here makes the layout's views reachable through findViewById right
		// after construction, which create() relies on.
		setContentView(R.layout.dialog_custom);
	}

	public static class Builder {
		private Context context;
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * A null title or message leaves that TextView empty.
		 */
		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			((TextView) dialog.findViewById(R.id.custom_dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.custom_dialog_message)).setText(message);
			setButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) dialog.findViewById(R.id.custom_dialog_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button without text is hidden, so setting only the positive button gives a
			// one-button dialog.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With text but a null listener, the button does nothing when clicked, not
					// even dismiss.
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
