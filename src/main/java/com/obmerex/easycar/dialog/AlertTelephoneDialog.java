/*
 * Asks the user for a phone number in a modal dialog and hands the typed text to a callback. The
 * views are bound in onCreate after the layout is set. On confirm the input is checked: a
 * non-empty entry dismisses the dialog and reaches the listener, while an empty one shows a toast
 * and leaves the dialog open for another try. Cancel dismisses without calling back.
 */
package com.obmerex.easycar.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.easycar.R;
import com.ky.android.library.util.StringUtil;

public class AlertTelephoneDialog extends Dialog {

	private Context context = null;
	private TextView titleView = null;
	private EditText telephoneView = null;
	private Button confirmBtn = null;
	private Button cancelBtn = null;
	private ConfirmListener listener;
	private String title = "";

	public AlertTelephoneDialog(Activity context, String title, ConfirmListener listener) {
		super(context, R.style.tipdialog);
		this.context = context;
		this.title = title;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_telephone);
		findViews();
		setEvents();
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.titelText);
		telephoneView = (EditText) findViewById(R.id.telephone);
		confirmBtn = (Button) findViewById(R.id.confirm);
		cancelBtn = (Button) findViewById(R.id.cancel);
		titleView.setText(title);
	}

	private void setEvents() {
		confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is passed on exactly as typed, with no trimming or format check here.
				// Only what StringUtil.isEmpty treats as empty is rejected.
				String telephone = telephoneView.getText().toString();
				if (StringUtil.isEmpty(telephone)) {
					// The toast uses the Activity stored by the constructor as its context, and
					// the dialog stays open.
					Toast.makeText(context, "请输入转赠手机号", Toast.LENGTH_SHORT).show();
				} else {
					dismiss();
					if (listener != null) {
						listener.execute(telephone);
					}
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
		public void execute(String telephone);
	}

}
