/*
 * Lists the signed-in user's orders in a pull-down list, loading them in pages of
 * Constants.PAGE_SIZE. The date range starts from DateUtil defaults and is overridden by
 * mStartDate and mEndDate from the base class whenever they are non-empty. Pull-to-refresh, the
 * first load and a matching activity result reload from page 0 and replace the list, while
 * load-more advances pageNum and appends. Each request runs in a LoadData task that shares
 * searchParam, isReload, pageNum and totalRow with the listeners, so isReload and BEGIN_INDEX must
 * be set before execute is called.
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

public class OrderAllActivity extends AbstractTimeRangeActivity {

    private PullDownListView pullToRefreshListView;
    private OrderListAdapter adapter;
    private List<Order> mapList = new ArrayList<Order>();

    private IOrderDao orderDao = new OrderDaoImpl();
    /**
     * True for a load that replaces the list and shows the dialog, false for one that appends;
     * LoadData reads it in onPreExecute and onPostExecute and then resets it.
     */
    private boolean isReload = false;

    private SearchParam searchParam = new SearchParam();

    /**
     * Zero-based page number, with BEGIN_INDEX = pageNum * PAGE_SIZE; if PAGE_SIZE were 10, page 2
     * would start at row 20.
     */
    private int pageNum = 0;
    /**
     * Total row count from the last response that reported a non-zero total; load-more stops once
     * mapList holds that many rows.
     */
    private int totalRow = 0;

    private ProgressDialogCustom myProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pullToRefreshListView = (PullDownListView) findViewById(R.id.listView);
        pullToRefreshListView
                .setonRefreshListener(new PullDownListView.OnRefreshListener() {
                    public void onRefresh() {
                        isReload = true;
                        totalRow = 0;
                        LoadDataTask();
                    }
                });

        pullToRefreshListView
                .setonLoadMoreListener(new PullDownListView.OnLoadMoreListener() {
                    public void onLoadMore() {
                        isReload = false;
                        // Example: with totalRow 25 and 20 rows loaded, the next page is
                        // requested; with all 25 loaded, only the load-more footer is closed.
                        if (totalRow <= mapList.size()) {
                            pullToRefreshListView.onLoadMoreComplete();
                        } else {
                            pageNum++;
                            searchParam.setParam("BEGIN_INDEX", (pageNum * Constants.PAGE_SIZE + ""));
                            (new LoadData()).execute();
                        }
                    }
                });
        adapter = new OrderListAdapter(OrderAllActivity.this, R.layout.order_list_item,
                mapList);
        pullToRefreshListView.setAdapter(adapter);
        // InitSearch must run before the first load so that CUS_ID, ROW_NUM and the default dates
        // are already in searchParam.
        InitSearch();
        LoadDataTask();
    }

    private void InitSearch() {
        EpApplication mEpApp = (EpApplication) getApplication();
        User user = mEpApp == null ? null : mEpApp.getmUser();

        searchParam.setParam("CUS_ID", user == null ? "" : user.getId());
        searchParam.setParam("BEGIN_DATE", DateUtil.getWeekMonthDate());
        searchParam.setParam("END_DATE", DateUtil.getNowDate());
        // An empty STS value is sent, so no status filter is applied.
        searchParam.setParam("STS", "");
        searchParam.setParam("ROW_NUM", String.valueOf(Constants.PAGE_SIZE));
        searchParam.setParam("BEGIN_INDEX", (pageNum * Constants.PAGE_SIZE + ""));
    }

    @Override
    public void LoadDataTask() {
        // Always restarts at the first page and replaces the list, as a new date range must.
        isReload = true;
        pageNum = 0;
        searchParam.setParam("BEGIN_INDEX", (pageNum * Constants.PAGE_SIZE + ""));
        if (!StringUtil.isEmpty(mStartDate)) {
            searchParam.setParam("BEGIN_DATE", mStartDate);
        }
        if (!StringUtil.isEmpty(mEndDate)) {
            searchParam.setParam("END_DATE", mEndDate);
        }
        (new LoadData()).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK triggers a full reload from the first page.
        if (resultCode == RESULT_OK && requestCode == 100) {
            data.getStringExtra("order_id");
            isReload = true;
            totalRow = 0;
            LoadDataTask();
        }
    }

    @Override
    public void startProgressDialog(int pageIndex) {
        // Created once and reused; the isShowing check skips show() when the dialog is already
        // visible.
        if (myProgressDialog == null) {
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage("");
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }

    @Override
    public void stopProgressDialog(int pageIndex) {
        if (myProgressDialog != null)
            myProgressDialog.dismiss();
    }

    class LoadData extends AsyncTask<String, Integer, Response<List<Order>>> {
        @Override
        protected Response<List<Order>> doInBackground(String... params) {
            EpApplication mEpApp = (EpApplication) getApplication();
            return orderDao.queryOrderList(mEpApp, searchParam);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isReload) {
                startProgressDialog(0);
            }
        }

        @Override
        protected void onPostExecute(Response<List<Order>> result) {
            super.onPostExecute(result);
            if (isReload) {
                mapList.clear();
            }
            // A zero total steps pageNum back by one, never below 0, so a later load-more asks for
            // that page again; totalRow keeps its earlier value in this case.
            if (result.getTotalRow() == 0) {
                pageNum = pageNum > 0 ? pageNum - 1 : pageNum;
            } else {
                totalRow = result.getTotalRow();
                mapList.addAll(result.getObject());
            }
            if (isReload)
                stopProgressDialog(0);
            isReload = false;
            adapter.notifyDataSetChanged();
            // Both the refresh header and the load-more footer are ended, whichever kind of load
            // this was.
            pullToRefreshListView.onRefreshComplete();
            pullToRefreshListView.onLoadMoreComplete();
        }
    }
}
