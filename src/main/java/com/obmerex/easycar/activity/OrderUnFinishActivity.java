/*
 * Lists the signed-in customer's orders whose status is one of 0;1;5 in a pull-down list, page by
 * page. onCreate binds pull-to-refresh to a full reload and load-more to the next page, attaches
 * the adapter to mapList, fills searchParam through InitSearch and starts the first load. LoadData
 * runs the order query in the background; back on the UI thread isReload decides whether results
 * replace or extend mapList and whether the progress dialog is shown. The gestures and the task
 * share pageNum, totalRow and isReload.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.OrderListAdapter;
import com.obmerex.easycar.dao.IOrderDao;
import com.obmerex.easycar.dao.impl.OrderDaoImpl;
import com.obmerex.easycar.mode.Order;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.obmerex.easycar.view.PullDownListView;
import com.ky.android.library.util.DateUtil;
import com.ky.android.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderUnFinishActivity extends AbstractTimeRangeActivity{
	private List<Order> mapList=new ArrayList<Order>();
	private IOrderDao orderDao=new OrderDaoImpl();
	private PullDownListView pullToRefreshListView;
	private OrderListAdapter adapter;
	/**
	 * Marks a pending full reload: its results replace the list and it shows the progress dialog.
	 * Each finished load sets it back to false.
	 */
	private boolean isReload=false;
	private ProgressDialogCustom myProgressDialog;  // 进度动画
	private int pageNum=0;//页码
	/**
	 * Total reported by the last non-empty result; until one arrives load-more only ends the
	 * gesture.
	 */
	private int totalRow=0;//总条数

	private SearchParam searchParam =new SearchParam();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pullToRefreshListView=(PullDownListView)findViewById(R.id.listView);
		//下拉刷新
		pullToRefreshListView.setonRefreshListener(new PullDownListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isReload=true;
				totalRow=0;
				OrderUnFinishActivity.this.LoadDataTask();

			}
		});
		//翻页
		pullToRefreshListView.setonLoadMoreListener(new PullDownListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isReload=false;
				// No further page is requested once the list holds every reported row.
				if(totalRow<=mapList.size()){
					pullToRefreshListView.onLoadMoreComplete();
				}else{
					// Offsets advance one page at a time: pageNum 1 asks for rows from PAGE_SIZE,
					// pageNum 2 from 2*PAGE_SIZE.
					pageNum++;
					searchParam.setParam("BEGIN_INDEX", pageNum*Constants.PAGE_SIZE+"");
					new LoadData().execute();
				}
			}
		});

		adapter = new OrderListAdapter(this, R.layout.order_list_item,mapList);
		pullToRefreshListView.setAdapter(adapter);
		//初始化查询条件
		InitSearch();
		LoadDataTask();
	}
	/**
	 * 初始化查询条件
	 */
	private void InitSearch() {
	    EpApplication epApplication = (EpApplication)getApplication();
	    // A missing application or user sends an empty customer id.
	    User user=epApplication == null?null:epApplication.getmUser();
	    //初始化查询条件
	    searchParam.setParam("CUS_ID", user==null?"":user.getId());//客户编号		
	    searchParam.setParam("BEGIN_DATE", DateUtil.getWeekMonthDate());
	    searchParam.setParam("END_DATE", DateUtil.getNowDate());
	    // Several status values are sent at once, separated by semicolons.
	    searchParam.setParam("STS", "0;1;5");
	    searchParam.setParam("ROW_NUM", String.valueOf(Constants.PAGE_SIZE));
	    searchParam.setParam("BEGIN_INDEX", pageNum*Constants.PAGE_SIZE+"");
	}
	
	@Override
	public void LoadDataTask(){
		// A full reload always starts from offset 0. Empty picked dates keep the defaults set by
		// InitSearch(). The result replaces the list, as a new date range must.
		isReload=true;
		pageNum=0;
		searchParam.setParam("BEGIN_INDEX", String.valueOf(pageNum * Constants.PAGE_SIZE));
		if(!StringUtil.isEmpty(mStartDate)){
			searchParam.setParam("BEGIN_DATE", mStartDate);
		}
		if(!StringUtil.isEmpty(mEndDate)){
			searchParam.setParam("END_DATE", mEndDate);
		}
		new LoadData().execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    super.onActivityResult(requestCode, resultCode, intent);  
        switch(resultCode){  
        case RESULT_OK:  
            // Only request code 100 with RESULT_OK triggers a reload from the first page.
            if(requestCode==100){  
                intent.getStringExtra("order_id");
                isReload=true;
                totalRow=0;
                LoadDataTask();
            }  
            break;  
        default:  
            break;  
        }  
	    
	}
	/**
	 * ************异步加载服务数据列表*****************
	 */
	class LoadData extends AsyncTask<String, Integer, Response<List<Order>>> {
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
			if(isReload){
				startProgressDialog(0);
			}
        }
		@Override
        protected Response<List<Order>> doInBackground(String... params) {
            EpApplication epApplication = (EpApplication)getApplication();
            // The background query reads searchParam as it stands when the task runs.
            return orderDao.queryOrderList(epApplication, searchParam);
        }
        @Override
        protected void onPostExecute(final Response<List<Order>> response) {
            super.onPostExecute(response);
            if(isReload){
            	mapList.clear(); // 清除数据
            }
            // A zero total rolls pageNum back so the failed page is requested again; a reload
            // still leaves the list empty.
            if (response.getTotalRow() == 0) {
            	pageNum=pageNum>0?pageNum-1:pageNum;
			}else{
				totalRow=response.getTotalRow();
				mapList.addAll(response.getObject()); // 添加数据到表格视图中
			}
            if(isReload){
				stopProgressDialog(0);
			}
            // After this point later page loads append to the list.
            isReload=false;
            // Ends both gestures after the adapter update, since either may have started the load.
            adapter.notifyDataSetChanged();
            //刷新
            pullToRefreshListView.onRefreshComplete();
            //加载完成
            pullToRefreshListView.onLoadMoreComplete();
	    }
	} 
	//打开进度动画
	@Override
	public void startProgressDialog(int state){
		// Built once and reused; the showing check prevents a second show during overlapping
		// reloads. The state argument is ignored.
		if (null == myProgressDialog){
			myProgressDialog = new ProgressDialogCustom(this);
			myProgressDialog.setMessage("");
		}
		if(!myProgressDialog.isShowing()){
			myProgressDialog.show();
		}
		
	}
	// 关闭进度动画
	@Override
	public void stopProgressDialog(int state) {
		// No dialog exists before the first reload, so this does nothing then.
		if (null != myProgressDialog) {
			myProgressDialog.dismiss();
		}
	}
}
