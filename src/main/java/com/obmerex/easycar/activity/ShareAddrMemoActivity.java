/*
 * Lets the user add an optional memo to a car's parking address and share it for an order.
 * onCreate reads the address, a name and the order id from the intent and shows the park address.
 * The right-hand button checks that address text, broadcasts FINISH locally, and appends the memo
 * in parentheses to the address. It then starts SaveTask and broadcasts CAR_ADDRESS with the
 * changed address. SaveTask sends the order id, coordinates and address name to the DAO behind a
 * non-cancelable dialog. It closes the screen on code "0" and otherwise shows the server's
 * message.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IAddressDao;
import com.obmerex.easycar.dao.impl.AddressDaoImpl;
import com.obmerex.easycar.mode.Address;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.widget.MessagePrompt;

/**
 * 分享车辆地址时添加备注
 *
 */
public class ShareAddrMemoActivity extends AbstractFragmentActivity implements View.OnClickListener {

	private ProgressDialogCustom myProgressDialog;
	private Button btn;
	private EditText editText;
	private TextView textView;
	
	private Address address;
	private String locationName = "";
	private String orderId = "";

	private IAddressDao addressDao = new AddressDaoImpl();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_memo);
		if(getIntent() != null){
			// The address can be null when the intent lacks it; onClick reports an error in that
			// case instead of saving.
			address = getIntent().getParcelableExtra("address");
			locationName = getIntent().getStringExtra("name");
			orderId = getIntent().getStringExtra("order_id");
		}
		
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		TextView titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText("详细位置描述");
		
		btn = (Button) findViewById(R.id.btn_right);
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(R.drawable.transparent);	//设置透明背景
		btn.setText(getResources().getString(R.string.button_ok));
		btn.setOnClickListener(this);
		
		editText =(EditText)findViewById(R.id.address);
		textView =(TextView)findViewById(R.id.text);
		
		if(address != null){
			textView.setText(address.getParkAddress());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_right: //完成
			// The required value is the park address shown in textView; the EditText holds only
			// the optional memo.
			String text = textView.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {  //车辆地址不能为空
				MessagePrompt.makeTextNotice(this, "请输入"+getResources().getString(R.string.car_address), Toast.LENGTH_SHORT);
			}else{
				//发送结束广播
				LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
				// The FINISH broadcast goes out before the address null check, so it is sent even
				// when sharing then fails.
				Intent intent1 = new Intent();
				intent1.setAction("com.obmerex.easyCar.FINISH");
				lbm.sendBroadcast(intent1);
				
				Intent intent2 = new Intent();
				intent2.setAction("com.obmerex.easyCar.CAR_ADDRESS");
				if(address == null){
					MessagePrompt.makeTextError(this, "分享车辆地址失败", Toast.LENGTH_SHORT);
				}else{
					String str = "";
					if(!TextUtils.isEmpty(editText.getText().toString().trim())){
						// The emptiness check trims the memo, but the untrimmed text is appended;
						// e.g. shown text "Lot B" and memo "near gate" give "Lot B(near gate)".
						str = "("+editText.getText().toString()+")";  //将备注用()括起来
					}
					// The shared Address object is changed here, before SaveTask reads it, so the
					// server receives the address with the memo appended.
					address.setParkAddress(text+str);
					// SaveTask runs asynchronously, so the CAR_ADDRESS broadcast below is sent at
					// once without waiting for the server's answer.
					new SaveTask().execute();
					intent2.putExtra("address", address);
					lbm.sendBroadcast(intent2);
				}
			}
			break;
		}
	}
	
	//设置finish动画
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in,R.anim.back_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.finish();
		}
		return false;
	}

	@Override
	public void startProgressDialog(int start) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
			// Taps outside and the back key cannot dismiss the dialog, so it stays up until
			// onPostExecute calls stopProgressDialog.
			myProgressDialog.setCanceledOnTouchOutside(false);
			myProgressDialog.setCancelable(false);
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int end) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
	/*
	 * 保存车辆地址
	 */
	class SaveTask extends AsyncTask<String, Integer, Response<String>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			Response<String> response = null;
			EpApplication app = (EpApplication)getApplication();
			SearchParam param = new SearchParam();
			param.setParam("ORDER_ID", orderId);
			// The coordinates and name come from the address object that onClick updated, so they
			// describe the same place.
			param.setParam("SHARE_ADDR_LONGITUDE", address.getParkAddressLongitude());
			param.setParam("SHARE_ADDR_LATITUDE", address.getParkAddressLatitude());
			param.setParam("SHARE_ADDR_NAME", address.getParkAddress());
			response = addressDao.shareAddressInfo(app, param);
			return response;
		}

		@Override
		protected void onPostExecute(Response<String> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			
			if("0".equals(response.getCode())){
				MessagePrompt.makeTextRight(ShareAddrMemoActivity.this, "分享车辆地址成功", Toast.LENGTH_LONG);
				Log.d("AddressMemoActivity", "分享车辆地址成功");
				
				// The screen closes only on code "0"; on any other code it stays open and shows
				// the server's message.
				finish();
			}else{
				MessagePrompt.makeTextError(ShareAddrMemoActivity.this, response.getMessage(), Toast.LENGTH_LONG);
				Log.d("AddressMemoActivity", response.getMessage());
			}
		}
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
