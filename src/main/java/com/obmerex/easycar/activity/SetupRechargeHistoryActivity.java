/*
 * Shows the current user's recharge history in a pull-down list, paged by a zero-based pageNum.
 * Each LoadData builds a new SearchParam with the user id, the page size and offset
 * pageNum*PAGE_SIZE, and runs the query off the UI thread. On return, listData is cleared if
 * isReload is set, and the rows are then appended. Refresh sets isReload and resets the paging
 * state. Load-more clears isReload and moves pageNum forward only while totalRow is greater than
 * the rows already loaded.
 */
package com.obmerex.easycar.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.RechargeHistoryAdapter;
import com.obmerex.easycar.dao.IRechargeDao;
import com.obmerex.easycar.dao.impl.RechargeDaoImpl;
import com.obmerex.easycar.mode.Recharge;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.obmerex.easycar.view.PullDownListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值历史查询
 */
public class SetupRechargeHistoryActivity extends AbstractFragmentActivity implements View.OnClickListener{
	private ImageView backView;
	private TextView titleView;
	private PullDownListView listView;
	private BaseAdapter adapter;
	private IRechargeDao dao = new RechargeDaoImpl();
	private List<Recharge> listData = new ArrayList<Recharge>();
	private String title = "";
	/**
	 * pageNum is the zero-based page last requested; totalRow is the total from the last response
	 * that reported more than zero.
	 */
	private int pageNum = 0,totalRow = 0;
	private ProgressDialogCustom myProgressDialog;
	/**
	 * When true, the next result replaces the list and the progress dialog is shown; it starts
	 * true for the first load.
	 */
	private boolean isReload = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_recharge_history);
		if(getIntent() != null){
			title = getIntent().getStringExtra("title");
		}
		initView();
		new LoadData().execute();
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		backView = (ImageView)findViewById(R.id.btn_back);
		backView.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.title);
		listView = (PullDownListView)findViewById(R.id.listview);
		
		listView.setonRefreshListener(new PullDownListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isReload = true;
				pageNum = 0;
				totalRow = 0;
				new LoadData().execute();
			}
		});
		
		listView.setonLoadMoreListener(new PullDownListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isReload = false;
				// With a page size of 10, totalRow 25 and 20 rows loaded, pageNum goes to 2
				// (offset 20). Once 25 are loaded, loading stops.
				if(totalRow <= listData.size()){
					listView.onLoadMoreComplete();  
				}else{
					pageNum++;
					new LoadData().execute();
				}
			}
		});
		
		adapter = new RechargeHistoryAdapter(this, listData);
		listView.setAdapter(adapter);
		titleView.setText(title);
	}
	
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void startProgressDialog(int pageIndex) {
		if (myProgressDialog == null) {
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("数据加载中...");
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
	
	class LoadData extends AsyncTask<String, Integer, Response<List<Recharge>>>{
		@Override
		protected Response<List<Recharge>> doInBackground(String... params) {
			EpApplication mApp = (EpApplication)getApplication();
			SearchParam searchParam = new SearchParam();
			searchParam.setParam("CUS_ID", mApp.getmUser().getId());
			searchParam.setParam("ROW_NUM", String.valueOf(Constants.PAGE_SIZE));
			// For example, pageNum 2 with a page size of 10 gives BEGIN_INDEX "20".
			searchParam.setParam("BEGIN_INDEX", (pageNum*Constants.PAGE_SIZE)+"");
			return dao.queryRechargeInfo(mApp, searchParam);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(isReload){
				startProgressDialog(0);
			}
		}
		
		@Override
		protected void onPostExecute(Response<List<Recharge>> result) {
			super.onPostExecute(result);
			if(isReload){
				listData.clear();
			}
			// A total of 0 steps pageNum back by one, never below 0, so the next load-more asks
			// for the same page again; totalRow keeps its old value.
			if(result.getTotalRow() == 0){
				pageNum = (pageNum>0)?pageNum-1:pageNum;
			}else{
				totalRow = result.getTotalRow();
			}
			if(isReload){
				stopProgressDialog(0);
			}
			// After any result the flag is cleared, so later loads append until a refresh sets it
			// again.
			isReload = false;
			if("0".equals(result.getCode()) && result.getObject()!=null && result.getObject().size()>0){
				listData.addAll(result.getObject());
			}
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			listView.onLoadMoreComplete(); 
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
		// Back closes with the exit animation; false is returned for every key.
		return false;
	}
}
