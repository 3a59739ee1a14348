/*
 * Takes a VIP cooperation code from the user and checks it with the server before opening
 * WashOrderActivity. onCreate reads an optional "title" extra for the header, and findViews wires
 * the back and verify buttons to onClick. A non-empty code starts AuthCodeTask, which shows the
 * progress dialog, calls orderDao.vipCodeCheck in the background and, back on the main thread,
 * opens the wash order screen or shows the server's error message.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IOrderDao;
import com.obmerex.easycar.dao.impl.OrderDaoImpl;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.widget.MessagePrompt;

/**
 * VIP合作码验证界面
 *
 */
public class VipOrderActivity extends AbstractFragmentActivity implements View.OnClickListener {
	/**
	 * VIP验证码
	 */
	private EditText authCode;
	
	private IOrderDao orderDao = new OrderDaoImpl();
	
	private ProgressDialogCustom myProgressDialog;
	
	/**
	 * Stays empty when the intent has no extras.
	 */
	private String tabName ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i =getIntent(); 
        Bundle bundle=i.getExtras();  
        if(bundle != null){
        	tabName =  bundle.getString("title");
        }
        setContentView(R.layout.vip_order);
        findViews();
	}
	
	private void findViews(){
		TextView topTitleView = (TextView) findViewById(R.id.title);
		topTitleView.setText(tabName);
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		authCode = (EditText) findViewById(R.id.authCode);
		Button authBtn = (Button) findViewById(R.id.authBtn);
		authBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.authBtn:
				String code =authCode.getText().toString();
				// An empty field shows a notice and sends no request.
				if(TextUtils.isEmpty(code)){
					MessagePrompt.makeTextNotice(VipOrderActivity.this, "请输入VIP合作码", 0);
					return;
				}
				new AuthCodeTask().execute(code);
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the overridden finish() so the slide-back animation plays.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every close path here, including back and a successful check, uses this reverse
		// transition.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}
	
	@Override
	public void startProgressDialog(int pagingFlag) {
		// The dialog is built once and reused, and is shown only if not already visible, so
		// repeated calls never stack dialogs.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("VIP合作码验证中...");
		}
		if(!myProgressDialog.isShowing()){
			myProgressDialog.show();
		}
		
	}
	
	@Override
	public void stopProgressDialog(int pagingFlag) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
	
	/**
	 * 验证VIP合作码
	 *
	 */
	class AuthCodeTask extends AsyncTask<String, Intent, Response<String>> {
		
		@Override
		protected Response<String> doInBackground(String... params) {
			EpApplication app = (EpApplication)getApplication();
			SearchParam searchParam = new SearchParam();
			// The code travels to the server under the "DISCOUNT_NO" parameter; params[0] is the
			// string passed to execute.
			searchParam.setParam("DISCOUNT_NO", params[0]);
			Response<String> response = orderDao.vipCodeCheck(app, searchParam);
			return response;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected void onPostExecute(Response<String> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			// A response code of "0" counts as accepted; any other code shows the server's message
			// and keeps the user here to retry.
			if ("0".equals(response.getCode())) {
				Intent intent = new Intent(VipOrderActivity.this,WashOrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSubscribe", true);
				bundle.putString("title", "上门洗车");
				// The code is read again from the text field at this point rather than taken from
				// the value sent to the server.
				bundle.putString("vipCode", authCode.getText().toString());
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				// Finishing after the new screen starts means back from the wash order screen
				// doesn't return here.
				finish();
			}else{
				MessagePrompt.makeTextError(VipOrderActivity.this, response.getMessage(), 0);
			}
		}
	}
	
}
