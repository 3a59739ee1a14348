/*
 * Shows a centred logout confirmation whose confirm button starts a task that does no background
 * work. When the task completes, it clears the application user, sends the account-change
 * broadcast, deletes the locally stored user and returns RESULT_OK. The cancel button and the back
 * key return RESULT_CANCELED without changing anything.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.sqlite.DataBaseManager;
import com.obmerex.easycar.sqlite.MySQLiteOpenHelper;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;

public class LogoutDialogActivity extends AbstractFragmentActivity implements
		View.OnClickListener {
	protected final String TAG = LogoutDialogActivity.class.getSimpleName();

	/** 延时进度 */
	private ProgressDialogCustom myProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logout);

		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		// Example: on a 720-pixel-wide screen the dialog is 660 pixels wide.
		p.width = screenWidth - 60; // 宽度设置为屏幕宽度减60
		getWindow().setAttributes(p); // 设置生效
		getWindow().setGravity(Gravity.CENTER);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("退出?");

		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setVisibility(View.INVISIBLE);

		Button okBtn = (Button) findViewById(R.id.ok);
		okBtn.setOnClickListener(this);

		Button cancelBtn = (Button) findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// The progress dialog shows in onPreExecute, and all logout steps run in onPostExecute
			// on the main thread.
			new LogoutTask().execute();
			break;
		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * 注销任务
	 */
	class LogoutTask extends AsyncTask<String, Intent, Response<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected Response<String> doInBackground(String... str) {
			// No server call is made; the null result is not read by onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(Response<String> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);

			EpApplication ep = (EpApplication) getApplication();
			ep.setmUser(null);
			LocalBroadcastManager.getInstance(LogoutDialogActivity.this).sendBroadcast(new Intent("com.obmerex.easyCar.ACCOUNT_CHANGE"));

			// *****清除用户信息**********************************
			IUserDao userDao = new UserDaoImpl();
			MySQLiteOpenHelper mSQLOpenHelper = MySQLiteOpenHelper
					.getInstance(LogoutDialogActivity.this, Constants.DB_VERSION);
			DataBaseManager mDatabaseManager = DataBaseManager
					.getInstance(mSQLOpenHelper);
			// Uses the same database helpers as login and deletes the user rows that login
			// inserted.
			SQLiteDatabase mDatabase = mDatabaseManager.openDatabase();
			userDao.deleteUser(mDatabase);
			mDatabaseManager.closeDatabase();

			setResult(RESULT_OK);
			finish();
		}

	}

	/**
	 * Created once and reused; the title argument is ignored.
	 */
	@Override
	public void startProgressDialog(int title) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(int title) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key acts like cancel and returns false; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
