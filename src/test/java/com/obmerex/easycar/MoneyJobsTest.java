package com.obmerex.easycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obmerex.easycar.activity.RunRedPacketActivty;
import com.obmerex.easycar.activity.SetupBalanceActivity;
import com.obmerex.easycar.activity.SetupMessageActivity;
import com.obmerex.easycar.activity.SetupRechargeHistoryActivity;
import com.obmerex.easycar.activity.SetupRedPacketActivity;
import com.obmerex.easycar.dao.impl.ServerHostDaoImpl;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.ky.android.library.util.DateUtil;

import it.sephiroth.horizontalvariablelistview.widget.HListView;

import java.util.Random;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: balance and packages, recharge history, coupons, red packets, promotions, messages. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    private final EpApplication app = (EpApplication) RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /** The server's address, kept as the launch screen keeps it. */
    @Before
    public void host() {
        new ServerHostDaoImpl().queryHttpHostUrl(app);
    }

    // 27: packages -> recharge -> the history shows it unpaid (no payment provider is called)
    @Test
    public void rechargeFromPackagesStaysUnpaidInHistory() throws Exception {
        login(register());
        SetupBalanceActivity balance = start(SetupBalanceActivity.class, "充值");
        AdapterView<?> grid = balance.findViewById(R.id.gridView);
        await(() -> grid.getAdapter().getCount() > 0);
        int at = position(grid, "洗车10次");
        grid.getAdapter().getView(at, null, grid).findViewById(R.id.recharge_btn).performClick();
        await(() -> "充值单已生成，待支付￥50".equals(ShadowToast.getTextOfLatestToast()));

        balance.findViewById(R.id.recharge_history_btn).performClick();
        Intent next = shadowOf(balance).getNextStartedActivity();
        assertEquals(SetupRechargeHistoryActivity.class.getName(), next.getComponent().getClassName());
        Activity history = Robolectric.buildActivity(SetupRechargeHistoryActivity.class, next).setup().get();
        assertEquals("充值记录", text(history.findViewById(R.id.title)));
        AdapterView<?> list = history.findViewById(R.id.listview);
        await(() -> shown(list).contains("在线充值￥50　待支付"));
        assertTrue(shown(list).contains("+60"));
    }

    // 27: a test's own payment marks the recharge paid and credits its face value to the balance
    @Test
    public void paidRechargeShowsPaidAndCreditsBalance() throws Exception {
        String[] user = register();
        login(user);
        JSONObject pkg = rows(TestServer.call("EW_GET_FEE_PACKAGE")).getJSONObject(0);
        TestServer.call("EW_ACCOUNT_PAY", user[0], pkg.getString("FEE_PACKAGE_ID"), "0");
        String id = rows(TestServer.call("EW_GET_CUS_RECHARGE", user[0], "11", "0")).getJSONObject(0).getString("RECHARGE_ID");
        assertEquals("0", rows(TestServer.call("TEST_PAY_RECHARGE", id, "1")).getJSONObject(0).getString("RESULT"));

        Activity history = start(SetupRechargeHistoryActivity.class, "充值记录");
        AdapterView<?> list = history.findViewById(R.id.listview);
        await(() -> shown(list).contains("支付成功"));
        assertFalse(shown(list).contains("待支付"));

        Intent intent = new Intent(app, SetupBalanceActivity.class).putExtra("title", "套餐充值").putExtra("from_main", true);
        Activity balance = Robolectric.buildActivity(SetupBalanceActivity.class, intent).setup().get();
        String credited = "余额：￥" + pkg.getString("FACT_FEE");
        await(() -> credited.equals(text(balance.findViewById(R.id.balance_view))));
    }

    // 28: pick a coupon, give it to another customer's phone

    // 28: nothing picked, an empty number and an unknown number give nothing

    // 29: the red packets drawn, with the red-packet balance
    @Test
    public void redPacketList() throws Exception {
        String[] user = register();
        String promotion = promotion("周末红包", "8", 10);
        TestServer.call("EW_GET_RED_PACKET", user[0], "", promotion);
        login(user);
        Activity packets = start(SetupRedPacketActivity.class, "红包");
        assertEquals("红包：￥8", text(packets.findViewById(R.id.card_view)));
        AdapterView<?> list = packets.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() == 1);
        assertTrue(shown(list).contains("周末红包"));
        assertTrue(shown(list).contains("+8元"));
    }

    // 30: the main menu's banner page -> draw -> the red packet adds to the balance

    // 30: a second draw in the same promotion is refused, by the check and by the draw itself
    @Test
    public void secondDrawRefused() throws Exception {
        String[] user = register();
        login(user);
        String promotion = promotion("二次红包", "3", 10);
        assertEquals("0", rows(TestServer.call("EW_GET_RED_PACKET", user[0], "", promotion)).getJSONObject(0).getString("RESULT"));
        assertEquals("1", rows(TestServer.call("EW_CHECK_RED_PACKET", user[0], promotion)).getJSONObject(0).getString("RESULT"));

        com.obmerex.easycar.mode.RedPacketActivity activity = new com.obmerex.easycar.mode.RedPacketActivity();
        activity.setId(promotion);
        activity.setName("二次红包");
        activity.setFee("3");
        Intent intent = new Intent(app, RunRedPacketActivty.class).putExtra("activity", activity);
        Activity run = Robolectric.buildActivity(RunRedPacketActivty.class, intent).setup().get();
        run.findViewById(R.id.image).performClick();
        await(() -> run.findViewById(R.id.run_faild).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, run.findViewById(R.id.run_ok).getVisibility());
        assertEquals(1, rows(TestServer.call("EW_MY_REDPACKET", user[0])).length());
    }

    // 31: today's messages; opening one marks it read on the server and on screen
    @Test
    public void messageMarkedRead() throws Exception {
        String[] user = register();
        TestServer.call("SEND_MESSAGE", user[0], "洗车完成", "您的车辆已洗好", "");
        login(user);
        Activity messages = start(SetupMessageActivity.class, "我的消息");
        AdapterView<?> list = messages.findViewById(R.id.listview);
        await(() -> shown(list).contains("洗车完成\n未读\n您的车辆已洗好"));

        list.performItemClick(null, 1, 1);
        await(() -> shown(list).contains("洗车完成\n您的车辆已洗好"));
        JSONObject kept = rows(TestServer.call("EW_GET_CUS_MESSAGE", user[0], DateUtil.getNowDate(),
                DateUtil.getNowDate(), "11", "0")).getJSONObject(0);
        assertEquals("Y", kept.getString("IS_READ"));
    }

    // 31: the date-range filter asks the server for the chosen days only
    @Test
    public void messageDateRangeFilter() throws Exception {
        String[] user = register();
        TestServer.call("SEND_MESSAGE", user[0], "今日通知", "今天的消息", "");
        login(user);
        Activity messages = start(SetupMessageActivity.class, "我的消息");
        AdapterView<?> list = messages.findViewById(R.id.listview);
        await(() -> shown(list).contains("今日通知"));

        messages.findViewById(R.id.filterImg).performClick();
        HListView range = messages.findViewById(R.id.hListView1);
        range.performItemClick(range.getAdapter().getView(0, null, range), 0, 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dpStartDate)).updateDate(2020, 0, 1);
        ((DatePicker) picker.findViewById(R.id.dpEndDate)).updateDate(2020, 0, 31);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> !shown(list).contains("今日通知"));
        assertEquals(View.GONE, messages.findViewById(R.id.time_spinner).getVisibility());
    }

    // ---- helpers

    /** A new customer on the server: {CUS_ID, phone}. */
    private static String[] register() throws Exception {
        String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
        String code = rows(TestServer.call("EW_GET_SMS_CODE", phone, "1")).getJSONObject(0).getString("SMS_CODE");
        String id = rows(TestServer.call("EW_CUS_REGISTER", phone, "102409", code, "ANDROID"))
                .getJSONObject(0).getString("CUS_ID");
        return new String[] { id, phone };
    }

    /** Logs the customer in as the app keeps a user: its info from the server, set on the application. */
    private void login(String[] user) {
        SearchParam param = new SearchParam();
        param.setParam("CUS_ID", user[0]);
        User u = new UserDaoImpl().getInfo(app, param).getObject();
        u.setId(user[0]);
        app.setmUser(u);
    }

    private static String promotion(String name, String fee, int packets) throws Exception {
        return rows(TestServer.call("ADD_PROMOTION", name, fee, DateUtil.getNowDate() + " 00:00:00",
                DateUtil.getNowDate() + " 23:59:59", String.valueOf(packets))).getJSONObject(0).getString("ACTIVITY_ID");
    }

    private <T extends Activity> T start(Class<T> screen, String title) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("title", title)).setup().get();
    }

    private static Dialog giveDialog(Activity cards) {
        cards.findViewById(R.id.btn_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("转赠优惠券", text(dialog.findViewById(R.id.titelText)));
        return dialog;
    }

    private static JSONArray rows(JSONObject answer) throws Exception {
        return answer.getJSONObject("params").getJSONArray("tables").getJSONObject(0).getJSONArray("rows");
    }

    private static int position(AdapterView<?> grid, String shows) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (shown(grid.getAdapter().getView(i, null, grid)).contains(shows)) {
                return i;
            }
        }
        throw new AssertionError(shows + " not shown");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The visible texts of every row a list shows, one a line. */
    private static String shown(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(shown(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    private static String shown(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            String t = ((TextView) view).getText().toString();
            return t.isEmpty() ? "" : t + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Runs the main looper until the screen shows what the test waits for (tasks call the server). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("the screen never showed it");
            }
            Thread.sleep(20);
        }
    }
}
