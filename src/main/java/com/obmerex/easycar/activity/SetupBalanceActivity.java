/*
 * Shows the cached wallet figures first. LoadData then refreshes the user if asked, fetches the
 * recharge packages, fills the grid and redraws the wallet. Choosing a package in
 * FeePackageAdapter starts AccountPay, which submits a recharge order with PAY_TYPE 0 and reports
 * the outcome in a Toast. Both tasks share one progress dialog whose message depends on the task
 * code passed in.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.FeePackageAdapter;
import com.obmerex.easycar.dao.IAccoutRechargeDao;
import com.obmerex.easycar.dao.IFeePackageDao;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.dao.impl.AccountRechargeDaoImpl;
import com.obmerex.easycar.dao.impl.FeePackageDaoImpl;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.FeePackage;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额：钱包、充值套餐、充值记录。充值只生成待支付的充值单。
 */
public class SetupBalanceActivity extends AbstractFragmentActivity implements View.OnClickListener {

	private IFeePackageDao dao = new FeePackageDaoImpl();
	private IAccoutRechargeDao rechargeDao = new AccountRechargeDaoImpl();
	private IUserDao userDao = new UserDaoImpl();
	/**
	 * Shared with the adapter and refilled in place by LoadData.
	 */
	private List<FeePackage> listData = new ArrayList<FeePackage>();
	private FeePackageAdapter adapter;

	private TextView titleView;
	private TextView balanceView;
	private TextView redPacketView;
	private TextView cardView;
	private View packageLayout;
	private ProgressDialogCustom myProgressDialog;

	private String title = "";
	private boolean fromMain = false; // 从主菜单进入时，缓存的用户信息需重新获取

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_balance);
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			fromMain = getIntent().getBooleanExtra("from_main", false);
		}
		// The views are set up before LoadData starts, since its onPostExecute writes to
		// packageLayout and the adapter.
		initView();
		new LoadData().execute(); // 加载套餐列表
	}

	private void initView() {
		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		balanceView = (TextView) findViewById(R.id.balance_view);
		redPacketView = (TextView) findViewById(R.id.red_packed_view);
		cardView = (TextView) findViewById(R.id.card_view);
		findViewById(R.id.recharge_history_btn).setOnClickListener(this);
		packageLayout = findViewById(R.id.package_layoyt);

		GridView gridView = (GridView) findViewById(R.id.gridView);
		adapter = new FeePackageAdapter(this, listData, screenWidth);
		adapter.setAccountRechargeListner(new FeePackageAdapter.OnAccountRechargeListner() {
			@Override
			public void onAccountRecharge(String payFee, String factFee, String feePackageId) {
				new AccountPay().execute(payFee, factFee, feePackageId);
			}
		});
		gridView.setAdapter(adapter);

		EpApplication app = (EpApplication) getApplication();
		// The cached figures show at once, so the wallet is not blank while LoadData runs.
		showWallet(app == null ? null : app.getmUser());
	}

	// 钱包：余额、红包、优惠券
	private void showWallet(User user) {
		// A null user leaves the three views as the layout set them.
		if (user != null) {
			// fromHtml draws the amount in red after its label; for example, a leftFee of 50 shows
			// as ￥50 in red.
			balanceView.setText(Html.fromHtml("余额：<font color=\"red\">￥" + user.getLeftFee() + "</font>", null, null));
			redPacketView.setText(Html.fromHtml("红包：<font color=\"red\">￥" + user.getLeftReadPacketFee() + "</font>", null, null));
			cardView.setText(Html.fromHtml("优惠券：<font color=\"red\">￥" + user.getLeftCardFee() + "</font>", null, null));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.recharge_history_btn:
			Intent intent = new Intent(this, SetupRechargeHistoryActivity.class);
			intent.putExtra("title", "充值记录");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	@Override
	public void startProgressDialog(int pageIndex) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			// The message is fixed when the dialog is built: code 0 means loading, and any other
			// code means submitting a recharge order.
			myProgressDialog.setMessage(pageIndex == 0 ? "数据加载中..." : "充值单提交中...");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}

	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
			// Dropping the dialog makes the next start build a new one with the message for its
			// own code.
			myProgressDialog = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * 查询套餐列表（从主菜单进入时先刷新用户信息）
	 */
	class LoadData extends AsyncTask<String, Integer, Response<List<FeePackage>>> {

		@Override
		protected Response<List<FeePackage>> doInBackground(String... params) {
			EpApplication app = (EpApplication) getApplication();
			// The cached user's id keys both the refresh and the package query, so it is read
			// before any replacement.
			User user = app.getmUser();
			if (fromMain) {
				SearchParam userParam = new SearchParam();
				userParam.setParam("CUS_ID", user.getId());
				Response<User> userResponse = userDao.getInfo(app, userParam);
				// The id from the cached user is copied onto the fresh object before that object
				// replaces the cached one.
				if (userResponse.getCode().equals("0")) {
					User userNew = userResponse.getObject();
					userNew.setId(user.getId());
					app.setmUser(userNew);
				}
			}
			SearchParam param = new SearchParam();
			param.setParam("CUS_ID", user.getId());
			return dao.queryFeePackageList(app, param);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
		}

		@Override
		protected void onPostExecute(Response<List<FeePackage>> result) {
			super.onPostExecute(result);
			stopProgressDialog(0);
			// The list is cleared on every result, so a failed query empties the grid and hides
			// the package section.
			listData.clear();
			if ("0".equals(result.getCode()) && result.getObject() != null) {
				listData.addAll(result.getObject());
			}
			packageLayout.setVisibility(listData.size() > 0 ? View.VISIBLE : View.GONE);
			adapter.notifyDataSetChanged();
			// Reads the user from the application again so that a refreshed wallet shows.
			showWallet(((EpApplication) getApplication()).getmUser());
		}
	}

	/**
	 * 账户充值：生成充值单，支付前为待支付
	 */
	class AccountPay extends AsyncTask<String, Integer, Response<String>> {
		/**
		 * Taken from params and kept for the success message shown on the UI thread.
		 */
		private String payFee;

		@Override
		protected Response<String> doInBackground(String... params) {
			payFee = params[0];
			EpApplication app = (EpApplication) getApplication();
			SearchParam param = new SearchParam();
			param.setParam("CUS_ID", app.getmUser().getId());
			param.setParam("FEE_PACKAGE_ID", params[2]);
			param.setParam("PAY_TYPE", "0");
			return rechargeDao.accountPay(app, param);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(1);
		}

		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);
			stopProgressDialog(1);
			if ("0".equals(result.getCode())) {
				// For example, a payFee of 100 ends the message with ￥100; a duration of 0 is
				// Toast.LENGTH_SHORT.
				MessagePrompt.makeTextRight(SetupBalanceActivity.this, "充值单已生成，待支付￥" + payFee, 0);
			} else {
				MessagePrompt.makeTextError(SetupBalanceActivity.this, result.getMessage(), 0);
			}
		}
	}
}
