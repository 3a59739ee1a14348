/*
 * Lets a customer rate a wash staff member with one to five stars plus a text comment, and submits
 * the rating for an order. Staff id, staff name and order id arrive as intent extras in onCreate.
 * Each star keeps its lit state as an Integer tag (0 or 1), which onClick both toggles and counts.
 * Submitting runs LoadData, which sends the rating through evaluateDao off the UI thread while the
 * progress dialog is shown. The screen finishes with RESULT_OK only when the response code is "0".
 */
package com.obmerex.easycar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IEvaluateDao;
import com.obmerex.easycar.dao.impl.EvaluateDaoImpl;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.widget.MessagePrompt;

public class EvaluateActivity extends AbstractFragmentActivity implements View.OnClickListener {
	private Button btn;
	private ImageView star1,star2,star3,star4,star5;
	
	private String washStaffId;
	private String washStaffName;
	private EditText editText;
	private String orderId = "";
	
	/**
	 * Data access that LoadData uses to send the rating.
	 */
	private IEvaluateDao evaluateDao = new EvaluateDaoImpl();
	/**
	 * Created on first use by startProgressDialog and reused afterwards.
	 */
	private ProgressDialogCustom myProgressDialog;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate);
        if(getIntent() != null) {
        	washStaffId = getIntent().getStringExtra("wash_staff_id");
        	washStaffName = getIntent().getStringExtra("wash_staff_name");
        	orderId = getIntent().getStringExtra("order_id");
        }
        ImageView btn = (ImageView) findViewById(R.id.btn_back);
        btn.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("发表评价");
        this.btn = (Button) findViewById(R.id.login);
        this.btn.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.content);
        
        star1 = (ImageView) findViewById(R.id.star1);
        star1.setOnClickListener(this);
        star2 = (ImageView) findViewById(R.id.star2);
        star2.setOnClickListener(this);
        star3 = (ImageView) findViewById(R.id.star3);
        star3.setOnClickListener(this);
        star4 = (ImageView) findViewById(R.id.star4);
        star4.setOnClickListener(this);
        star5 = (ImageView) findViewById(R.id.star5);
        star5.setOnClickListener(this);
        
        // Every star starts unlit. The tags must be set before any click, because onClick casts
        // them to Integer.
        star1.setTag(0);
        star2.setTag(0);
        star3.setTag(0);
        star4.setTag(0);
        star5.setTag(0);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.login:
			// Lit stars always form a run from star1 upward, so the count of lit tags is the
			// rating; for example, stars 1 to 3 lit gives "3".
			int len = 0;
			if((Integer) star1.getTag() == 1) len++;
			if((Integer) star2.getTag() == 1) len++;
			if((Integer) star3.getTag() == 1) len++;
			if((Integer) star4.getTag() == 1) len++;
			if((Integer) star5.getTag() == 1) len++;
			// With no star lit, nothing is sent and the user is asked to choose a rating.
			if(len == 0) {
				MessagePrompt.makeTextNotice(this, "请选择星级", 0);
				return;
			}
			new LoadData().execute(String.valueOf(len));
			break;
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Tapping an unlit star lights it and every star before it; tapping a lit star clears it
		// and every star after it. For example, with four stars lit, tapping star2 leaves only
		// star1 lit, a rating of 1.
		case R.id.star1:
			if((Integer) star1.getTag() == 0) {
				star1.setImageResource(R.drawable.evaluate_on);
				star1.setTag(1);
			} else {
				star1.setImageResource(R.drawable.evaluate_off);
				star1.setTag(0);
				star2.setImageResource(R.drawable.evaluate_off);
				star2.setTag(0);
				star3.setImageResource(R.drawable.evaluate_off);
				star3.setTag(0);
				star4.setImageResource(R.drawable.evaluate_off);
				star4.setTag(0);
				star5.setImageResource(R.drawable.evaluate_off);
				star5.setTag(0);
				
			}
			break;
		case R.id.star2:
			if((Integer) star2.getTag() == 0) {
				star1.setImageResource(R.drawable.evaluate_on);
				star1.setTag(1);
				star2.setImageResource(R.drawable.evaluate_on);
				star2.setTag(1);
			} else {
				star2.setImageResource(R.drawable.evaluate_off);
				star2.setTag(0);
				star3.setImageResource(R.drawable.evaluate_off);
				star3.setTag(0);
				star4.setImageResource(R.drawable.evaluate_off);
				star4.setTag(0);
				star5.setImageResource(R.drawable.evaluate_off);
				star5.setTag(0);
			}
			break;
		case R.id.star3:
			if((Integer) star3.getTag() == 0) {
				star1.setImageResource(R.drawable.evaluate_on);
				star1.setTag(1);
				star2.setImageResource(R.drawable.evaluate_on);
				star2.setTag(1);
				star3.setImageResource(R.drawable.evaluate_on);
				star3.setTag(1);
			} else {
				star3.setImageResource(R.drawable.evaluate_off);
				star3.setTag(0);
				star4.setImageResource(R.drawable.evaluate_off);
				star4.setTag(0);
				star5.setImageResource(R.drawable.evaluate_off);
				star5.setTag(0);
			}
			break;
		case R.id.star4:
			if((Integer) star4.getTag() == 0) {
				star1.setImageResource(R.drawable.evaluate_on);
				star1.setTag(1);
				star2.setImageResource(R.drawable.evaluate_on);
				star2.setTag(1);
				star3.setImageResource(R.drawable.evaluate_on);
				star3.setTag(1);
				star4.setImageResource(R.drawable.evaluate_on);
				star4.setTag(1);
			} else {
				star4.setImageResource(R.drawable.evaluate_off);
				star4.setTag(0);
				star5.setImageResource(R.drawable.evaluate_off);
				star5.setTag(0);	
			}
			break;
		case R.id.star5:
			if((Integer) star5.getTag() == 0) {
				star1.setImageResource(R.drawable.evaluate_on);
				star1.setTag(1);
				star2.setImageResource(R.drawable.evaluate_on);
				star2.setTag(1);
				star3.setImageResource(R.drawable.evaluate_on);
				star3.setTag(1);
				star4.setImageResource(R.drawable.evaluate_on);
				star4.setTag(1);
				star5.setImageResource(R.drawable.evaluate_on);
				star5.setTag(1);
			} else {
				star5.setImageResource(R.drawable.evaluate_off);
				star5.setTag(0);
			}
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
		// The back key cancels the screen. The method returns false for every key and does not
		// pass other keys to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(RESULT_CANCELED);
			finish();
	     }
		return false;
	}
	class LoadData extends AsyncTask<String, Integer, Response<String>> {
		@Override
  		protected Response<String> doInBackground(String... params) {
  			// If the application or user is missing, the customer id and name fall back to empty
  			// strings.
  			EpApplication app = (EpApplication)getApplication(); 
  			User user = app == null ? null : app.getmUser();
  			SearchParam searchParam = new SearchParam();
  			searchParam.setParam("WASH_STAFF_ID", washStaffId);
  			searchParam.setParam("WASH_STAFF_NAME", washStaffName);
  			searchParam.setParam("CUS_ID", user == null ? "" : user.getId());
  			searchParam.setParam("CUS_NAME", user == null ? "" : user.getName());
  			searchParam.setParam("COMMENT_CONTENT", editText.getText().toString());
  			// params[0] is the star count string built in onClick.
  			searchParam.setParam("STAR_LEVEL", params[0]);
  			searchParam.setParam("ORDER_ID", orderId);
  			 
  			return evaluateDao.evaluate(app, searchParam);
  		}
  		@Override 
  		protected void onPreExecute() {
  			super.onPreExecute(); 
  			// The task code is ignored by the dialog methods here; the dialog stays up until
  			// onPostExecute.
  			startProgressDialog(0);
  		}
		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			stopProgressDialog(0);
			// Only code "0" counts as success and closes the screen with RESULT_OK. Any other code
			// shows an error and keeps the screen open with the input intact, so the user can
			// submit again.
			if(result.getCode().equals("0")) {
				MessagePrompt.makeTextRight(EvaluateActivity.this, "感谢您的评价", 0);
				setResult(RESULT_OK);
				finish();
			} else {
				MessagePrompt.makeTextError(EvaluateActivity.this, "保存评价失败", 0);
			}
		}
	}
	@Override
	public void startProgressDialog(int taskCode) {
		// Created once with an empty message; the isShowing check keeps repeated calls from
		// showing it twice.
		if(myProgressDialog==null){
			myProgressDialog = new ProgressDialogCustom(EvaluateActivity.this);
			myProgressDialog.setMessage("");
		}
		if(!myProgressDialog.isShowing()){
			myProgressDialog.show();
		}
	}
	
	@Override
	public void stopProgressDialog(int taskCode) {
		// Does nothing if no dialog has been created yet.
		if(myProgressDialog!=null){
			myProgressDialog.dismiss();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
