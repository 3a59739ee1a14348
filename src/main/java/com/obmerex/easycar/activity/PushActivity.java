/*
 * Routes an incoming message to the matching screen. onCreate takes msg_type from the extras, sets
 * the title and, for type 2, the order data, then runs a task that refreshes the cached user from
 * the server before choosing where to go. Type 0 opens the fee card setup screen, through login
 * when no user is cached; type 1 opens the main screen; type 2 opens order details. If the
 * preference easycar_is_open is false, a notice_login flag is added for types 0 and 2. Other types
 * start nothing and leave this screen open.
 */
package com.obmerex.easycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;

public class PushActivity extends Activity {
	private int msgType = 0;
	private String orderId = "";
	private String washStaffId = "";
	private String title="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle b = this.getIntent().getExtras();
        if (null != b){
        	// getInt yields 0 for a missing key, so such a message takes the type 0 path.
        	msgType = b.getInt("msg_type");
        }
        setContentView(R.layout.push);
        ImageView backView = (ImageView) findViewById(R.id.btn_back);
        TextView titleView = (TextView) findViewById(R.id.title);
		
        if(msgType == 0){
        	title = "优惠券";
        }else if(msgType == 2){
        	title = "订单详情";
        	// b cannot be null here, because msgType only becomes 2 when the extras exist.
        	orderId = b.getString("order_id");
        	washStaffId = b.getString("process_staffId");
        }
        titleView.setText(title);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		new startActivity().execute();
	}
	
	/**
	 * 异步刷新用户信息并跳转
	 */
	class startActivity extends AsyncTask<String, Integer, Boolean> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
		@Override
        protected Boolean doInBackground(String... param) {
			EpApplication epApplication = (EpApplication)getApplication();
		    User user = epApplication == null?null:epApplication.getmUser();
			
			// Without a cached user nothing is fetched, and the task still returns true.
			if(user != null){
				//从服务器获取用户资料信息
				IUserDao userDao = new UserDaoImpl();
				//设置查询参数
				SearchParam iSearchParam = new SearchParam();
				iSearchParam.setParam("CUS_ID", user.getId());//用户编号
				Response<User> response = userDao.getInfo(epApplication, iSearchParam);
				// Only result code "0" replaces the cached user; the id is written back onto the
				// new object, so it keeps the old id.
				if("0".equals(response.getCode())){
					//将用户信息存储
					User u = response.getObject();
					u.setId(user.getId());
					epApplication.setmUser(u);
				}
			}
	        return true;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PushActivity.this);
        	Boolean isOpen = settings.getBoolean("easycar_is_open", false);
        	Intent intent = null;
        	Bundle b = new Bundle();
        	EpApplication epApplication = (EpApplication)getApplication();
		    User user = epApplication == null?null:epApplication.getmUser();
        	if(msgType == 0){
        		// The target is loaded by name; if loading fails the intent stays null, nothing is
        		// started and this screen stays open.
        		String it_classname = "com.obmerex.easycar.activity.SetupFeeCardActivity";
        		if(user == null){
        			// With no user, the login screen opens and receives the target class name
        			// under "target".
        			intent = new Intent(PushActivity.this,LoginActivity.class);
        			intent.putExtra("target", it_classname);
        		}else{
        			try {
						ClassLoader cl = getClassLoader();
						@SuppressWarnings("rawtypes")
						Class c = cl.loadClass(it_classname);
						intent = new Intent(PushActivity.this,c);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
        		}
    			if(null != intent){
    				if(!isOpen){
    					b.putBoolean("notice_login", true);
    				}
    				b.putString("title", title);
    				intent.putExtras(b);
    				startActivity(intent);
    				finish();
    			}
        	}else if(msgType == 1){
    			Intent it = new Intent(PushActivity.this, MainActivity.class);
    			startActivity(it);
    			finish();
        	}else if(msgType == 2){
        		
        		// Order details receive the order and staff ids from the push extras and a fixed
        		// status "2".
        		Intent intent1 = new Intent(PushActivity.this, OrderInfoActivity.class);
        		if(!isOpen){
        			intent1.putExtra("notice_login", true);
				}
        		intent1.putExtra("order_id", orderId);
        		intent1.putExtra("wash_staff_id", washStaffId);
        		intent1.putExtra("order_sts", "2");
        		startActivity(intent1);
    			finish();
        	}
	    }
	} 
	/**
	 * 返回键关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; every key returns false and none reaches the default handler.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}
}
