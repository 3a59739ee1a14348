/*
 * Shows the account page: the user's name or phone, balance, coupon count, red-packet amount and a
 * QR code row, and each row opens a detail screen. onResume fills the views from the application's
 * cached user. With no user it shows guest defaults and turns the button into a login entry.
 * LoadData fetches fresh user info in the background, stores it back in the application and
 * refreshes the amount views. It runs at creation when a user is logged in, and again on each bind
 * broadcast. onClick routes rows to their screens and sends guests to LoginActivity with the
 * intended target class name.
 */
package com.obmerex.easycar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.util.StringUtil;
import com.ky.android.library.widget.MessagePrompt;

public class SetupActivity extends AbstractFragmentActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {// 实现列表点击监听接口

	/**
	 * DAO used only by LoadData to fetch the current user's info.
	 */
	private IUserDao userDao = new UserDaoImpl();
	private Button logoutBtn;// 注销
	private LinearLayout totalFeeLy;// 余额
	private LinearLayout redPacketLy;// 红包
	private LinearLayout couponLy;// 优惠券
	private LinearLayout infoLy;// 我的资料
	private LinearLayout addressLy;// 常用地址
	private LinearLayout carLy;
	private LinearLayout msgLy;// 我的消息
	private LinearLayout aboutLy;// 关于

	private LinearLayout qcodeLy;// 我的二维码
	private TextView accountView;// 帐号名称
	private TextView totalFeeView;// 余额
	private TextView couponView;// 优惠券
	private TextView redPacketView;// 红包
	private TextView msgView;// 消息
	private ProgressDialogCustom myProgressDialog;

	/**
	 * Kept so onDestroy can unregister the same receiver instance that onCreate registered.
	 */
	private BindBroadcast receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setup);
		initViews();

		// Every "com.obmerex.easyCar.BIND" local broadcast re-queries the user info through LoadData.
		// The receiver must stay registered here and unregistered in onDestroy as a pair.
		LocalBroadcastManager myLocalBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obmerex.easyCar.BIND");
		receiver = new BindBroadcast();
		myLocalBroadcastManager.registerReceiver(receiver, intentFilter);

		EpApplication app = (EpApplication) getApplication();
		User user = app == null ? null : app.getmUser();
		// 已登录时查询用户信息
		if (user != null) {
			// The user is checked first because LoadData reads the id from the application user
			// and has no guard of its own.
			LoadData loadData = new LoadData();
			loadData.execute();
		}
	}

	/**
	 * Looks up every view and routes all row and button clicks to onClick; it must run before
	 * onResume, which writes to these views.
	 */
	private void initViews() {
		logoutBtn = (Button) super.findViewById(R.id.logout);
		logoutBtn.setOnClickListener(this);

		// 信息
		accountView = (TextView) super.findViewById(R.id.phone);
		totalFeeView = (TextView) super.findViewById(R.id.balance);
		couponView = (TextView) super.findViewById(R.id.coupon);
		redPacketView = (TextView) super.findViewById(R.id.red_packet);
		msgView = (TextView) super.findViewById(R.id.msgNum);
		msgView.setVisibility(View.GONE);
		// 余额
		totalFeeLy = (LinearLayout) super.findViewById(R.id.balanceLy);
		totalFeeLy.setOnClickListener(this);

		// 优惠券
		couponLy = (LinearLayout) super.findViewById(R.id.couponLy);
		couponLy.setOnClickListener(this);

		// 红包
		redPacketLy = (LinearLayout) super.findViewById(R.id.red_packetLy);
		redPacketLy.setOnClickListener(this);

		// 我的资料
		infoLy = (LinearLayout) super.findViewById(R.id.infoLy);
		infoLy.setOnClickListener(this);

		// 常用地址
		addressLy = (LinearLayout) super.findViewById(R.id.addressLy);
		addressLy.setOnClickListener(this);
		// 常用车辆
		carLy = (LinearLayout) super.findViewById(R.id.carLy);
		carLy.setOnClickListener(this);			
		// 我的消息
		msgLy = (LinearLayout) super.findViewById(R.id.messageLy);
		msgLy.setOnClickListener(this);

		// 关于
		aboutLy = (LinearLayout) super.findViewById(R.id.aboutLy);
		aboutLy.setOnClickListener(this);
		
		// 二维码
		qcodeLy = (LinearLayout) super.findViewById(R.id.qcodeLy);
		qcodeLy.setOnClickListener(this);

	}

	// 未登录时的默认显示
	private void reset() {

		// Guest values; the QR row is hidden because there is no user code to show.
		accountView.setText("游客");

		totalFeeView.setText("￥0");
		couponView.setText("0张");
		redPacketView.setText("￥0");
		qcodeLy.setVisibility(View.GONE);
	}

	private void setTextView(User user) {
		// Falls back to the phone number when the name is empty or null, so a user with only a
		// phone number shows that number.
		accountView
				.setText(TextUtils.isEmpty(user.getName()) ? user.getPhoneNbr()
						: user.getName());
		totalFeeView.setText("￥" + user.getLeftFee());
		couponView.setText(user.getLeftCardNum() + "张");
		redPacketView.setText("￥" + user.getLeftReadPacketFee());
		// The QR row is shown only when the user has a non-empty qCode.
		if (!StringUtil.isEmpty(user.getqCode())) {
			qcodeLy.setVisibility(View.VISIBLE);
		} else {
			qcodeLy.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EpApplication app = (EpApplication) getApplication();
		User user = app == null ? null : app.getmUser();
		// The tag set here (0 for guest, 1 for logged in) is what onClick reads to choose between
		// login and logout. Because onResume runs on every return, the button and views follow a
		// login or logout done on another screen.
		if (user == null) {// 未登录
			logoutBtn.setTag(0);
			logoutBtn.setText("点此登录");
			reset();
		} else {
			logoutBtn.setTag(1);
			logoutBtn.setText("退出登录");
			setTextView(user);
		}
	}

	// 监听List事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.logout:// 登录/退出
			// The tag is always set in onResume, which runs before the button can be tapped.
			int tag = (Integer) logoutBtn.getTag();
			if (tag == 0) // 登录
			{
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				// Logging out is handed to a separate screen rather than done here.
				intent = new Intent(this, LogoutDialogActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.aboutLy:
			intent = new Intent(this,SetupAboutActivity.class);
			Bundle aboutBundle = new Bundle();
			aboutBundle.putString("title", "关于");
			intent.putExtras(aboutBundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.qcodeLy:
			intent = new Intent(this,QRCodeActivity.class);
			Bundle qcodeBundle = new Bundle();
			qcodeBundle.putString("title", "推广二维码");
			qcodeBundle.putBoolean("is_expand",true);
			intent.putExtras(qcodeBundle);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// The remaining rows share one path: pick the target class name and title, then either
		// send a guest to log in or open the class directly.
		default:
			Bundle bundle = new Bundle();
			EpApplication app = (EpApplication) getApplication();
			User user=app==null ? null:app.getmUser();
			String className = "";
			String title = "";
			switch (v.getId()) {
			case R.id.balanceLy:// 余额
				className = "com.obmerex.easycar.activity.SetupBalanceActivity";
				title = "充值";
				break;
			case R.id.couponLy:
				className = "com.obmerex.easycar.activity.SetupFeeCardActivity";
				title = "优惠券";
				break;
			case R.id.red_packetLy:
				className = "com.obmerex.easycar.activity.SetupRedPacketActivity";
				title = "红包";
				break;
			case R.id.infoLy:
				className = "com.obmerex.easycar.activity.SetupInfoActivity";
				title = "我的资料";
				break;
			case R.id.addressLy:
				className = "com.obmerex.easycar.activity.SetupAddressActivity";
				title = "常用地址";
				break;
			case R.id.carLy:
				className = "com.obmerex.easycar.activity.SetupCarActivity";
				title = "常用车辆";
				break;
			case R.id.messageLy:
				className = "com.obmerex.easycar.activity.SetupMessageActivity";
				title = "我的消息";
				break;
			}
			// A guest gets LoginActivity with the wanted class name in the "target" extra, so the
			// login screen receives which page was asked for.
			if(user==null)
			{
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("target", className);
			}
			else
			{
				try {
					// The class is loaded by name from this activity's class loader; if loading
					// fails, intent stays null and nothing is started.
					ClassLoader loader = this.getClassLoader();
					Class<?> cls = loader.loadClass(className);
					intent = new Intent(this, cls);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			if (intent != null) {
				// The title is attached in both cases, so the login screen also receives the row's
				// title.
				bundle.putString("title", title);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes through finish() to get the return animation; false is returned for every key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}

	// 显示加载框
	@Override
	public void startProgressDialog(int pageIndex) {

		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}

		if (!myProgressDialog.isShowing())
			myProgressDialog.show();

	}

	// 关闭加载框
	@Override
	public void stopProgressDialog(int pageIndex) {
		// Does nothing if no dialog was ever created.
		if (myProgressDialog != null)
			myProgressDialog.dismiss();
	}

	// 查询用户信息AsyncTask
	class LoadData extends AsyncTask<String, Integer, Response<User>> {

		/**
		 * Reads the customer id from the application user, so a logged-in user is required; the
		 * DAO call runs off the main thread.
		 */
		@Override
		protected Response<User> doInBackground(String... params) {
			EpApplication app = (EpApplication) getApplication();
			SearchParam param = new SearchParam();
			param.setParam("CUS_ID", app.getmUser().getId());
			return userDao.getInfo(app, param);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected void onPostExecute(Response<User> result) {
			super.onPostExecute(result);

			stopProgressDialog(0);
			// On code "0", the stored customer id is copied onto the returned user before that
			// user replaces the application's user, so later queries keep the same id. The name
			// view is not updated here; setTextView sets it on the next resume.
			if ("0".equals(result.getCode())) {
				EpApplication app = (EpApplication) getApplication();
				String cusId = app.getmUser().getId();
				result.getObject().setId(cusId);
				app.setmUser(result.getObject());
				totalFeeView.setText("￥" + app.getmUser().getLeftFee());
				couponView.setText(app.getmUser().getLeftCardNum() + "张");
				redPacketView.setText("￥" + app.getmUser().getLeftReadPacketFee());
				if (!StringUtil.isEmpty(app.getmUser().getqCode())) {
					qcodeLy.setVisibility(View.VISIBLE);
				} else {
					qcodeLy.setVisibility(View.GONE);
				}
			} else {
				// Any other code shows the server's message as an error and leaves the views
				// unchanged.
				MessagePrompt.makeTextError(SetupActivity.this,
						result.getMessage(), 0);
			}
		}

	}

	class BindBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each bind broadcast starts a new query; the receiver is registered from onCreate
			// until onDestroy.
			LoadData loadData = new LoadData();
			loadData.execute();
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, so no broadcast reaches the activity after it is
		// destroyed.
		if (receiver != null) {
			final LocalBroadcastManager myLocalBroadcastManager = LocalBroadcastManager
					.getInstance(this);
			myLocalBroadcastManager.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

}
