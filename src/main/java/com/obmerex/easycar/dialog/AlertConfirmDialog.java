/*
 * Shows a modal confirm prompt with a caller-supplied title and message, styled with the tipdialog
 * theme. The constructor only stores the texts and the callback. onCreate sets the layout, looks
 * up and fills the views, then wires both buttons. Confirm dismisses and then runs the callback if
 * one was given, while cancel only dismisses.
 */
package com.obmerex.easycar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obmerex.easycar.R;

public class AlertConfirmDialog extends Dialog {

	private Context context = null;
	private TextView titleView = null;
	private TextView contentView = null;
	private Button confirmBtn = null;
	private Button cancelBtn = null;
	private ConfirmListener listener;
	private String title = "";
	private String content = "";

	public AlertConfirmDialog(Activity context, String title, String content, ConfirmListener listener) {
		super(context, R.style.tipdialog);
		this.context = context;
		this.title = title;
		this.content = content;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_confirm);
		findViews();
		setEvents();
	}

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout. The title
	 * and content are copied into the views only here, so changing the fields after onCreate does
	 * not update the screen.
	 */
	private void findViews() {
		titleView = (TextView) findViewById(R.id.titelText);
		contentView = (TextView) findViewById(R.id.contentText);
		confirmBtn = (Button) findViewById(R.id.confirm);
		cancelBtn = (Button) findViewById(R.id.cancel);
		titleView.setText(title);
		contentView.setText(content);
	}

	private void setEvents() {
		confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed before the callback runs, so whatever the callback opens
				// is not covered by this dialog. A null listener makes confirm behave like cancel.
				dismiss();
				if (listener != null) {
					listener.execute();
				}
			}
		});
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public interface ConfirmListener {
		public void execute();
	}

}
