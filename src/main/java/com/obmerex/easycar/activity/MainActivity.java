/*
 * Builds the home screen: a grid of menu tiles that route to feature screens, and above it a pager
 * of promotion pages whose height is a fraction of the screen. On creation it may first open the
 * top-up flow when the launching intent carries isBuy. It then wires the grid, registers a
 * receiver for two SDK error broadcasts, and starts two background tasks. One fetches promotions
 * into the activities list that the pager adapter was built with; the other refreshes the locally
 * stored service-range table. Tiles that need a signed-in user send guests to the login screen
 * with the intended class passed as target, and Back works as a press-twice-to-exit gesture timed
 * by a handler.
 */
package com.obmerex.easycar.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.R;
import com.obmerex.easycar.adapter.GridMenuAdapter;
import com.obmerex.easycar.adapter.RedPacketActivitysAdapter;
import com.obmerex.easycar.dao.IRedPacketDao;
import com.obmerex.easycar.dao.ServiceRangeDao;
import com.obmerex.easycar.dao.impl.RedPacketDaoImpl;
import com.obmerex.easycar.dao.impl.ServiceRangeDaoImpl;
import com.obmerex.easycar.mode.GridMenu;
import com.obmerex.easycar.mode.RedPacketActivity;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.ServiceRange;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.sqlite.DataBaseManager;
import com.obmerex.easycar.sqlite.MySQLiteOpenHelper;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.view.OptimizeGridView;
import com.obmerex.easycar.view.ProgressDialogCustom;
import com.ky.android.library.model.GaotongDoubleInfo;
import com.ky.android.library.model.MtkDoubleInfo;
import com.ky.android.library.util.DeviceUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers itself as the grid's item-click listener in onCreate; the page-change callbacks only
 * record the selected index.
 */
public class MainActivity extends AbstractFragmentActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {


    protected final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set by the first Back press and cleared by mHandler two seconds later; a second Back press
     * while it is true exits the app.
     */
    private boolean isExit = false;
    private GridMenuAdapter menuAdapter;
    /**
     * onItemClick looks tiles up here by grid position, so this list must hold the same items in
     * the same order as the adapter's data.
     */
    private List<GridMenu> menuList = new ArrayList<GridMenu>();
    private OptimizeGridView gridView;

    private ProgressDialogCustom myProgressDialog;

    private RedPacketActivitysAdapter mAdapter;
    /**
     * ActivitysTask refills this same list object in place before notifying mAdapter, which was
     * built with it in activityFragment.
     */
    private List<RedPacketActivity> activities = new ArrayList<RedPacketActivity>();
    private ViewPager mPager;
    private CirclePageIndicator mIndicator;
    private int currPageIndex = 0;
    /**
     * Read from the launching intent's isBuy extra; when true, onCreate starts the top-up screen,
     * or login first, before building this screen.
     */
    private boolean isBuy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras bundle can be null when no extras were sent, so isBuy then keeps its default
        // of false.
        Bundle bd = this.getIntent().getExtras();
        if (bd != null) {
            isBuy = bd.getBoolean("isBuy", isBuy);
        }

        if (isBuy) {
            EpApplication mEpApp = (EpApplication) getApplication();
            User user = mEpApp == null ? null : mEpApp.getmUser();
            Intent intent = new Intent(MainActivity.this,
                    SetupBalanceActivity.class);
            Bundle bundle = new Bundle();
            String targetClass = SetupBalanceActivity.class.getName();
            // Without a signed-in user the top-up intent is replaced by one for login, which
            // carries the top-up class name as its target extra.
            if (user == null) {
                intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtra("target", targetClass);
            }
            if (intent != null) {
                // The title extra goes on whichever screen was chosen, login or top-up.
                bundle.putString("title", "购买");
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        }

        // The layout must be set before any findViewById call below, including those inside
        // activityFragment.
        setContentView(R.layout.main);
        ImageView btnBack = (ImageView) this.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.GONE);
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(this.getResources().getString(R.string.app_name));
        // menuList is replaced before the adapter is built, so the adapter and onItemClick work
        // from the same freshly built list.
        menuList = this.getMenuData();
        gridView = (OptimizeGridView) this.findViewById(R.id.home_menu_gv);
        menuAdapter = new GridMenuAdapter(MainActivity.this, menuList);
        gridView.setAdapter(menuAdapter);
        // 设置监听器
        gridView.setOnItemClickListener(this);

        // 标志为不是第一次登录
        prefs.edit().putBoolean("is_first_login", false).commit();

        // 注册 SDK 广播监听者
        IntentFilter iFilter = new IntentFilter();
        // These two action strings must match the ones compared in SDKReceiver.onReceive; any
        // other action is never delivered here.
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        // Kept in a field so onDestroy can unregister the same receiver instance.
        this.mReceiver = new SDKReceiver();
        this.registerReceiver(mReceiver, iFilter);

        // Must run before ActivitysTask finishes, because its onPostExecute notifies mAdapter and
        // mIndicator, which are created here.
        activityFragment();

        // 获取活动
        new ActivitysTask().execute();
        // Refreshes the service-range table in the local database; nothing on this screen waits
        // for its result.
        new RangTask().execute();

        // prefs is inherited from the base activity; this flag records that the home screen has
        // been opened.
        prefs.edit().putBoolean("easycar_is_open", true).commit();

        EpApplication application = (EpApplication) getApplication();
        User user = application == null ? null : application.getmUser();

        if (user != null) {
            // Registers the user id as the single push tag; a guest registers nothing.
            Set<String> tgas = new LinkedHashSet<String>();
            tgas.add(user.getId());
            JPushInterface.setAliasAndTags(getApplicationContext(), null, tgas, null);
        }
    }

    /**
     * 组织主菜单数据
     */
    private List<GridMenu> getMenuData() {
        // The grid shows tiles in insertion order, not id order, while onItemClick switches on the
        // id, so tiles can be reordered without changing their targets.
        List<GridMenu> list = new ArrayList<GridMenu>();
        GridMenu menu = null;
        menu = new GridMenu();
        menu.setId(2);
        menu.setName("上门洗车");
        menu.setIconId(R.drawable.menu_subscribe_selector);
        list.add(menu);

        menu = new GridMenu();
        menu.setId(3);
        menu.setName("电话受理");
        menu.setIconId(R.drawable.menu_call_selector);
        list.add(menu);

        menu = new GridMenu();
        menu.setId(4);
        menu.setName("服务介绍");
        menu.setIconId(R.drawable.menu_desc_selector);
        list.add(menu);

        menu = new GridMenu();
        menu.setId(1);
        menu.setName("VIP下单");
        menu.setIconId(R.drawable.menu_vip_selector);
        list.add(menu);

        menu = new GridMenu();
        menu.setId(5);
        menu.setName("增值服务");
        menu.setIconId(R.drawable.menu_sp_selector);

        menu = new GridMenu();
        menu.setId(6);
        menu.setName("积分兑换");
        menu.setIconId(R.drawable.menu_integral_selector);

        menu = new GridMenu();
        menu.setId(7);
        menu.setName("我的订单");
        menu.setIconId(R.drawable.menu_order_selector);
        list.add(menu);

        menu = new GridMenu();
        menu.setId(8);
        menu.setName("我的帐号");
        menu.setIconId(R.drawable.menu_account_selector);
        list.add(menu);

        menu = new GridMenu();
        menu.setId(9);
        menu.setName("二维码");
        menu.setIconId(R.drawable.menu_code_selector);
        list.add(menu);

        menu = new GridMenu();
        menu.setId(10);
        menu.setName("套餐充值");
        menu.setIconId(R.drawable.menu_package_selector);
        list.add(menu);

        return list;
    }

    /**
     * 活动滚动栏
     */
    private void activityFragment() {
        // 动态设置ViewPager的高度（可以改为固定的数值）
        ImageSize targetSize = new ImageSize(screenWidth, (int) (screenHeight / 3.5));
        // The frame height is screenHeight / 3.5, truncated to int: on an 800-pixel-tall screen
        // that is 228 (800 / 3.5 = 228.57). The same ImageSize goes to the adapter, so promotion
        // images are sized to the frame.
        FrameLayout rl = (FrameLayout) findViewById(R.id.pageFrameLayout);
        ViewGroup.LayoutParams lp = rl.getLayoutParams();
        lp.height = targetSize.getHeight();
        rl.setLayoutParams(lp);

        mAdapter = new RedPacketActivitysAdapter(getSupportFragmentManager(), activities, targetSize);

        mPager = (ViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator draws one dot per adapter page, so whenever the list changes it must be
        // notified along with the adapter.
        mIndicator.setViewPager(mPager);
    }

    /**
     * Maps a tapped tile to a screen by its menu id, then applies the login gate. Example: a guest
     * tapping 我的订单 (id 7) first gets an OrderListActivity intent, which the gate replaces with
     * LoginActivity carrying target=OrderListActivity; the title 我的订单 then goes to the login
     * screen.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long arg3) {
        Intent intent = null;
        // pos is a grid position and is valid only while menuList matches the adapter's data.
        GridMenu menu = menuList.get(pos);
        Log.d("===", menu.getName());
        if (menu != null) {
            Bundle bundle = new Bundle();
            EpApplication mEpApp = (EpApplication) getApplication();
            User user = mEpApp == null ? null : mEpApp.getmUser();
            boolean isDirect = true;
            // Stays empty for the call tile (id 3), so a guest tapping it reaches login with an
            // empty target.
            String targetClass = "";
            switch (menu.getId()) {
                case 1:
                    // 导航到VIP下单
                    intent = new Intent(MainActivity.this,
                            VipOrderActivity.class);
                    targetClass = VipOrderActivity.class.getName();
                    break;
                case 2:
                    // 导航到上门下单
                    intent = new Intent(MainActivity.this,
                            WashOrderActivity.class);
                    targetClass = WashOrderActivity.class.getName();
                    bundle.putBoolean("isSubscribe", true);
                    break;
                case 4:
                    // 导航到服务介绍
                    intent = new Intent(MainActivity.this,
                            ServiceIntroduceActivity.class);
                    targetClass = ServiceIntroduceActivity.class.getName();
                    break;
                case 5:
                    // 导航到增值服务
                    intent = new Intent(MainActivity.this,
                            ServiceSPActivity.class);
                    targetClass = ServiceSPActivity.class.getName();
                    break;
                case 9:
                    // 导航到二维码
                    intent = new Intent(MainActivity.this,
                            QRCodeActivity.class);
                    targetClass = QRCodeActivity.class.getName();
                    break;
                case 10:
                    // 导航到充值
                    intent = new Intent(MainActivity.this,
                            SetupBalanceActivity.class);
                    targetClass = SetupBalanceActivity.class.getName();
                    // The from_main extra marks this launch as coming from the home grid rather
                    // than from the isBuy path in onCreate.
                    bundle.putBoolean("from_main", true);
                    break;
                case 7:
                    // 导航到订单
                    intent = new Intent(MainActivity.this,
                            OrderListActivity.class);
                    targetClass = OrderListActivity.class.getName();
                    break;
                case 8:
                    // 导航到我的帐号
                    intent = new Intent(MainActivity.this,
                            SetupActivity.class);
                    targetClass = SetupActivity.class.getName();
                    break;
                // If either DeviceUtil check reports a dual SIM, ACTION_DIAL opens the dialer with
                // the number filled in; otherwise ACTION_CALL starts the call directly.
                case 3:
                    //判断双卡
                    GaotongDoubleInfo gaotongDoubleInfo = DeviceUtil.initQualcommDoubleSim(MainActivity.this);
                    MtkDoubleInfo mtkDoubleInfo = DeviceUtil.initMtkDoubleSim(MainActivity.this);
                    boolean isGaoTongCpu = gaotongDoubleInfo.isGaotongDoubleSim();
                    boolean isMtkCpu = mtkDoubleInfo.isMtkDoubleSim();
                    boolean isDouble = false;
                    if (isGaoTongCpu) {
                        isDouble = true;
                        Log.d("======", "高通");
                    } else if (isMtkCpu) {
                        isDouble = true;
                        Log.d("======", "mtk");
                    }
                    intent = new Intent();
                    if (isDouble) {
                        intent.setAction(Intent.ACTION_DIAL);
                    } else {
                        intent.setAction(Intent.ACTION_CALL);
                    }
                    intent.setData(Uri.parse("tel:05550000000"));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    break;
                default:
                    break;
            }

            // Guests may open only the service intro (4), account (8) and QR code (9) tiles
            // directly. Every other id, including one no case handles, is redirected to login with
            // targetClass as the target extra.
            if (user == null && menu.getId() != 4 && menu.getId() != 8 && menu.getId() != 9 && isDirect) {
                intent = new Intent(MainActivity.this, LoginActivity.class);
                intent.putExtra("target", targetClass);
            }
            // intent stays null only when a signed-in user taps an id that no case handles;
            // nothing opens then.
            if (intent != null) {
                bundle.putString("title", menu.getName());
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        currPageIndex = index;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Callers pass a page index, and the dialog is shown only when it equals the pager's current
     * item; requests for other pages are ignored. The dialog is created on first use and reused
     * afterwards.
     */
    @Override
    public void startProgressDialog(int pageIndex) {
        int currIndex = mPager.getCurrentItem();
        if (pageIndex == currIndex) {
            if (myProgressDialog == null) {
                myProgressDialog = new ProgressDialogCustom(this);
                myProgressDialog.setMessage("");
            }
            myProgressDialog.show();
        }
    }

    @Override
    public void stopProgressDialog(int pageIndex) {
        // Uses the same current-page check as startProgressDialog before dismissing.
        int currIndex = mPager.getCurrentItem();
        if (pageIndex == currIndex) {
            if (myProgressDialog != null)
                myProgressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session calls are paired: one in onResume and one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消监听 SDK 广播
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super.onKeyDown, so the default close does not happen and exit()
        // decides what to do; every other key keeps the default handling.
        boolean goon = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goon = false;
            exit();
        } else {
            goon = super.onKeyDown(keyCode, event);
        }
        return goon;
    }

    /**
     * On the first press it shows the exit hint, sets isExit and posts a message that mHandler
     * delivers 2000 ms later to clear the flag. A second press inside that window calls the
     * inherited systemExit.
     */
    private void exit() {
        Log.i("main", "isExit=" + isExit);
        if (!isExit) {
            isExit = true;

            Toast.makeText(getApplicationContext(),
                    this.getResources().getString(R.string.exit_disc),
                    Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            systemExit();
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs on
     * the UI thread; any message at all resets isExit.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * 构造广播监听类，监听 SDK Key 验证以及网络异常广播
     */
    public class SDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            // Compares the broadcast action with the two actions registered in onCreate; either
            // match only writes an error log line.
            if (s.equals("permission check error")) {
                Log.e("baiduMap init",
                        "key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置");
            } else if (s.equals("network error")) {
                Log.e("baiduMap init", "网络出错");
            }
        }
    }

    /**
     * SDK 广播监听
     */
    private SDKReceiver mReceiver;

    /**
     * 服务范围
     */
    class RangTask extends AsyncTask<Void, Void, Response<List<ServiceRange>>> {

        /**
         * Runs off the UI thread and queries every service range with GOS_ID set to -1.
         */
        @Override
        protected Response<List<ServiceRange>> doInBackground(Void... params) {
            EpApplication mEpApp = (EpApplication) getApplication();
            SearchParam param = new SearchParam();
            param.setParam("GOS_ID", "-1");
            ServiceRangeDao dao = new ServiceRangeDaoImpl();
            return dao.queryRange(mEpApp, param);
        }

        @Override
        protected void onPostExecute(Response<List<ServiceRange>> result) {
            super.onPostExecute(result);
            // On code 0 the local table is replaced outright: all rows are deleted, then the new
            // list is inserted, on one handle from the shared manager. This database work runs on
            // the UI thread inside onPostExecute.
            if ("0".equals(result.getCode())) {
                ServiceRangeDao dao = new ServiceRangeDaoImpl();
                MySQLiteOpenHelper helper = MySQLiteOpenHelper.getInstance(MainActivity.this, Constants.DB_VERSION);
                DataBaseManager manager = DataBaseManager.getInstance(helper);
                SQLiteDatabase db = manager.openDatabase();
                dao.deleteRange(db);
                dao.insertRange(db, result.getObject());
                // Balances the openDatabase call above on the same shared manager.
                manager.closeDatabase();
            } else {
                Log.e("MainActivity", "无服务范围列表");
            }
        }
    }

    /**
     * Loads promotions for the current user, or with an empty CUST_ID for a guest, and shows the
     * banner only if at least one comes back.
     */
    class ActivitysTask extends AsyncTask<Void, Void, Response<List<RedPacketActivity>>> {
        @Override
        protected Response<List<RedPacketActivity>> doInBackground(Void... params) {
            EpApplication mEpApp = (EpApplication) getApplication();
            User user = mEpApp.getmUser();
            SearchParam sparam = new SearchParam();
            sparam.setParam("CUST_ID", user == null ? "" : user.getId());//传当前用户ID
            IRedPacketDao redPacketDao = new RedPacketDaoImpl();
            Response<List<RedPacketActivity>> activitys = redPacketDao.queryActivity((EpApplication) getApplication(),
                    sparam);
            return activitys;
        }

        @Override
        protected void onPostExecute(Response<List<RedPacketActivity>> result) {
            super.onPostExecute(result);
            // The frame is hidden first, so a non-zero code or a null or empty list leaves the
            // banner hidden.
            FrameLayout rl = (FrameLayout) findViewById(R.id.pageFrameLayout);
            rl.setVisibility(View.GONE);//如果没有活动直接隐藏掉滚动条
            if (result.getCode().equals("0")
                    && result.getObject() != null
                    && result.getObject().size() > 0) {
                rl.setVisibility(View.VISIBLE);
                activities.clear();
                activities.addAll(result.getObject());
                // Clears the adapter's cache before notifying both the adapter and the indicator,
                // because each reads the page count on its own.
                mAdapter.clearCache();
                mAdapter.notifyDataSetChanged();
                mIndicator.notifyDataSetChanged();
            }
        }
    }
}
