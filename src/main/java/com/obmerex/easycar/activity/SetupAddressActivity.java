/*
 * Lists the logged-in customer's common addresses in a pull-down list, with paging, deletion and
 * live additions. searchParam holds the customer id, the page size and a BEGIN_INDEX offset shared
 * by all tasks and listeners. Refresh sets the offset to 0, load-more advances it by PAGE_SIZE, a
 * delete moves it back one and a received address moves it forward one. LoadData fills listData,
 * which backs the adapter: it replaces the rows at offset 0 and appends them otherwise, and
 * records the server's total in totalNum. One progress dialog is shared by loading and deleting.
 */
package com.obmerex.easycar.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.AddressCommonAdapter;
import com.obmerex.easycar.dao.IAddressDao;
import com.obmerex.easycar.dao.impl.AddressDaoImpl;
import com.obmerex.easycar.mode.Address;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.obmerex.easycar.view.PullDownListView;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;
import java.util.List;

public class SetupAddressActivity extends AbstractFragmentActivity implements
		View.OnClickListener {

	private ImageView backView;
	private TextView titleView;
	private Button addBtn;

	/**
	 * Holds the "title" extra passed by the caller, shown in the title bar.
	 */
	private String title = "";
	private PullDownListView listView;
	private AddressCommonAdapter adapter;
	private IAddressDao dao = new AddressDaoImpl();
	private List<Address> listData = new ArrayList<Address>();
	private SearchParam searchParam = new SearchParam();
	/**
	 * Total row count from the last successful non-empty page; load-more stops once listData or
	 * the next offset reaches it.
	 */
	private int totalNum = 0;
	/**
	 * Row chosen for deletion; it is set when the dialog opens and used by deleteData after the
	 * server confirms.
	 */
	private int deletePosition = 0;// 删除位置
	private AddressBroadcast receiver;
	private ProgressDialogCustom myProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setup_address);
		if (this.getIntent() != null) {
			title = this.getIntent().getStringExtra("title");
		}
		// Order matters: searchParam must be filled before the first LoadData reads it, and
		// initView creates the list and adapter that setEvents attaches to.
		initSearch();
		initView();
		setEvents();
		LoadData loadData = new LoadData();
		loadData.execute();

		LocalBroadcastManager myLocalBroadcastManager = LocalBroadcastManager
				.getInstance(this);
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.obmerex.easyCar.CAR_ADDRESS");
		receiver = new AddressBroadcast();
		myLocalBroadcastManager.registerReceiver(receiver, intentFilter);
	}

	private void initSearch() {
		EpApplication app = (EpApplication) getApplication();
		// Needs a logged-in user, because the customer id is read from the application user.
		searchParam.setParam("CUS_ID", app.getmUser().getId());
		searchParam.setParam("ROW_NUM", String.valueOf(Constants.PAGE_SIZE));
		searchParam.setParam("BEGIN_INDEX", "0");
	}

	private void initView() {
		backView = (ImageView) super.findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		addBtn = (Button) super.findViewById(R.id.btn_right);
		addBtn.setBackgroundResource(R.drawable.transparent);
		addBtn.setText("新增");
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		listView = (PullDownListView) super.findViewById(R.id.listview);

		adapter = new AddressCommonAdapter(this, listData);
		listView.setAdapter(adapter);

		titleView.setText(title);
	}

	private void setEvents() {
		listView.setonRefreshListener(new PullDownListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts from offset 0, which also makes LoadData clear the list and
				// show the dialog.
				searchParam.setParam("BEGIN_INDEX", "0");
				LoadData loadData = new LoadData();
				loadData.execute();
			}

		});
		listView.setonLoadMoreListener(new PullDownListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX",
						"0"));
				// Example with a page size of 10 and 25 rows in total: at offset 10 with 20 rows
				// loaded, both checks fail, so offset 20 is requested. At offset 20 with 25 rows
				// loaded, the list is full and the footer is just closed.
				if (totalNum <= listData.size()
						|| totalNum <= iCurr + Constants.PAGE_SIZE) {
					listView.onLoadMoreComplete();
				} else {
					searchParam
							.setParam("BEGIN_INDEX", iCurr + Constants.PAGE_SIZE
									+ "");
					LoadData loadData = new LoadData();
					loadData.execute();
				}
			}

		});
		adapter.setDeleteInfoListner(new AddressCommonAdapter.OnDeleteInfoListner() {

			@Override
			public void onDeleteInfo(int position) {
				deletePosition = position;
				// The position is stored so the row can be removed by index once the server reply
				// arrives.
				final Address address = listData.get(deletePosition);
				if (address != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SetupAddressActivity.this);

					builder.setMessage("确定删除此地址:" + address.getParkAddress())
							.setPositiveButton("是",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// The address id is passed to deleteData as its only
											// parameter.
											deleteData deleteData = new deleteData();
											deleteData
													.execute(new String[] { address
															.getId() });
										}
									})
							.setNegativeButton("否",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					builder.show();// 显示该对话框
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(this, AddressManualActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}
	}

	// 显示加载框
	@Override
	public void startProgressDialog(int pageIndex) {

		// Created once and shared by LoadData and deleteData; each task sets its own message after
		// showing the dialog, since the previous message would otherwise remain.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("数据加载中...");
		}

		if (!myProgressDialog.isShowing())
			myProgressDialog.show();

	}

	// 关闭加载框
	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null)
			myProgressDialog.dismiss();
	}

	// 查询AsyncTask
	class LoadData extends AsyncTask<String, Integer, Response<List<Address>>> {

		@Override
		protected Response<List<Address>> doInBackground(String... params) {
			EpApplication app = (EpApplication) getApplication();
			return dao.queryAddressInfo(app, searchParam);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX",
					"0"));
			// Only the first page shows the dialog. The message is set again because a delete may
			// have left the delete message on the shared dialog.
			if (iCurr == 0) {
				startProgressDialog(0);
				myProgressDialog.setMessage("数据加载中...");
			}
		}

		@Override
		protected void onPostExecute(Response<List<Address>> result) {
			super.onPostExecute(result);

			stopProgressDialog(0);
			int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX",
					"0"));
			// Offset 0 means a first load or a refresh, so old rows are dropped; any other offset
			// appends.
			if (iCurr == 0)
				listData.clear();
			// totalNum changes only on a successful non-empty page; a failed or empty reply leaves
			// the rows and count as they were, apart from the clear above.
			if ("0".equals(result.getCode()) && result.getObject() != null
					&& result.getObject().size() > 0) {
				totalNum = result.getTotalRow();
				listData.addAll(result.getObject());
			}
			adapter.notifyDataSetChanged();
			// Both completions are called because the task does not know whether a refresh or a
			// load-more started it.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
		}

	}

	class deleteData extends AsyncTask<String, Integer, Response<String>> {

		@Override
		protected Response<String> doInBackground(String... params) {
			EpApplication app = (EpApplication) getApplication();
			SearchParam param = new SearchParam();
			// params[0] is the address id passed from the confirm dialog.
			param.setParam("ADDRESS_ID", params[0]);
			return dao.deleteAddressInfo(app, param);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
			myProgressDialog.setMessage("地址删除中...");
		}

		@Override
		protected void onPostExecute(Response<String> result) {
			super.onPostExecute(result);

			stopProgressDialog(0);
			// After a server delete, the row is removed locally and the offset is moved back by
			// one, because the server's rows shift up. For example, offset 11 becomes 10, so the
			// next page starts at 21 and no row is skipped; offset 0 becomes -1, so it starts at 10.
			if ("0".equals(result.getCode())) {
				listData.remove(deletePosition);
				adapter.notifyDataSetChanged();
				int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX",
						"0"));
				searchParam
						.setParam("BEGIN_INDEX", iCurr - 1
								+ "");
			} else {
				MessagePrompt.makeTextError(SetupAddressActivity.this, "删除常用地址失败",
						0);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the receiver registration made in onCreate.
		if (receiver != null) {
			final LocalBroadcastManager myLocalBroadcastManager = LocalBroadcastManager
					.getInstance(this);
			myLocalBroadcastManager.unregisterReceiver(receiver);
		}
	}

	class AddressBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.obmerex.easyCar.CAR_ADDRESS")) {
				Address address = intent.getParcelableExtra("address");
				if (address != null) {
					// A new address at the top shifts the server rows after it by one, so the
					// offset goes up by one; for example, offset 10 becomes 11, the mirror of the
					// delete step.
					listData.add(0, address);
					adapter.notifyDataSetChanged();
					int iCurr = Integer.valueOf(searchParam.getParam(
							"BEGIN_INDEX", "0"));
					searchParam.setParam("BEGIN_INDEX", iCurr + 1 + "");
				}
			}
		}

	}

	@Override
	public void finish() {
		// Every exit, including the back key, plays the return animation.
		super.finish();
		overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish(); false is returned for all keys.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}
}
