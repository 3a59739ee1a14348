/*
 * Shows a paged list of the current user's finished orders, fetched through the order DAO on a
 * background task. onCreate wires pull-to-refresh and load-more on the list, fills the shared
 * searchParam with defaults, then runs a full load. LoadData reads searchParam when it runs, and
 * the isReload flag set beforehand decides whether results replace or extend mapList and whether
 * the progress dialog shows. Each page moves BEGIN_INDEX forward by Constants.PAGE_SIZE, and
 * totalRow from the last non-empty response decides whether more pages remain.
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

/**
 * 已完成订单列表
 */
public class OrderFinishedActivity extends AbstractTimeRangeActivity {

    /**
     * The adapter holds this same list, so it is only cleared and appended in place, never
     * reassigned.
     */
    private List<Order> mapList = new ArrayList<Order>();
    private OrderListAdapter adapter;
    private PullDownListView pullToRefreshListView;
    private ProgressDialogCustom myProgressDialog;

    private IOrderDao orderDao = new OrderDaoImpl();
    /**
     * True for full loads that replace the list; onPostExecute sets it back to false after every
     * result.
     */
    private boolean isReload = false;
    private int pageNum = 0;   //默认页数是0，每页显示11条
    private int totalRow = 0;
    private SearchParam searchParam = new SearchParam();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        pullToRefreshListView = (PullDownListView) findViewById(R.id.listView);
		pullToRefreshListView.setonRefreshListener(new PullDownListView.OnRefreshListener() {

			public void onRefresh() {
                isReload = true;
                // Forgets the old total so a stale count cannot allow load-more before the new
                // response arrives.
                totalRow = 0;
                LoadDataTask();
			}
		});
		pullToRefreshListView.setonLoadMoreListener(new PullDownListView.OnLoadMoreListener() {

			public void onLoadMore() {
                isReload = false;
                // No request is made once every counted row is shown; for example totalRow 11 with
                // 11 rows loaded just stops the spinner.
                if (totalRow <= mapList.size()) {
                    pullToRefreshListView.onLoadMoreComplete();
                } else {
                    pageNum++;
                    // BEGIN_INDEX is the row offset, so page 2 starts at 2 * PAGE_SIZE.
                    searchParam.setParam("BEGIN_INDEX", "" + pageNum*Constants.PAGE_SIZE);
                    new LoadData().execute();
                }
			}
		});

        adapter = new OrderListAdapter(this,R.layout.order_list_item,mapList);

        pullToRefreshListView.setAdapter(adapter);

        InitSearch();

        LoadDataTask();
    }

    /**
     * 初始化搜索条件
     */
    private void InitSearch(){
        EpApplication app = (EpApplication)getApplication();
        User user = app==null?null:app.getmUser();

        // Without a logged-in user the customer id is sent as an empty string.
        searchParam.setParam("CUS_ID",user==null?"":user.getId());
        searchParam.setParam("BEGIN_DATE",DateUtil.getWeekMonthDate());
        searchParam.setParam("END_DATE",DateUtil.getNowDate());
        // Status filter is sent as one semicolon-separated string.
        searchParam.setParam("STS","2;3;4");
        searchParam.setParam("ROW_NUM",String.valueOf(Constants.PAGE_SIZE));
        searchParam.setParam("BEGIN_INDEX",""+pageNum*Constants.PAGE_SIZE);
    }

    @Override
    public void LoadDataTask(){
        // Every full load starts from the first page. User-picked dates override the InitSearch
        // defaults only when they are not empty. The result replaces the list, as a new date range must.
        isReload = true;
        pageNum = 0;
        searchParam.setParam("BEGIN_INDEX",""+pageNum*Constants.PAGE_SIZE);
        if (!StringUtil.isEmpty(mStartDate)){
            searchParam.setParam("BEGIN_DATE",mStartDate);
        }
        if (!StringUtil.isEmpty(mEndDate)){
            searchParam.setParam("END_DATE",mEndDate);
        }
        new OrderFinishedActivity.LoadData().execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            // Only a successful result for request code 100 triggers a full reload.
            if (requestCode == 100){
                data.getStringExtra("order_id");
                isReload = true;
                totalRow = 0;
                LoadDataTask();
            }
        }
    }

    @Override
    public void startProgressDialog(int pageIndex) {
        if (myProgressDialog == null) {
            myProgressDialog = new ProgressDialogCustom(this);
            // The dialog is built once and reused for later loads.
            myProgressDialog.setMessage("");
        }
        if (!myProgressDialog.isShowing()){
            myProgressDialog.show();
        }
    }

    @Override
    public void stopProgressDialog(int pageIndex) {
        if (myProgressDialog!=null){
            myProgressDialog.dismiss();
        }
    }

    class LoadData extends AsyncTask<String,Integer,Response<List<Order>>> {
        @Override
        protected Response<List<Order>> doInBackground(String... strings) {
            EpApplication app = (EpApplication)getApplication();

            // Runs off the UI thread and uses the searchParam values in place when it runs.
            return orderDao.queryOrderList(app,searchParam);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Load-more requests show no dialog, only the list's own footer.
            if (isReload){
                startProgressDialog(0);
            }
        }

        @Override
        protected void onPostExecute(Response<List<Order>> response) {
            super.onPostExecute(response);

            if (isReload){
                mapList.clear();
            }

            // An empty page rolls pageNum back by one, never below 0, so 3 becomes 2 and the next
            // load-more asks for the same offset again; totalRow keeps its earlier value.
            if (response.getTotalRow() == 0){
                //如果请求无数据，pageNum 不再进行增长
                pageNum = pageNum>0?pageNum-1:pageNum;
            } else {
                totalRow = response.getTotalRow();
                mapList.addAll(response.getObject());
            }

            if (isReload){
                stopProgressDialog(0);
            }
            // Reset here so a later load-more, which does not set the flag itself, appends instead
            // of clearing.
            isReload = false;
            adapter.notifyDataSetChanged();
            // Both completion calls run because either gesture may have started this task.
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.onLoadMoreComplete();
        }
    }

}
