/*
 * Runs a phone-number login in which the user requests an SMS code and then submits it with the
 * phone number. After a code request, a 60-second countdown disables the request button, and an
 * SMS content observer can fill the code field on its own; the countdown Handler and Runnable
 * share the count field. On a successful login, a background task also fetches the user's profile.
 * The result then updates the application user, the local SQLite user table and the push tags, an
 * account-change broadcast goes out, and an optional target activity named in the launching intent
 * is opened. finish() stops the SMS task, the countdown and the observer.
 */
package com.obmerex.easycar.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.observer.SmsObserver;
import com.obmerex.easycar.sqlite.DataBaseManager;
import com.obmerex.easycar.sqlite.MySQLiteOpenHelper;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.util.StringUtil;
import com.ky.android.library.widget.MessagePrompt;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录
 */
public class LoginActivity extends AbstractFragmentActivity implements
		View.OnClickListener {
	protected final String TAG = LoginActivity.class.getSimpleName();

	/** 手机号码 */
	private EditText phoneTxt;
	/** 验证码 */
	private EditText authTxt;
	/** 获取验证码 */
	private Button authBtn;
	/** 登录 */
	private Button loginBtn;
	/** 用户注册 */
	private Button registerBtn;
	/** 延时进度 */
	private ProgressDialogCustom myProgressDialog;
	/** 用户DAO */
	private IUserDao userDao = new UserDaoImpl();
	/** 目标页面 */
	private String targetClass = "";
	/** 跳转识别 */
	private boolean isGoto = true;
	/**
	 * Extras of the launching intent, passed on as they are to the register screen or to the
	 * target activity after login.
	 */
	private Bundle targetBundle;

	/**
	 * 计时器
	 */
	private Handler timerHandler = new Handler() {
		// A message with what 1 is a tick: it schedules the runnable again one second later and
		// shows the seconds left. Any other value means the countdown has run out, so the SMS
		// request is cancelled if it is still running and the button is restored.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				postDelayed(runnable, 1000);
				authBtn.setText(count + "秒");
			} else {
				if (!smsTask.isCancelled())
					smsTask.cancel(true);
				reset();
			}
		}
	};

	/** 计时总时间 */
	private int count = 60;

	/**
	 * 计时任务
	 */
	private Runnable runnable = new Runnable() {

		// Each run lowers count and posts a tick; once count is 0 it posts what 0 instead.
		// Example: from 60 the button shows 59, 58, down to 0 at one-second steps, and the run
		// after that ends the countdown.
		@Override
		public void run() {
			if (count >= 1) {
				count--;
				timerHandler.sendEmptyMessage(1);
			} else {
				timerHandler.sendEmptyMessage(0);
			}
		}
	};

	/**
	 * The latest code request; each tap of the request button replaces it.
	 */
	private SmsTask smsTask;

	/**
	 * Registered after a code request succeeds. It is unregistered when a message arrives, before
	 * a new one is registered, and in finish().
	 */
	private SmsObserver smsObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// target is a fully qualified class name, loaded by name in LoginTask.onPostExecute once
		// login succeeds.
		if (getIntent() != null) {
			targetClass = getIntent().getStringExtra("target");
			targetBundle = getIntent().getExtras();
		}
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.login));

		phoneTxt = (EditText) findViewById(R.id.phone);
		authTxt = (EditText) findViewById(R.id.authCode);

		authBtn = (Button) findViewById(R.id.authBtn);
		loginBtn = (Button) findViewById(R.id.login);

		registerBtn = (Button) findViewById(R.id.register);
		registerBtn.setVisibility(View.VISIBLE);

		authBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		registerBtn.setOnClickListener(this);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loginBtn
				.getLayoutParams();
		// The left margin is 10 times the inherited screenDenty value, truncated to int.
		params.leftMargin = (int) (10 * screenDenty);
		loginBtn.setLayoutParams(params);

		// 延时弹出软键盘
		phoneTxt.requestFocus();
		// A one-shot timer shows the keyboard 300 ms after creation, and its task cancels the
		// timer after that single run so the timer thread stops.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneTxt, 0);
				timer.cancel();
			}
		}, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// With isGoto cleared, finish() plays the reverse slide animation.
			isGoto = false;
			finish();
			break;
		case R.id.authBtn:
			String phone = phoneTxt.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				MessagePrompt.makeTextNotice(LoginActivity.this, getResources()
						.getString(R.string.input_phone_hint),
						Toast.LENGTH_SHORT);
				return;
			}
			// A new task is created on each tap, since an AsyncTask runs only once. Its
			// onPreExecute disables the button, which blocks repeat taps until reset().
			smsTask = new SmsTask();
			smsTask.execute(phone);
			break;
		case R.id.register:
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			if (targetBundle != null) {
				intent.putExtras(targetBundle);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			// isGoto stays true here, so finish() keeps the forward animation that was just set.
			finish();
			break;
		case R.id.login:
			String phoneTmp = phoneTxt.getText().toString();
			String authCode = authTxt.getText().toString();
			if (TextUtils.isEmpty(phoneTmp)) {
				MessagePrompt.makeTextNotice(LoginActivity.this, getResources()
						.getString(R.string.input_phone_hint),
						Toast.LENGTH_SHORT);
				return;
			}
			if (TextUtils.isEmpty(authCode)) {
				MessagePrompt.makeTextNotice(LoginActivity.this, getResources()
						.getString(R.string.input_auth_code_hint),
						Toast.LENGTH_SHORT);
				return;
			}
			// Phone first, code second; doInBackground reads them as str[0] and str[1].
			new LoginTask().execute(phoneTmp, authCode);
			break;
		}
	}

	/**
	 * 重置
	 */
	private void reset() {
		authBtn.setEnabled(true);
		authBtn.setTextColor(getResources().getColor(R.color.btn_bg)); // 字体颜色
		authBtn.setText("获取动态密码"); // 设置显示文字
	}

	/**
	 * 短信任务
	 */
	class SmsTask extends AsyncTask<String, Intent, Response<String>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Resetting count to 60 and posting the runnable after 100 ms starts the countdown
			// before the server has replied.
			count = 60;
			authBtn.setEnabled(false);
			authBtn.setTextColor(getResources().getColor(R.color.gray)); // 字体颜色
			timerHandler.postDelayed(runnable, 100);
		}

		@Override
		protected Response<String> doInBackground(String... str) {
			EpApplication ep = (EpApplication) getApplication();
			SearchParam search = new SearchParam();
			search.setParam("PHONE_NBR", str[0]);
			search.setParam("CHECK_TYPE", "0");
			Response<String> response = userDao.authCode(ep, search);
			return response;
		}

		@Override
		protected void onPostExecute(Response<String> response) {
			super.onPostExecute(response);
			// A task cancelled by the countdown ending or by finish() leaves the views untouched.
			if (!isCancelled()) {
				// Code "0" counts as success. On any other code the server message is shown, and
				// the countdown is stopped early so the button can be used again.
				if ("0".equals(response.getCode())) {
					// The observer of an earlier request, still waiting for its SMS, goes first.
					if (smsObserver != null)
						getContentResolver().unregisterContentObserver(smsObserver);
					smsObserver = new SmsObserver(LoginActivity.this,
							smsHandler);
					// Watches the SMS content provider and its descendants; SmsObserver reports to
					// smsHandler.
					getContentResolver().registerContentObserver(
							Uri.parse("content://sms/"), true, smsObserver);
					authTxt.requestFocus();
					MessagePrompt.makeText(LoginActivity.this,
							"请注意查收短信", Toast.LENGTH_SHORT);
				} else {
					MessagePrompt.makeTextError(LoginActivity.this,
							response.getMessage(), Toast.LENGTH_SHORT);
					timerHandler.removeCallbacks(runnable);
					reset();
				}
			}

		}

	}

	/**
	 * 短信监听
	 */
	private Handler smsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A non-empty string in msg.obj is taken as the received code: it fills the field and
			// ends the countdown. The observer is unregistered on every message, including an
			// empty one.
			if (!TextUtils.isEmpty((String) msg.obj)) {
				timerHandler.removeCallbacks(runnable);
				authTxt.setText((String) msg.obj);
				reset();
			}
			if (smsObserver != null)
				getContentResolver().unregisterContentObserver(smsObserver);
		}
	};

	/**
	 * 登录任务
	 */
	class LoginTask extends AsyncTask<String, Intent, Response<User>> {

		/** 登录的手机号码，即提交的号码 */
		private String phone;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected Response<User> doInBackground(String... str) {
			EpApplication ep = (EpApplication) getApplication();
			// Kept so onPostExecute can set the submitted number on the user.
			phone = str[0];
			SearchParam search = new SearchParam();
			search.setParam("PHONE_NBR", str[0]);
			search.setParam("SMS_CODE", str[1]);
			Response<User> response = userDao.login(ep, search);
			// After login succeeds, a second request fetches the profile by customer id. If that
			// also returns "0", the profile replaces the login user but keeps its id; otherwise
			// the login user is returned unchanged.
			if ("0".equals(response.getCode())){
				SearchParam searchInfo = new SearchParam();
				User user = response.getObject();
				searchInfo.setParam("CUS_ID", user.getId());
				Response<User> responseInfo = userDao.getInfo(ep, searchInfo);
				if(responseInfo.getCode().equals("0")){
					User userInfo = responseInfo.getObject();
					userInfo.setId(user.getId());
					response.setObject(userInfo);
				}
			}
			
			return response;
		}

		@Override
		protected void onPostExecute(Response<User> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			if ("0".equals(response.getCode())) {
				EpApplication ep = (EpApplication) getApplication();
				// The phone number is the one submitted, not what the field holds when the task
				// completes.
				response.getObject().setPhoneNbr(phone);
				ep.setmUser(response.getObject());
				// Listeners for this local broadcast are told that the account changed.
				LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("com.obmerex.easyCar.ACCOUNT_CHANGE"));

				// *****保存用户信息**********************************
				MySQLiteOpenHelper mSQLOpenHelper = MySQLiteOpenHelper
						.getInstance(LoginActivity.this, Constants.DB_VERSION);
				DataBaseManager mDatabaseManager = DataBaseManager
						.getInstance(mSQLOpenHelper);
				// Existing stored user rows are deleted before the new user is inserted, and the
				// database is released through the manager afterwards.
				SQLiteDatabase mDatabase = mDatabaseManager.openDatabase();
				userDao.deleteUser(mDatabase);
				userDao.insertUser(mDatabase, ep.getmUser());
				mDatabaseManager.closeDatabase();

				User user = ep == null ? null : ep.getmUser();
				if (user != null) {
					// Push registration sends a tag set holding only the user id, with a null
					// alias.
					final Set<String> tagSet = new LinkedHashSet<String>();
					tagSet.add(user.getId());
					final String alisa = null;
					JPushInterface.setAliasAndTags(getApplicationContext(),
							alisa, tagSet, null);
				}
				// A target class is loaded by name and started with the original extras. If
				// loading fails, the stack trace is printed and the login screen still closes.
				if (!StringUtil.isEmpty(targetClass)) {
					try {
						Class<?> clazz;
						ClassLoader loader = LoginActivity.class
								.getClassLoader();
						clazz = loader.loadClass(targetClass);
						Intent intent = new Intent(LoginActivity.this, clazz);
						if (targetBundle != null) {
							intent.putExtras(targetBundle);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				finish();
			} else {
				MessagePrompt.makeTextError(LoginActivity.this,
						response.getMessage(), Toast.LENGTH_SHORT);
			}
		}

	}

	/**
	 * The dialog is built on first use and reused after that; the title argument is not read.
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
	public void finish() {
		super.finish();
		// Cleanup stops the SMS request, the countdown and the observer, so none of them touch
		// this screen's views after it closes.
		if (smsTask != null && !smsTask.isCancelled()) {
			smsTask.cancel(true);
		}
		if (timerHandler != null) {
			timerHandler.removeCallbacks(runnable);
		}
		if (smsObserver != null)
			getContentResolver().unregisterContentObserver(smsObserver);
		// isGoto is false only after the back button or the back key, and then the reverse
		// animation is used.
		if (!isGoto) {
			overridePendingTransition(R.anim.back_left_in,
					R.anim.back_right_out);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key finishes the screen with the back animation and returns false; any other
		// key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isGoto = false;
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
