/*
 * Shows the signed-in user's saved cars in a pull-down list that pages through server results and
 * lets the user add or delete cars. Every server read goes through LoadData, which sends the
 * shared searchParam; its BEGIN_INDEX is the row offset of the next request. A pull-down refresh
 * resets that offset to 0, and a load-more gesture moves it forward one page. A car added on
 * SetupCarAddActivity comes back through onActivityResult and is put at the top of the list. A
 * deletion is confirmed in a dialog and then run by deleteData, and both of these shift the offset
 * by one. listData backs the adapter, so each change to it is followed by notifyDataSetChanged.
 */
package com.obmerex.easycar.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.CarCommonAdapter;
import com.obmerex.easycar.dao.ICarDao;
import com.obmerex.easycar.dao.impl.CarDaoImpl;
import com.obmerex.easycar.mode.Car;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.obmerex.easycar.view.PullDownListView;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;
import java.util.List;

public class SetupCarActivity extends AbstractFragmentActivity implements View.OnClickListener {
	
	private ImageView backView;
	private Button addBtn;
	private TextView titleView;
	private PullDownListView listView;
	private ProgressDialogCustom myProgressDialog;
	/**
	 * Request code for the add screen; onActivityResult matches it to recognise the returned car.
	 */
	private static final int REQUEST_ADD_CAR = 0;
	private ICarDao dao = new CarDaoImpl();
	private List<Car> listData = new ArrayList<Car>();
	private CarCommonAdapter adapter;
	/**
	 * Shared paging state: BEGIN_INDEX is changed by refresh, load-more, add and delete, and is
	 * read by every LoadData run.
	 */
	private SearchParam searchParam = new SearchParam();
	private String title = "";
	/**
	 * Row total from the last successful load. It keeps its old value when a load fails or returns
	 * no rows.
	 */
	private int totalNum = 0;
	/**
	 * Row picked for deletion, kept here so deleteData.onPostExecute can remove that index once
	 * the server confirms.
	 */
	private int deletePosition = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_address);
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
		}
		// 初始化查询条件
		initSearch();
		// 初始化界面布局
		initView();
		// 初始化事件监听
		setEvents();
		// The first load runs with BEGIN_INDEX "0", so it shows the progress dialog and replaces
		// the list.
		new LoadData().execute();
		
	}
	
	/**
	 * 初始化查询条件
	 */
	private void initSearch() {
		EpApplication app = (EpApplication) getApplication();
		// Limits the query to the signed-in user's cars. getmUser() must be non-null here or
		// onCreate throws.
		searchParam.setParam("CUS_ID", app.getmUser().getId());
		searchParam.setParam("ROW_NUM", String.valueOf(Constants.PAGE_SIZE));
		// 起始行
		searchParam.setParam("BEGIN_INDEX", "0");
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		addBtn = (Button) findViewById(R.id.btn_right);
		addBtn.setBackgroundResource(R.drawable.transparent);
		addBtn.setText("新增");
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title);
		listView = (PullDownListView) findViewById(R.id.listview);
		adapter = new CarCommonAdapter(this, listData);
		listView.setAdapter(adapter);
		titleView.setText(title);
		
	}
	
	private void setEvents() {
		// 设置下拉刷新和上拉加载更多的监听事件
		listView.setonRefreshListener(new PullDownListView.OnRefreshListener() {
			public void onRefresh() {
				// 起始行,下拉刷新，设为0
				searchParam.setParam("BEGIN_INDEX", "0");
				new LoadData().execute();
			}
		});
		
		listView.setonLoadMoreListener(new PullDownListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// Both checks must hold. For example, with a page size of 10, totalNum 25, 20 rows
				// shown and offset 10: 25 > 20 and 25 > 20, so the offset moves to 20. At offset
				// 20 the test 25 > 30 fails, and only the footer is closed.
				int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX", "0"));
				// 服务器返回的数据的总条数大于前端显示总条数
				if (totalNum > listData.size() && totalNum > (iCurr + Constants.PAGE_SIZE)) {
					// 起始行,上拉加载，取下一页的起始行
					searchParam.setParam("BEGIN_INDEX", String.valueOf(iCurr + Constants.PAGE_SIZE));
					new LoadData().execute();
				} else {
					listView.onLoadMoreComplete();
				}
			}
		});
		adapter.setDeleteInfoListner(new CarCommonAdapter.OnDeleteInfoListner() {
			
			@Override
			public void onDeleteInfo(int position) {
				deletePosition = position;
				// Captured as final so the dialog's callback deletes the car that was tapped, by
				// its id.
				final Car car = listData.get(deletePosition);
				if (car != null) {
					new AlertDialog.Builder(SetupCarActivity.this)
					.setMessage("确定删除此车辆信息:" + car.getCard())
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The car id is the task's only argument and is read back as
							// params[0].
							new deleteData().execute(car.getId());
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
					.show();
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			Intent intent = new Intent(SetupCarActivity.this, SetupCarAddActivity.class);
			startActivityForResult(intent, REQUEST_ADD_CAR);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancel or back on the add screen does not return RESULT_OK, so the list is left
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_ADD_CAR:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Car car = bundle.getParcelable("car");
					// 新增成功，放到list第一个，
					listData.add(0, car);
					adapter.notifyDataSetChanged();
					// 新增后将查询参数的起始行+1
					int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX", "0"));
					// Raises the offset by one to match the extra row now held locally.
					searchParam.setParam("BEGIN_INDEX", String.valueOf(iCurr + 1));
				}
				break;
			}
		}
	}
	
	@Override
	public void startProgressDialog(int pageIndex) {
		// The dialog is created once and reused. The message set here applies only when it is
		// created, so each task sets its own message afterwards.
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(SetupCarActivity.this);
			myProgressDialog.setMessage("");
		}
		if (!myProgressDialog.isShowing()) {
			myProgressDialog.show();
		}
	}
	
	@Override
	public void stopProgressDialog(int pageIndex) {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
		}
	}
	
	/**
	 * 切换页面动画
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		super.finish();
		// Runs right after super.finish() so the back-style slide replaces the default exit
		// animation.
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
	 * Fetches one page for the current searchParam off the main thread. All list and view updates
	 * happen in onPostExecute.
	 */
	class LoadData extends AsyncTask<String, Integer, Response<List<Car>>> {
		@Override
		protected Response<List<Car>> doInBackground(String... params) {
			EpApplication app = (EpApplication) getApplication();
			return dao.queryCarInfo(app, searchParam);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX", "0"));
			// Only offset 0 (first load or refresh) shows the blocking dialog; load-more relies on
			// the list footer instead.
			if (iCurr == 0) {
				startProgressDialog(0);
				myProgressDialog.setMessage("");
			}
		}
		
		@Override
		protected void onPostExecute(Response<List<Car>> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX", "0"));
			// Offset 0 means a fresh first page, so old rows are replaced instead of appended.
			if (iCurr == 0) {
				listData.clear();
			}
			// Code "0" means success. On failure or an empty page, totalNum and the rows stay as
			// they were, apart from the clear above.
			if ("0".equals(response.getCode()) && response.getObject() != null && response.getObject().size() > 0) {
				totalNum = response.getTotalRow();
				listData.addAll(response.getObject());
			}
			adapter.notifyDataSetChanged();
			// Both indicators are ended whichever gesture started the load.
			listView.onRefreshComplete();
			listView.onLoadMoreComplete();
		}
		
	}
	
	/**
	 * Deletes one car by id. The local SearchParam shadows the field, so the request leaves the
	 * paging parameters alone.
	 */
	class deleteData extends AsyncTask<String, Integer, Response<String>> {
		@Override
		protected Response<String> doInBackground(String... params) {
			EpApplication app = (EpApplication) getApplication();
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("CAR_ID", params[0]);
			return dao.deleteCarInfo(app, searchParam);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			startProgressDialog(0);
			myProgressDialog.setMessage("车辆删除中...");
		}
		
		@Override
		protected void onPostExecute(Response<String> response) {
			super.onPostExecute(response);
			stopProgressDialog(0);
			if ("0".equals(response.getCode())) {
				listData.remove(deletePosition);
				adapter.notifyDataSetChanged();
				// 起始行
				int iCurr = Integer.valueOf(searchParam.getParam("BEGIN_INDEX", "0"));
				// A removed row shifts later rows up by one, so the offset drops by one, to -1 on the
				// first page, so the next page starts at 10.
				searchParam.setParam("BEGIN_INDEX", String.valueOf(iCurr - 1));
			} else {
				// On failure the row stays in the list and the offset is not changed.
				MessagePrompt.makeTextError(SetupCarActivity.this, "删除常用车辆失败", 0);
			}
		}
		
	}
	
}
