/*
 * A dialog in the custom progress style, centred on screen, with a message line that disappears
 * when its text is null or empty.
 */
package com.obmerex.easycar.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.obmerex.easycar.R;

/**
 * 自定义的进度对话框：转圈和其下的提示文字，文字为空时不显示
 */
public class ProgressDialogCustom extends Dialog {

	public ProgressDialogCustom(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.progressdialog);
		// The dialog's window is placed at the centre of the screen.
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}

	public void setMessage(String message) {
		// The message view is looked up on every call. If the layout has no such view, the message
		// is silently dropped.
		TextView msgView = (TextView) findViewById(R.id.id_tv_loadingmsg);
		if (msgView != null) {
			msgView.setText(message);
			msgView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		}
	}
}
