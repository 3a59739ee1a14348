/*
 * Lets the user type a parking address by hand, or jump straight to the map screen. A non-empty
 * trimmed entry is passed to AddressMapActivity as the "goAddress" extra for lookup there.
 * SaveTask can post a typed address to the server for the current user. On success it broadcasts
 * FINISH and then CAR_ADDRESS with the new Address, so AddressHisActivity closes and the receiving
 * screen gets the address. The overridden finish gives every exit path the same slide-out
 * animation.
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
import com.obmerex.easycar.mode.User;
import com.ky.android.library.widget.MessagePrompt;

public class AddressManualActivity extends AbstractFragmentActivity implements View.OnClickListener{
	
	private Button btn;
	private EditText editText;
	
	private IAddressDao addressDao = new AddressDaoImpl();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manual);
		
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		TextView titile = (TextView) findViewById(R.id.title);
		titile.setText(getResources().getString(R.string.car_address));
		
		Button right_btn = (Button) findViewById(R.id.btn_right);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setBackgroundResource(R.drawable.transparent);
		right_btn.setText("地图");
		right_btn.setOnClickListener(this);
		
		
		btn = (Button) findViewById(R.id.ok);
		btn.setOnClickListener(this);
		
		editText = (EditText) findViewById(R.id.address);
		
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			startActivity(new Intent(AddressManualActivity.this,AddressMapActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.ok:
			// Surrounding whitespace is trimmed, so input of only spaces counts as empty and shows
			// the prompt.
			String input = editText.getText().toString().trim();
			if(TextUtils.isEmpty(input)){
				MessagePrompt.makeTextNotice(this, "请输入"+getResources().getString(R.string.car_address), 0);
				break;
			}
			Intent intent = new Intent(this,AddressMapActivity.class);
			intent.putExtra("goAddress", input);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	@Override
	public void startProgressDialog(int i) {
		
	}

	@Override
	public void stopProgressDialog(int i) {
		
	}
	
	class SaveTask extends AsyncTask<String, Integer, Response<String>> {
		
		@Override
		protected Response<String> doInBackground(String... params) {
			EpApplication application = (EpApplication) getApplication();
			User u = null;
			if(null != application){
				u = application.getmUser();
			}
			String custId = "";
			if(u != null){
				custId = u.getId();
			}
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("CUS_ID", custId);
			searchParam.setParam("PARK_ADDRESS", editText.getText().toString().trim());
			searchParam.setParam("PARK_ADDR_LONGITUDE", "");
			searchParam.setParam("PARK_ADDR_LATITUDE", "");
			searchParam.setParam("REMARK", "");
			return addressDao.addAddressInfo(application, searchParam);
		}

		
		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			// A code of "0" means success, and the response object holds the new address id.
			if("0".equals(result.getCode())){
				//添加成功
				Log.d("AddressManualActivity","新增车辆地址成功");
				Toast.makeText(AddressManualActivity.this, "新增车辆地址成功", Toast.LENGTH_SHORT).show();
				LocalBroadcastManager mLocalBroadcastManager =  LocalBroadcastManager.getInstance(AddressManualActivity.this);
				//finish
				Intent intent1 = new Intent();
				// Sent first so AddressHisActivity, which listens for FINISH, closes before the
				// address broadcast goes out.
				intent1.setAction("com.obmerex.easyCar.FINISH");
				mLocalBroadcastManager.sendBroadcast(intent1);
				Intent intent2 = new Intent();
		        intent2.setAction("com.obmerex.easyCar.CAR_ADDRESS");
		        // The broadcast Address mirrors the saved fields, with empty coordinates; a
		        // receiver that range-checks only addresses with both coordinates will skip this
		        // one.
		        Address address = new Address();
		        address.setId(result.getObject());
		        address.setParkAddress(editText.getText().toString().trim());
		        address.setParkAddressLongitude("");
		        address.setParkAddressLatitude("");
		        address.setRemark("");
		        intent2.putExtra("address", address);
		        mLocalBroadcastManager.sendBroadcast(intent2);
				AddressManualActivity.this.finish();
			}else{
				//提示
				Log.d("AddressManualActivity",result.getMessage());
				Toast.makeText(AddressManualActivity.this, "新增车辆地址失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
