/*
 * Lets the logged-in user enter a membership card number and bind it through IUserDao.bindCard.
 * The bind button rejects empty or whitespace-only input, then SaveTask shows a progress dialog,
 * sends the customer id and trimmed number in the background, and handles the reply on the UI
 * thread. On code "0" the cached User in EpApplication gets the new card number before the result
 * is set and the broadcast is sent; any other code shows the server message and keeps the screen
 * open. Back, through either the button or the key, finishes with RESULT_CANCELED.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.widget.MessagePrompt;

/**
 * Binds a membership card number to the current user. On success it returns the number under
 * "card_no" and broadcasts "com.obmerex.easyCar.BIND" within the app.
 */
public class CardBindActivity extends AbstractFragmentActivity implements
		OnClickListener {
	/**
	 * Holds the card number; each use reads it again and trims it, so all steps see the same
	 * value.
	 */
	private EditText editText;
	private Button btn;
	private ProgressDialogCustom myProgressDialog;
	private IUserDao userDao = new UserDaoImpl();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_bind);
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("会员卡绑定");

		btn = (Button) findViewById(R.id.login);
		btn.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.address);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			// Trimming makes whitespace-only input count as empty.
			String str = editText.getText().toString().trim();
			if (TextUtils.isEmpty(str)) {
				MessagePrompt.makeTextNotice(this, "请输入卡号", 0);
				return;
			}
			// The number is not passed as a parameter; the task reads editText itself.
			new SaveTask().execute();
			break;
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key returns false here; only back is acted on, and other keys are not passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return false;
	}

	/** 显示带消息的进度框 */
	@Override
	public void startProgressDialog(int what) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	/** 关闭进度对话框 */
	@Override
	public void stopProgressDialog(int whichFrom) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	class SaveTask extends AsyncTask<String, Integer, Response<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the UI thread before the network call begins.
			startProgressDialog(0);
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			EpApplication application = (EpApplication) getApplication();
			User user = application == null ? null : application.getmUser();

			SearchParam param = new SearchParam();
			// With no logged-in user the customer id is sent as an empty string.
			param.setParam("CUS_ID", user == null ? "" : user.getId());
			param.setParam("CARD_NO", editText.getText().toString().trim());

			return userDao.bindCard(application, param);
		}

		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			stopProgressDialog(0);
			// Code "0" is the only value treated as a successful bind.
			if ("0".equals(result.getCode())) {
				EpApplication application = (EpApplication) getApplication();
				User user = application == null ? null : application.getmUser();
				// With no cached user the local update is skipped, but the result and broadcast
				// are still sent.
				if (user != null){
					user.setCardNo(editText.getText().toString().trim());
					application.setmUser(user);
				}
				MessagePrompt.makeTextRight(CardBindActivity.this, "绑定成功", 0);
				Intent intent = new Intent();
				intent.putExtra("card_no", editText.getText().toString().trim());
				setResult(RESULT_OK, intent);
				// finish() only schedules the close, so the broadcast below is still sent after
				// it.
				finish();
				// 发送广播
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
						.getInstance(CardBindActivity.this);
				Intent intent2 = new Intent();
				intent2.setAction("com.obmerex.easyCar.BIND");
				localBroadcastManager.sendBroadcast(intent2);
			} else {
				// On failure the screen stays open and shows the server's message so the user can
				// retry.
				MessagePrompt.makeTextNotice(CardBindActivity.this,
						result.getMessage(), 0);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};
}
