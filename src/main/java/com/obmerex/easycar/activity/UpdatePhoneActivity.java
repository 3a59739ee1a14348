/*
 * Changes the user's phone number after an SMS code check, using the login layout with relabelled
 * views. The code button starts SmsTask, which starts a 60-second countdown on the button through
 * runnable and timerHandler and requests a code of type 2. On success it registers an SmsObserver,
 * which hands a code to smsHandler to fill the code field. The confirm button runs UpadteTask with
 * the phone and code. On success it updates the in-memory user, replaces the stored user row,
 * returns the phone as the activity result, broadcasts ACCOUNT_CHANGE and finishes. finish cancels
 * the task, stops the countdown and unregisters the observer.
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
import android.widget.TextView;
import android.widget.Toast;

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
import com.ky.android.library.widget.MessagePrompt;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改手机号码：输入新手机号、填写验证码
 *
 */
public class UpdatePhoneActivity extends AbstractFragmentActivity implements View.OnClickListener {
	protected final String TAG = UpdatePhoneActivity.class.getSimpleName(); 
	

	private EditText phoneTxt;
	private EditText authTxt;
	private Button authBtn;
	private Button loginBtn;
	private ProgressDialogCustom myProgressDialog;   //风火轮
	/**
	 * A new observer is registered after each successful code request. It is unregistered when
	 * smsHandler gets a message, before a later registration, or in finish.
	 */
	private SmsObserver smsObserver;  //短信内容监听
	
	private IUserDao userDao = new UserDaoImpl(); //用户接口

	/**
	 * Holds the latest code request so the countdown timeout and finish can cancel it.
	 */
	private SmsTask smsTask;   //获取验证码任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		TextView titleView = (TextView)findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.update_phone));
		phoneTxt = (EditText) findViewById(R.id.phone);
		authTxt = (EditText) findViewById(R.id.authCode);
		authBtn = (Button) findViewById(R.id.authBtn);
		loginBtn= (Button) findViewById(R.id.login);
		authBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		loginBtn.setText(getResources().getString(R.string.update_ok));
		phoneTxt.setHint(R.string.input_phone_hint2);
		
		//默认获取焦点
		phoneTxt.requestFocus();
		
		// Shows the keyboard for the phone field 300 ms after focus is requested; the timer
		// cancels itself after one run so its thread ends.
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
		case R.id.authBtn:   //读取验证码
			String phone1 = phoneTxt.getText().toString();
			if(TextUtils.isEmpty(phone1)){
				MessagePrompt.makeTextNotice(this, getResources().getString(R.string.input_phone_hint), Toast.LENGTH_SHORT);
			}else{
				smsTask = new SmsTask();
				// The phone number reaches doInBackground as params[0].
				smsTask.execute(phone1);
			}
			break;
		case R.id.login: //确认修改
			String phone = phoneTxt.getText().toString();//手机号
			String authCode = authTxt.getText().toString(); //验证码
			if (TextUtils.isEmpty(phone)) { // 手机号不能为空
				MessagePrompt.makeTextNotice(this,getResources().getString(R.string.input_phone_hint), Toast.LENGTH_SHORT);
			} else if(TextUtils.isEmpty(authCode)){ //验证码不能为空
				MessagePrompt.makeTextNotice(this, getResources().getString(R.string.input_auth_code_hint), Toast.LENGTH_SHORT);
			}else{
				// The order matters: doInBackground reads the phone from params[0] and the code
				// from params[1].
				new UpadteTask().execute(phone,authCode);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	
	/**
	 * The countdown loop: runnable lowers count and sends what=1, and this handler posts runnable
	 * again after 1 s and shows count. At 0 it cancels the code request and resets the button.
	 * Trace: the first run at 0.1 s shows "59秒", the run at 59.1 s shows "0秒", and the run at 60.1
	 * s sends 0 and resets.
	 */
	private Handler timerHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				//验证码获取时间
				postDelayed(runnable, 1000);
				authBtn.setText(count+"秒");
			}else{
				// smsTask is set here because only SmsTask.onPreExecute starts the countdown.
				if(!smsTask.isCancelled()){
					smsTask.cancel(true);
				}
				reset();
			}		
		}
	};
	
	/**
	 * Shared by runnable, timerHandler and SmsTask, which sets it back to 60 before each request.
	 */
	private int count = 60;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(count>=1){
				count--;
				timerHandler.sendEmptyMessage(1);
			}else{
				timerHandler.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * Runs on timeout, when a code arrives, or when a request fails, so the user can ask for
	 * another code.
	 */
	private void reset(){
		authBtn.setEnabled(true);
		authBtn.setTextColor(getResources().getColor(R.color.btn_bg));
		authBtn.setText("获取动态密码");
	}
	
	/**
	 * Receives the code as a String in msg.obj from the SmsObserver built with this handler. A
	 * non-empty code stops the countdown and fills the field. The observer is unregistered after
	 * any message, even an empty one.
	 */
	private Handler smsHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(!TextUtils.isEmpty((String)msg.obj)){
				timerHandler.removeCallbacks(runnable);
				authTxt.setText((String)msg.obj);
				reset();
			}
			if(smsObserver!=null){
				getContentResolver().unregisterContentObserver(smsObserver);
			}
		}
	};
	
	/**
	 * 获取验证码，成功后注册短信监听
	 *
	 */
	class SmsTask extends AsyncTask<String, Intent,  Response<String>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The button stays disabled from here until reset, so a second request cannot start
			// while the countdown runs.
			count = 60;
			authBtn.setEnabled(false);
			authBtn.setTextColor(getResources().getColor(R.color.gray));
			timerHandler.postDelayed(runnable, 100);
		}
		
		@Override
		protected void onPostExecute(Response<String> response) {
			super.onPostExecute(response);
			if(!isCancelled()){
				if ("0".equals(response.getCode())) {
					// The observer of an earlier request, still waiting for its SMS, goes first.
					if(smsObserver != null){
						getContentResolver().unregisterContentObserver(smsObserver);
					}
					smsObserver = new SmsObserver(UpdatePhoneActivity.this, smsHandler);
					// Passing true also reports changes under child URIs of the SMS provider.
					getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, smsObserver);
					authTxt.requestFocus();
					MessagePrompt.makeText(UpdatePhoneActivity.this, "请注意查收短信", Toast.LENGTH_SHORT);
				}else{
					MessagePrompt.makeTextError(UpdatePhoneActivity.this, response.getMessage(), Toast.LENGTH_SHORT);
					// On failure the countdown stops at once instead of running to 0.
					timerHandler.removeCallbacks(runnable);
					reset();
				}
	        	
	        }
		}
		@Override
		protected Response<String> doInBackground(
				String... params) {
			Response<String> response = null;
			EpApplication app = (EpApplication)getApplication();
			SearchParam param = new SearchParam();
			param.setParam("PHONE_NBR", params[0]);
			param.setParam("CHECK_TYPE", "2");    //修改手机号码时的验证码类型为2
			response = userDao.authCode(app, param);
			return response;
		}
	}
	
	/**
	 * 修改手机号码异步任务
	 *
	 */
	class UpadteTask extends AsyncTask<String, Intent,  Response<String>>{

		/** 提交的新手机号 */
		private String phone;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}
		@Override
		protected void onPostExecute(Response<String> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			if("0".equals(response.getCode())){
				
				EpApplication app = (EpApplication)getApplication(); 
				User user = app.getmUser();
				// phone was set in doInBackground from params[0], which AsyncTask runs before this
				// method.
				user.setPhoneNbr(phone);
				app.setmUser(user);
				
				// The stored user is replaced by deleting the row and inserting the updated user
				// between openDatabase and closeDatabase.
				MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(UpdatePhoneActivity.this,Constants.DB_VERSION);
				DataBaseManager databaseManager = DataBaseManager.getInstance(helper);
				SQLiteDatabase db = databaseManager.openDatabase();
		        userDao.deleteUser(db);
		        userDao.insertUser(db,app.getmUser());
		        databaseManager.closeDatabase();
				
				Intent data = new Intent();
				data.putExtra("phone", phone);
				// The caller receives the new number under the "phone" extra with RESULT_OK.
				setResult(RESULT_OK, data);
	        	
	        	LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(UpdatePhoneActivity.this);
	    		Intent intent = new Intent();
	    		intent.setAction("com.obmerex.easyCar.ACCOUNT_CHANGE");
	    		lbm.sendBroadcast(intent);
	    		
	    		finish();
	        }else{
	        	MessagePrompt.makeTextError(UpdatePhoneActivity.this, response.getMessage(), Toast.LENGTH_SHORT);
	        }
		}
		@Override
		protected Response<String> doInBackground(String... params) {
			Response<String> response = null;
			EpApplication app = (EpApplication)getApplication();
			User user = app == null ? null : app.getmUser();
			SearchParam param = new SearchParam();
			// An empty id is sent when there is no application or user.
			param.setParam("CUS_ID", (user == null ? "" : user.getId()));
			phone = params[0];
			param.setParam("PHONE_NBR", params[0]);
			param.setParam("SMS_CODE", params[1]);
			response = userDao.upadtePhone(app, param);
			return response;
		}
		
	}
	
	@Override
	public void startProgressDialog(int start) {
		if(myProgressDialog == null){
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		// show() is called on every start, whether or not the dialog is already showing.
		myProgressDialog.show();
	}
	
	@Override
	public void stopProgressDialog(int end) {
		if(myProgressDialog != null){
			myProgressDialog.dismiss();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Cleanup runs on every exit path through finish: cancel the pending code request, stop
		// the countdown, and remove the SMS observer.
		if(smsTask != null){
			if(!smsTask.isCancelled()){
				smsTask.cancel(true);
			}
		}
		if(timerHandler != null){
			timerHandler.removeCallbacks(runnable);
		}
		if(smsObserver != null){
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		//定义Activity退出时的渐出动画
		overridePendingTransition(R.anim.back_left_in,
				R.anim.back_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.finish();
			// The back key closes the screen with the exit animation; all other keys go to the
			// default handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


}
