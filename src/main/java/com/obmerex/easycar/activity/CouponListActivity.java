/*
 * Lets the user pick one coupon and returns the whole coupon list to the caller under "coupon",
 * with the chosen one marked used = 1 and the rest 0. Coupons passed in under the same extra are
 * shown as is; only if none were passed does LoadData fetch them through ICouponDao. Pulling down
 * from the start runs LoadData again, which clears the list and keeps only coupons whose valid
 * flag is "Y". The adapter is bound to couponList itself, so every change is made in place and
 * followed by notifyDataSetChanged.
 */
package com.obmerex.easycar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.CouponListAdapter;
import com.obmerex.easycar.dao.ICouponDao;
import com.obmerex.easycar.dao.impl.CouponDaoImpl;
import com.obmerex.easycar.mode.Coupon;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;
import java.util.List;

public class CouponListActivity extends AbstractFragmentActivity implements OnItemClickListener,OnClickListener{

    private PullToRefreshListView pullToRefreshListView;

    private List<Coupon> couponList = new ArrayList<Coupon>();
    private CouponListAdapter adapter;
    private ICouponDao couponDao = new CouponDaoImpl();
    private ProgressDialogCustom myProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_list);
        ImageView backView = (ImageView) findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText("优惠券选择");

        Button button = (Button) findViewById(R.id.btn_right);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.transparent);
        button.setText("确定");
        button.setOnClickListener(this);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        // Pulling from the start reloads the whole list rather than paging.
        pullToRefreshListView.setMode(Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new LoadData().execute();
            }
        });

        pullToRefreshListView.setOnItemClickListener(this);

        // Coupons from the caller let an earlier selection be shown without a network call.
        if (getIntent() != null) {
            List<Coupon> coupons = getIntent().getParcelableArrayListExtra("coupon");
            if (coupons != null && coupons.size() > 0) {
                couponList.addAll(coupons);
            }
        }

        // The adapter wraps couponList directly, so later clear/add calls plus
        // notifyDataSetChanged update the view without a new adapter.
        adapter = new CouponListAdapter(this, R.layout.coupon_list_item, couponList);
        pullToRefreshListView.setAdapter(adapter);

        // A fetch runs only when the caller supplied no coupons.
        if (couponList.size() == 0) {
            new LoadData().execute();
        }
    }

    /**
     * 选中点击的优惠券，其余取消选中
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the pull-to-refresh header, so position 1 is the first coupon; a tap on
        // the header gives -1 and clears every selection.
        int pos = position-1;
        for(int i=0;i<couponList.size();i++){
            if (pos==i){
                couponList.get(i).setUsed(1);
            } else {
                couponList.get(i).setUsed(0);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_right:
                useCoupon();
                break;
            default:
                break;
        }
    }

    private void useCoupon(){
        Intent intent = new Intent();
        // couponList is created as an ArrayList, so the cast holds; unselected coupons are
        // returned too, with used set to 0.
        intent.putParcelableArrayListExtra("coupon", (ArrayList<? extends Parcelable>) couponList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * @see Activity#finish()
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false; back finishes with RESULT_CANCELED, and other keys are not
        // passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        return false;
    }

    @Override
    public void startProgressDialog(int what) {
        // The dialog is created once and shown only if not already showing.
        if (myProgressDialog == null) {
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage("");
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }

    @Override
    public void stopProgressDialog(int whichFrom) {
        // Dismisses only if the dialog was ever created.
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * Fetches the user's coupons and replaces the list with the valid ones.
     */
    class LoadData extends AsyncTask<String, Integer, Response<List<Coupon>>> {

        @Override
        protected Response<List<Coupon>> doInBackground(String... params) {
            EpApplication application = (EpApplication) getApplication();
            SearchParam param = new SearchParam();
            User user = application == null ? null : application.getmUser();
            // With no logged-in user the customer id is sent as an empty string.
            param.setParam("CUS_ID", user == null ? "" : user.getId());
            Response<List<Coupon>> rs = couponDao.querCoupons(application, param);
            return rs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressDialog(0);
        }

        @Override
        protected void onPostExecute(Response<List<Coupon>> rs)  {
            super.onPostExecute(rs);
            // The list is cleared before the code is checked, so a failed response leaves it empty
            // and shows the notice below.
            couponList.clear();
            pullToRefreshListView.onRefreshComplete();
            stopProgressDialog(0);
            // Code "0" marks a successful query; only then are coupons copied in.
            if ("0".equals(rs.getCode())) {
                for (int i=0; i<rs.getObject().size();i++) {
                    // Only coupons whose valid flag is "Y" are kept.
                    if ("Y".equals(rs.getObject().get(i).getValid())) {
                        couponList.add(rs.getObject().get(i));
                    }
                }
            }
            if (couponList.size() == 0) {
                // The notice appears whenever nothing usable remains, whether the query failed or
                // returned no valid coupons.
                MessagePrompt.makeTextNotice(CouponListActivity.this, "您没有可用优惠券!", 0);
            }
            // The list was changed in place, so this refreshes the view without rebinding.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    };

}
