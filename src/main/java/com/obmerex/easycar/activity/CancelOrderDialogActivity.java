/*
 * Shows a dialog-style confirmation for cancelling the order whose id arrives in the "order_id"
 * extra. Confirming runs CancelTask, which shows a progress dialog and sends the order id and
 * current user id to the order DAO's cancel call. It then shows a prompt, sets the activity result
 * and finishes. On success the result is RESULT_OK carrying the order id. The cancel button, the
 * back key and a failed request all give RESULT_CANCELED.
 */
package com.obmerex.easycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IOrderDao;
import com.obmerex.easycar.dao.impl.OrderDaoImpl;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.widget.MessagePrompt;

/**
 *
 *注释   ： 撤消订单
 */
public class CancelOrderDialogActivity extends AbstractFragmentActivity implements View.OnClickListener {
	protected final String TAG = CancelOrderDialogActivity.class.getSimpleName();
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confirm);
		
		if(getIntent() != null){
			orderId = getIntent().getStringExtra("order_id");
		}
		
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		// The 60 is in pixels, as are window layout widths.
		p.width = screenWidth-60;    //宽度比屏幕窄60
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("撤消订单?");
		ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
		// The back icon is hidden, so the dialog closes only through its two buttons or the back
		// key.
		btnBack.setVisibility(View.INVISIBLE);
		TextView memo = (TextView)findViewById(R.id.memo);
		memo.setText("您确定要撤消该订单?");
		Button ok = (Button)findViewById(R.id.ok);
		ok.setOnClickListener(this);
		Button cancel = (Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok:
			CancelTask task = new CancelTask();
			// A single null argument is passed; doInBackground ignores its params and reads the
			// orderId field instead.
			task.execute((String)null);
			break;
		case R.id.cancel:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void startProgressDialog(int reqCode) {
		// The dialog is created on first use and reused for later requests.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		myProgressDialog.show();
	}

	@Override
	public void stopProgressDialog(int reqCode) {
		// This guard covers a stop call made before any progress dialog was created.
		if (myProgressDialog != null)
		{
			myProgressDialog.dismiss();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key gives the same result as the cancel button.
			setResult(Activity.RESULT_CANCELED);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	class CancelTask extends AsyncTask<String, Intent, Response<String>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}
		@Override
		protected void onPostExecute(Response<String> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);

			// Only code "0" counts as a successful cancellation.
			if ("0".equals(response.getCode())){
				MessagePrompt.makeTextRight(CancelOrderDialogActivity.this, "撤消订单成功", Toast.LENGTH_SHORT);
				// 撤销成功返回OK
				
				Intent intent = new Intent();
				// The order id is returned so the caller can tell which order was cancelled.
				intent.putExtra("order_id", orderId);
				setResult(Activity.RESULT_OK, intent);
			}else{
				MessagePrompt.makeTextNotice(CancelOrderDialogActivity.this, "撤消订单失败", Toast.LENGTH_SHORT);

				// 撤销失败返回Cancel
				setResult(Activity.RESULT_CANCELED);
			}
			
			// The activity finishes whether or not the request succeeded, once the result has been
			// set.
			finish();
		}

		@Override
		protected Response<String> doInBackground(String... params) {
			EpApplication application = (EpApplication)getApplication();
			User user = application == null ? null : application.getmUser();
			SearchParam searchParam = new SearchParam();
			// A missing application or user results in an empty CUS_ID being sent.
			searchParam.setParam("CUS_ID", user == null ? "" : user.getId());
			searchParam.setParam("ORDER_ID", orderId);
			Response<String> response = orderDao.cancelOrder(application, searchParam);
			return response;
		}
	}
	
	/**
	 * These fields are declared last but are used by the progress methods and by CancelTask above.
	 */
	private ProgressDialogCustom myProgressDialog;
	private IOrderDao orderDao = new OrderDaoImpl();

}
