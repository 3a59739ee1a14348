/*
 * Registers a user by phone number and SMS code. Tapping the code button runs SmsTask, which
 * starts a 60-second countdown on timerHandler. Once the server accepts the request, SmsTask
 * registers SmsObserver on the SMS provider, so an incoming code fills the code field through
 * smsHandler. Tapping the register button runs RegisterTask, which registers, fetches the full
 * profile, caches and stores the user, and then opens the class named by the "target" extra, if
 * one is given. The countdown runnable, the observer and the current SmsTask are shared fields,
 * and finish() stops all three.
 */
package com.obmerex.easycar.activity;

import android.content.ContentResolver;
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

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends AbstractFragmentActivity implements
		View.OnClickListener {
	// Tag ID
	protected final String TAG = RegisterActivity.class.getSimpleName();
	private ProgressDialogCustom myProgressDialog;
	private EditText phoneTxt;
	private EditText authTxt;
	private Button authBtn;
	private Button loginBtn;
	/**
	 * Fully qualified class name of the activity to open after a successful registration, read
	 * from the "target" extra in onCreate.
	 */
	private String targetClass = "";
	private SmsObserver smsObserver;
	private SmsTask smsTask;
	private boolean isGoto = true;
	/**
	 * All extras of the launching intent, handed on to the target activity after registering.
	 */
	private Bundle targetBundle;
	private IUserDao userDao = new UserDaoImpl();
	/**
	 * Runs on the main thread. Message 1 is a countdown tick: it schedules the next run one second
	 * later and shows the seconds left. Any other message ends the countdown by cancelling the
	 * current SmsTask and restoring the button.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				timerHandler.postDelayed(runnable, 1000);
				authBtn.setText(count + "秒");
			} else {
				if (!smsTask.isCancelled()) {
					smsTask.cancel(true);
				}
				reset();
			}
		}
	};
	/**
	 * Seconds left in the countdown; each SmsTask sets it back to 60.
	 */
	private int count = 60;

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Example: starting from 60, the first run leaves 59 and shows "59秒". Each later run
			// subtracts one, until a run finds 0 and sends message 0, so the button is restored
			// about 60 seconds after the request.
			if (count >= 1) {
				count--;
				timerHandler.sendEmptyMessage(1);
			} else {
				timerHandler.sendEmptyMessage(0);
			}
		}
	};

	// 监听事件
	private Handler smsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Receives the code read by SmsObserver as msg.obj. A non-empty code stops the
			// countdown, fills the code field and restores the button.
			String authcode = (String) msg.obj;
			if (!TextUtils.isEmpty(authcode)) {
				timerHandler.removeCallbacks(runnable);
				authTxt.setText(authcode);
				reset();
			}
			// The observer is unregistered after any message, empty or not, so the next request
			// has to register a new one.
			if (smsObserver != null) {
				getContentResolver().unregisterContentObserver(smsObserver);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the login layout; the title and the main button text are switched to the register
		// wording below.
		setContentView(R.layout.login);
		if (getIntent() != null) {
			targetClass = getIntent().getStringExtra("target");
			targetBundle = getIntent().getExtras();
		}
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.register));
		phoneTxt = (EditText) findViewById(R.id.phone);
		authTxt = (EditText) findViewById(R.id.authCode);
		authBtn = (Button) findViewById(R.id.authBtn);
		loginBtn = (Button) findViewById(R.id.login);
		authBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		loginBtn.setText(getResources().getString(R.string.register));
		phoneTxt.requestFocus();
		// Shows the soft keyboard for the phone field after a 300 ms delay; the one-shot Timer
		// cancels itself once it has fired.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) RegisterActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(phoneTxt, 0);
				timer.cancel();
			}

		}, 300);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			finish();
			break;
		case R.id.login: // 注册
			String phone = phoneTxt.getText().toString();
			String authCode = authTxt.getText().toString();

			// Both fields must be non-empty before any request is made; the check stops at the
			// first empty field and shows a notice.
			if (TextUtils.isEmpty(phone)) {
				MessagePrompt.makeTextNotice(
						RegisterActivity.this,
						getResources().getString(R.string.input_phone_hint), 0);
				return;
			}
			if (TextUtils.isEmpty(authCode)) {
				MessagePrompt
						.makeTextNotice(
								RegisterActivity.this,
								getResources().getString(
										R.string.input_auth_code_hint), 0);
				return;
			}
			// Phone and code are passed in that order, and RegisterTask reads them as params[0]
			// and params[1].
			new RegisterTask().execute(new String[] { phone, authCode });
			break;
		case R.id.authBtn:
			String phone1 = phoneTxt.getText().toString();

			if (TextUtils.isEmpty(phone1)) {
				MessagePrompt.makeTextNotice(
						RegisterActivity.this,
						getResources().getString(R.string.input_phone_hint), 0);
				return;
			}
			// Each tap creates a new SmsTask and replaces this field, so timerHandler and finish()
			// act only on the latest request.
			smsTask = new SmsTask();
			smsTask.execute(new String[] { phone1 });
			break;
		}
	}

	/**
	 * Restores the code button's colour and label when the countdown ends, a code arrives or the
	 * request fails.
	 */
	private void reset() {
		authBtn.setTextColor(getResources().getColor(R.color.btn_bg));
		authBtn.setText("获取动态密码");
	}

	@Override
	public void startProgressDialog(int pageIndex) {

		// The dialog is created on the first call and reused by later calls.
		if (myProgressDialog == null) {

			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");

		}

		myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}

	class SmsTask extends AsyncTask<String, Intent, Response<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each request restarts the countdown from 60, with the first tick 100 ms later; the
			// ticks of a countdown still running are dropped, so only one chain runs.
			count = 60;
			authBtn.setTextColor(getResources().getColor(R.color.gray));
			timerHandler.removeCallbacksAndMessages(null);
			timerHandler.postDelayed(runnable, 100);
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			// Runs off the main thread, sending the phone number with a fixed CHECK_TYPE to
			// userDao.authCode.
			EpApplication application = (EpApplication) getApplication();
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("PHONE_NBR", params[0]);
			searchParam.setParam("CHECK_TYPE", "1");
			Response<String> response = userDao.authCode(application,
					searchParam);
			return response;
		}

		@Override
		protected void onPostExecute(Response<String> response) {
			super.onPostExecute(response);
			// A task cancelled by the end of the countdown or by finish() leaves the UI alone;
			// code "0" means the server accepted the request.
			if (!isCancelled()) {
				if ("0".equals(response.getCode())) {
					// 注册短信观察者 (the one of an earlier request goes first)
					if (smsObserver != null) {
						getContentResolver().unregisterContentObserver(smsObserver);
					}
					smsObserver = new SmsObserver(RegisterActivity.this,
							smsHandler);
					ContentResolver resolver = getContentResolver();
					resolver.registerContentObserver(
							Uri.parse("content://sms/"), true, smsObserver);
					authTxt.requestFocus();
					MessagePrompt.makeText(RegisterActivity.this, "请注意查收短信",
							Toast.LENGTH_SHORT);
				} else {
					// On failure the server message is shown, and the countdown is stopped at once
					// instead of running out.
					MessagePrompt.makeTextError(RegisterActivity.this,
							response.getMessage(), 0);
					timerHandler.removeCallbacks(runnable);
					reset();
				}
			}
		}
	}

	class RegisterTask extends AsyncTask<String, Intent, Response<User>> {
		/** The phone number registered, as submitted. */
		private String phone;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected Response<User> doInBackground(String... params) {
			EpApplication application = (EpApplication) getApplication();
			phone = params[0];
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("PHONE_NBR", params[0]);
			searchParam.setParam("AREA_ID", Constants.AREA_ID);
			searchParam.setParam("SMS_CODE", params[1]);
			searchParam.setParam("REGISTER_SOURCE", "ANDROID");
			Response<User> response = userDao.register(application, searchParam);
			if ("0".equals(response.getCode())) {
				SearchParam searchParam2 = new SearchParam();
				User u = response.getObject();
				searchParam2.setParam("CUS_ID", u.getId());
				Response<User> infoResponse = userDao.getInfo(application, searchParam2);
				if(infoResponse.getCode().equals("0")){
					User user = infoResponse.getObject();
					user.setId(u.getId());
					response.setObject(user);
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(Response<User> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			if ("0".equals(response.getCode())) {
				EpApplication application = (EpApplication) getApplication();
				// The submitted phone number is stored on the user before it is cached and saved.
				response.getObject().setPhoneNbr(phone);
				// The user is cached on the application, and the ACCOUNT_CHANGE local broadcast is
				// sent so local receivers learn that the account has changed.
				application.setmUser(response.getObject());
				LocalBroadcastManager.getInstance(RegisterActivity.this).sendBroadcast(new Intent("com.obmerex.easyCar.ACCOUNT_CHANGE"));
				// 先删除 再插入
				MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(
						RegisterActivity.this, Constants.DB_VERSION);
				DataBaseManager dataBaseManager = DataBaseManager
						.getInstance(helper);
				// openDatabase and closeDatabase bracket both the delete and the insert of the
				// stored user.
				SQLiteDatabase database = dataBaseManager.openDatabase();
				userDao.deleteUser(database);
				userDao.insertUser(database, application.getmUser());
				dataBaseManager.closeDatabase();

				User user = application == null ? null : application.getmUser();
				// The user id is registered as the only push tag, with the alias and the callback
				// passed as null.
				if (user != null) {
					Set<String> set = new LinkedHashSet<String>();
					set.add(user.getId());
					JPushInterface.setAliasAndTags(getApplicationContext(),
							null, set, null);
				}

				if (!StringUtil.isEmpty(targetClass)) {
					// 使用ClassLoader加载类
					try {
						// targetClass must be a fully qualified class name. Any exception while
						// loading or starting it is only printed, and the activity still finishes
						// below.
						ClassLoader loader = LoginActivity.class
								.getClassLoader();
						Class<?> cls = loader.loadClass(targetClass);
						Intent targetIntent = new Intent(RegisterActivity.this,
								cls);
						// The target receives every extra this activity was started with,
						// including the "target" entry itself.
						if (targetBundle != null) {
							targetIntent.putExtras(targetBundle);
						}
						startActivity(targetIntent);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				finish();
			} else {
				// On failure the screen stays open, so the user can edit the fields and try again.
				MessagePrompt.makeTextError(RegisterActivity.this,
						response.getMessage(), 0);
			}
		}
	}

	@Override
	public void finish() {
		// After closing, stops the pending code request, the countdown and the SMS observer, then
		// applies the back animation.
		super.finish();
		if (smsTask != null && !smsTask.isCancelled()) {
			smsTask.cancel(true);
		}
		if (timerHandler != null) {
			timerHandler.removeCallbacks(runnable);
		}
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the overridden finish() so its cleanup runs, and false is then
		// returned; every other key is passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
