/*
 * Shows the signed-in user's coupons and lets them give selected coupons to another phone number.
 * LoadData fetches the list into listData, which FeeCardAdapter renders. Tapping a row flips that
 * coupon's isUsed flag, which this screen uses as its selection mark. The gift button joins the
 * selected ids, asks for a phone number and runs ConvertCoupons. On success that task subtracts
 * the gifted count and value from the cached User, repaints the balance header and reloads the
 * list. Both tasks share one progress dialog field through startProgressDialog and
 * stopProgressDialog.
 */
package com.obmerex.easycar.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.FeeCardAdapter;
import com.obmerex.easycar.dao.ICouponDao;
import com.obmerex.easycar.dao.impl.CouponDaoImpl;
import com.obmerex.easycar.dialog.AlertTelephoneDialog;
import com.obmerex.easycar.mode.Coupon;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.util.DoubleOperationUtil;
import com.ky.android.library.widget.MessagePrompt;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：个人中心优惠卷页面
 */

public class SetupFeeCardActivity extends AbstractFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Coupon data access, called from the background thread of both tasks.
     */
    private ICouponDao dao = new CouponDaoImpl();
    private ImageView backView;
    private TextView titleView;
    private TextView cardView;
    private ListView listView;
    private BaseAdapter adapter;
    /**
     * The adapter and both tasks share this one list. It is cleared and refilled in place so the
     * adapter's reference stays valid.
     */
    private List<Coupon> listData = new ArrayList<Coupon>();
    /**
     * When true, leaving by the back button or the back key also starts MainActivity before this
     * screen finishes.
     */
    private boolean noticeLogin = false;//是否通知登录
    private String title = "";

    private ProgressDialogCustom myProgressDialog;// 自定义的进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_feecard);
        if (getIntent() != null) {
            noticeLogin = getIntent().getBooleanExtra("notice_login", false);
            // getStringExtra returns null when the extra is absent, which replaces the empty
            // default.
            title = getIntent().getStringExtra("title");
        }
        // initView must run before LoadData so that the adapter exists when onPostExecute calls
        // notifyDataSetChanged.
        initView();
        //请求数据
        new LoadData().execute();
    }

    //初始化控件
    private void initView() {
        backView = (ImageView) findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        Button rightBtn = (Button) findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.transparent);
        rightBtn.setText("转赠");
        rightBtn.setOnClickListener(this);
        cardView = (TextView) findViewById(R.id.card_view);
        listView = (ListView) findViewById(R.id.listview);
        // The adapter holds the same listData instance, so edits to the list show after
        // notifyDataSetChanged.
        adapter = new FeeCardAdapter(this, listData);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        titleView.setText(title);
        //初始化钱包内容
        EpApplication appInfo = (EpApplication) getApplication();
        User user = appInfo == null ? null : appInfo.getmUser();
        // The balance header is written only when the application holds a user; otherwise the card
        // view keeps its layout text.
        if (user != null) {
            cardView.setText(Html
                    .fromHtml("优惠券：<font color=\"red\">￥"
                            + user.getLeftCardFee()
                            + "</font>", null, null));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (noticeLogin) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.btn_right://转赠
                // Builds a ';'-separated string of the ids of every coupon marked isUsed == 1. For
                // example, selected ids 7 and 9 give "7;9".
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i).isUsed() == 1) {
                        if (buffer.length() == 0) {
                            buffer.append(listData.get(i).getId());
                        } else {
                            buffer.append(";").append(listData.get(i).getId());
                        }
                    }
                }
                final String temp = buffer.toString();
                // With nothing selected, a notice is shown and no dialog opens.
                if (temp.length() == 0) {
                    MessagePrompt.makeTextNotice(this, "请选择转赠优惠券", Toast.LENGTH_SHORT);
                    break;
                }
                // The id string and the entered phone number reach ConvertCoupons as params[0] and
                // params[1].
                AlertTelephoneDialog Adialog = new AlertTelephoneDialog(this, "转赠优惠券", new AlertTelephoneDialog.ConfirmListener() {
                    @Override
                    public void execute(String telephone) {
                        //转赠优惠券
                        new ConvertCoupons().execute(temp, telephone);
                    }
                });
                Adialog.show();
                // Sets the dialog width to the inherited screenWidth minus 40. This is applied
                // after show().
                WindowManager.LayoutParams lp = Adialog.getWindow().getAttributes();
                lp.width = screenWidth - 40;
                Adialog.getWindow().setAttributes(lp);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the selection: 1 becomes 0, and any other value becomes 1.
        if (listData.get(position).isUsed() == 1) {
            listData.get(position).setUsed(0);
        } else {
            listData.get(position).setUsed(1);
        }
        //更新列表数据
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startProgressDialog(int pageIndex) {
        // The message is chosen only when a new dialog is created: pageIndex 0 means loading, and
        // any other value means transfer.
        if (myProgressDialog == null) {
            myProgressDialog = new ProgressDialogCustom(this);
            myProgressDialog.setMessage(pageIndex == 0 ? "数据加载中..." : "优惠券转赠中...");
        }
        if (!myProgressDialog.isShowing()) {
            myProgressDialog.show();
        }
    }

    @Override
    public void stopProgressDialog(int pageIndex) {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            // Clearing the field makes the next start build a new dialog, so each task shows the
            // message for its own pageIndex.
            myProgressDialog = null;
        }
    }

    //动画效果返回上个页面
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key follows the same path as the back button, including the optional jump to
        // MainActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (noticeLogin) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
        return false;
    }

    /**
     * 功能：加载数据任务
     */
    class LoadData extends AsyncTask<String, Integer, Response<List<Coupon>>> {

        @Override
        protected Response<List<Coupon>> doInBackground(String... params) {
            EpApplication appInfo = (EpApplication) getApplication();
            SearchParam pSearch = new SearchParam();
            // Coupons are queried by the customer id of the cached user.
            pSearch.setParam("CUS_ID", appInfo.getmUser().getId());
            return dao.querCoupons(appInfo, pSearch);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startProgressDialog(0);
        }

        @Override
        protected void onPostExecute(Response<List<Coupon>> result) {
            super.onPostExecute(result);
            stopProgressDialog(0);
            // The list is emptied before the result is checked, so a failed or empty response
            // leaves an empty list rather than stale rows.
            listData.clear();
            // Only code "0" with a non-empty list adds rows.
            if ("0".equals(result.getCode()) && result.getObject() != null && result.getObject().size() > 0) {
                listData.addAll(result.getObject());
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 功能：转赠优惠卷
     */
    class ConvertCoupons extends AsyncTask<String, Integer, Response<String>> {

        @Override
        protected Response<String> doInBackground(String... params) {
            EpApplication appInfo = (EpApplication) getApplication();
            SearchParam pSearch = new SearchParam();
            // CARD_NO carries the ';'-joined id string, and PHONE_NUM carries the recipient's
            // number.
            pSearch.setParam("CARD_NO", params[0]);
            pSearch.setParam("PHONE_NUM", params[1]);
            return dao.convertCoupons(appInfo, pSearch);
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
                MessagePrompt.makeTextRight(SetupFeeCardActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
                // Counts the coupons still marked as selected and sums their fee strings parsed as
                // doubles.
                Double count = 0.00;
                double amount = 0.00;
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i).isUsed() == 1) {
                        count = count + 1;
                        amount = DoubleOperationUtil.add(amount, Double.parseDouble(listData.get(i).getFee()));
                    }
                }
                //修改优惠券
                EpApplication appInfo = (EpApplication) getApplication();
                User user = appInfo.getmUser();
                // The gifted amount and count come off the cached balance. Example: leftCardFee
                // "50" minus fees 20 and 10.5 gives 19.5, stored as "19.5". Minus 20 and 10 gives
                // 20.0, which has no fraction and is stored as "20".
                double leftCardFee = DoubleOperationUtil.sub(Double.parseDouble(user.getLeftCardFee()), amount);
                double leftCardNum = DoubleOperationUtil.sub(Double.parseDouble(user.getLeftCardNum()), count);
                user.setLeftCardFee((leftCardFee % 1) == 0 ? String.valueOf((long) leftCardFee) : String.valueOf(leftCardFee));
                user.setLeftCardNum((leftCardNum % 1) == 0 ? String.valueOf((long) leftCardNum) : String.valueOf(leftCardNum));
                // Writes the adjusted user back to the application so other screens read the new
                // balance.
                appInfo.setmUser(user);
                cardView.setText(Html
                        .fromHtml("优惠券：<font color=\"red\">￥"
                                + user.getLeftCardFee()
                                + "</font>", null, null));
                // Reloads from the server. LoadData clears listData first, so the gifted coupons
                // and their selection marks are replaced.
                new LoadData().execute();
            } else {
                // On failure the server's message is shown and the balance and list stay
                // unchanged.
                MessagePrompt.makeTextError(SetupFeeCardActivity.this, result.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

}
