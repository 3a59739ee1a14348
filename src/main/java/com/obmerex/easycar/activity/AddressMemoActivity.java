/*
 * Lets the user confirm and annotate where the car is parked, then saves that address in the
 * background. The screen shows the address passed in the intent and an edit box for an extra note.
 * On confirm it builds the final address text and sends a FINISH broadcast, then starts SaveTask
 * and closes itself. SaveTask sends the address fields and the current user's id to the address
 * DAO. On success it stores the returned id on the address and broadcasts the address under
 * CAR_ADDRESS. The address field and the edit box are shared with SaveTask and are read after the
 * screen has closed.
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

/**
 *
 * 注释 ： 车辆位置描述
 */
public class AddressMemoActivity extends AbstractFragmentActivity implements View.OnClickListener{
	private TextView textView;
	private Button btn;
	private EditText editText;
	private Address address;
	private String locationName= "";
	private IAddressDao addressDao = new AddressDaoImpl();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_memo);
		if(getIntent() != null){
			// This extra may be absent, which leaves address null. The confirm handler then
			// creates a new address object.
			address = getIntent().getParcelableExtra("address");
			locationName = getIntent().getStringExtra("name");
			
		}
		
		final ImageView backBtn = (ImageView)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);

		
		// This local variable shadows the textView field and is used only for the title. The field
		// is assigned from R.id.text further down.
		final TextView textView = (TextView)findViewById(R.id.title);
		textView.setText("详细位置描述");

		btn = (Button)findViewById(R.id.btn_right);
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(R.drawable.transparent);
		btn.setText(getResources().getString(R.string.button_ok));
		btn.setOnClickListener(this);
		
		
		editText = (EditText)findViewById(R.id.address);
		this.textView = (TextView)findViewById(R.id.text);
		if(address != null)
		{
			this.textView.setText(address.getParkAddress());
		}

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_right:
				// The required text is read from the text view filled with the incoming park
				// address, not from the edit box. An empty or whitespace-only value shows a prompt
				// and keeps the screen open.
				final String text = this.textView.getText().toString().trim();
				if(TextUtils.isEmpty(text))
				{
					MessagePrompt.makeTextNotice(this, "请输入"+getResources().getString(R.string.car_address), Toast.LENGTH_SHORT);
				}else
				{
					final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
				    final Intent intent = new Intent();
				    intent.setAction("com.obmerex.easyCar.FINISH");
					// This broadcast goes out before the save starts, so its listeners are told
					// whether or not the save later succeeds.
					broadcastManager.sendBroadcast(intent);
					
					
					// When no address came in, the coordinates are set to empty strings, and the
					// save sends those blanks.
					if(address == null)
					{
						address = new Address();
						address.setParkAddressLatitude("");
						address.setParkAddressLongitude("");
					}
					String txt = "";
					if(!TextUtils.isEmpty(editText.getText().toString().trim()))
					{
						// The emptiness check trims the note, but the note goes in untrimmed. For
						// example, "Lot B" with the note " level 2" becomes "Lot B( level 2)".
						txt = "("+editText.getText().toString()+")";
					}
					address.setParkAddress(text+txt);
					
					
					// The save runs in the background after finish(); SaveTask reads address and
					// editText later and broadcasts CAR_ADDRESS with the new id once it is saved.
					new SaveTask().execute();
					
					finish();
				}
				break;
				
			case R.id.btn_back:
				// Going back closes the screen without saving or broadcasting anything.
				finish();
				break;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Every close path goes through this override, including the back key and the confirm
		// button, so each one plays the back animation.
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		// The back key is handled by finish(). All other keys skip the superclass handling and are
		// reported as not handled.
		return false;
	}
	  // 保存地址
 	class SaveTask extends AsyncTask<String, Integer, Response<String>>{



 		@Override
 		protected Response<String> doInBackground(String... params) {
 			EpApplication application = (EpApplication)getApplication();
 			// A missing application or user results in an empty CUS_ID being sent.
 			User user = application == null ? null : application.getmUser();
 			SearchParam searchParam = new SearchParam();
 			searchParam.setParam("CUS_ID", user == null ? "" : user.getId());
 			searchParam.setParam("PARK_ADDRESS", address.getParkAddress());
 			searchParam.setParam("PARK_ADDR_LONGITUDE", address.getParkAddressLongitude());
 			searchParam.setParam("PARK_ADDR_LATITUDE", address.getParkAddressLatitude());
 			// REMARK carries the raw note on its own, even though PARK_ADDRESS already has a copy
 			// of it in parentheses.
 			searchParam.setParam("REMARK", editText.getText().toString());
 			Response<String> response = addressDao.addAddressInfo(application, searchParam);
 			return response;
 		}

 		@Override
 		protected void onPostExecute(Response<String> response) {
 			super.onPostExecute(response);
 			// Only code "0" counts as success. The response object is then the new address id,
 			// which is set before the address is broadcast.
 			if("0".equals(response.getCode()))
 			{
 				Log.d("AddressMemoActivity", "新增车辆地址成功");
 				address.setId(response.getObject());
 				Intent intent1 = new Intent();
 				intent1.setAction("com.obmerex.easyCar.CAR_ADDRESS");
 				intent1.putExtra("address", address);
 				LocalBroadcastManager.getInstance(AddressMemoActivity.this).sendBroadcast(intent1);
 			}else
 			{
 				// On failure the server message is only logged. No prompt is shown, because the
 				// activity has already finished.
 				Log.d("AddressMemoActivity", response.getMessage());
 			}
			
 		}

 	}

	@Override
	public void startProgressDialog(int reqCode) {
		
	}

	@Override
	public void stopProgressDialog(int reqCode) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
