/*
 * Entry screen that forwards to MainActivity, passing isBuy=true when the button is tapped or
 * isBuy=false when a 3-second timer runs out. The back key exits only if pressed twice within 2
 * seconds: the first press sets isExit and shows a toast, and a delayed Handler message clears the
 * flag.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obmerex.easycar.R;

/**
 * 主页界面
 */
public class HomeActivity extends AbstractFragmentActivity implements View.OnClickListener{
	
	private boolean isExit = false;
	/**
	 * Runs 3000 ms with a 1 ms tick interval; onTick does nothing, and only onFinish acts.
	 */
	private CountDownTimer promptTimer = new CountDownTimer(3000, 1) {

		@Override
		public void onTick(long millisUntilFinished) {}

		@Override
		public void onFinish() {
			gotoNext(false);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.home);
	
		Button enterBtn = (Button)findViewById(R.id.login);
		enterBtn.setOnClickListener(this);
		
		promptTimer.start();
	}
	@Override
	public void onClick(View v) {
		promptTimer.cancel();
		gotoNext(true);
	}
	
	private void gotoNext(boolean isBuy) {
		// This is also reached from the timer's onFinish, and finish() keeps this screen off the
		// back stack.
		promptTimer.cancel();
		
		Intent intent = new Intent(this, MainActivity.class);
		Bundle b = new Bundle();
		b.putBoolean("isBuy", isBuy);
		intent.putExtras(b);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	public void startProgressDialog(int titleId) {
		
	}

	@Override
	public void stopProgressDialog(int titleId) {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private void exit() {
		Log.i("main", "isExit="+isExit);
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.exit_disc),
					Toast.LENGTH_SHORT).show();
			// After 2 seconds mHandler clears isExit, so a later single press only shows the toast
			// again.
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// Cancelling keeps the timer from opening MainActivity after the exit.
			promptTimer.cancel();
			systemExit();
		}
	}
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};
}
