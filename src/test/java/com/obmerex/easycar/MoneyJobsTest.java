/*
 * Exercises the app's money screens under Robolectric against a test server. Each test registers a
 * new customer through TestServer and seeds server data such as recharges, coupons, promotions or
 * messages. It then logs in, starts a screen through TestHost, and uses waitFor to poll until the
 * list, label or latest toast shows the server's answer. The `shown` helpers flatten adapter rows
 * into newline-joined visible text, so one substring check can cover several views of a row. Toast
 * checks read only the latest toast, so each one must come straight after the action that raises
 * it.
 */
package com.obmerex.easycar;

import static com.obmerex.easycar.TestHost.footer;
import static com.obmerex.easycar.TestHost.start;
import static com.obmerex.easycar.TestHost.startNext;
import static com.obmerex.easycar.TestHost.text;
import static com.obmerex.easycar.TestHost.waitFor;
import static com.obmerex.easycar.TestServer.enterPhoneAndSmsCode;
import static com.obmerex.easycar.TestServer.logIn;
import static com.obmerex.easycar.TestServer.newPhone;
import static com.obmerex.easycar.TestServer.register;
import static com.obmerex.easycar.TestServer.row;
import static com.obmerex.easycar.TestServer.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.obmerex.easycar.activity.LoginActivity;
import com.obmerex.easycar.activity.LogoutDialogActivity;
import com.obmerex.easycar.activity.MainActivity;
import com.obmerex.easycar.activity.RunRedPacketActivty;
import com.obmerex.easycar.activity.SetupBalanceActivity;
import com.obmerex.easycar.activity.SetupFeeCardActivity;
import com.obmerex.easycar.activity.SetupMessageActivity;
import com.obmerex.easycar.activity.SetupRechargeHistoryActivity;
import com.obmerex.easycar.activity.SetupRedPacketActivity;
import com.obmerex.easycar.mode.RedPacketActivity;
import com.ky.android.library.util.DateUtil;

import it.sephiroth.horizontalvariablelistview.widget.HListView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: balance and packages, recharge history, coupons, red packets, promotions, messages. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {

    /**
     * Robolectric's application, cast to the app's own class so a test can read the logged-in user
     * the app holds, such as its red-packet balance after a draw.
     */
    private final EpApplication app = (EpApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, because each test calls the server directly from its first line.
        TestServer.startAndKeepHost();
    }

    // 27: packages -> recharge -> the history shows it unpaid (no payment provider is called)
    @Test
    public void rechargeFromPackagesStaysUnpaidInHistory() throws Exception {
        logIn(register(newPhone()));
        SetupBalanceActivity balance = start(SetupBalanceActivity.class, new Intent().putExtra("title", "充值"));
        AdapterView<?> grid = balance.findViewById(R.id.gridView);
        // The package grid fills after a server answer; waiting for rows first keeps `position`
        // from throwing on a still-empty adapter.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        // The package is found by the text its row shows, not by a fixed index, so the server's
        // package order does not change which button is clicked.
        int at = position(grid, "洗车10次");
        // Binds a new row for that position with no recycled view and clicks its recharge button
        // directly. The test relies on the button being wired when the row is bound.
        grid.getAdapter().getView(at, null, grid).findViewById(R.id.recharge_btn).performClick();
        // Only the recharge record is created; the toast confirms an unpaid order for the
        // package's price.
        waitFor(() -> "充值单已生成，待支付￥50".equals(ShadowToast.getTextOfLatestToast()));

        balance.findViewById(R.id.recharge_history_btn).performClick();
        Activity history = startNext(balance, SetupRechargeHistoryActivity.class);
        assertEquals("充值记录", text(history, R.id.title));
        AdapterView<?> list = history.findViewById(R.id.listview);
        // The row joins the order kind, amount and unpaid state in one text, separated by a
        // full-width space.
        waitFor(() -> shown(list).contains("在线充值￥50　待支付"));
        // The amount credited to the balance is shown on the row even while the recharge is
        // unpaid.
        assertTrue(shown(list).contains("+60"));
    }

    // 27: a test's own payment marks the recharge paid and credits its face value to the balance
    @Test
    public void paidRechargeShowsPaidAndCreditsBalance() throws Exception {
        String user = register(newPhone());
        logIn(user);
        // The first package the server offers; its id and FACT_FEE drive both the recharge and the
        // expected balance.
        JSONObject pkg = row("EW_GET_FEE_PACKAGE");
        TestServer.call("EW_ACCOUNT_PAY", user, pkg.getString("FEE_PACKAGE_ID"), "0");
        // Reads back the new recharge's id from the history query, asking for the first page of 11
        // rows from offset 0.
        String id = row("EW_GET_CUS_RECHARGE", user, "11", "0").getString("RECHARGE_ID");
        // Marks the recharge paid on the server; RESULT "0" is the success answer these tests
        // expect from server calls.
        assertEquals("0", row("TEST_PAY_RECHARGE", id, "1").getString("RESULT"));

        Activity history = start(SetupRechargeHistoryActivity.class, new Intent().putExtra("title", "充值记录"));
        AdapterView<?> list = history.findViewById(R.id.listview);
        waitFor(() -> shown(list).contains("支付成功"));
        // Once paid, the only recharge no longer carries the unpaid mark anywhere in the list.
        assertFalse(shown(list).contains("待支付"));

        Activity balance = start(SetupBalanceActivity.class, new Intent().putExtra("title", "套餐充值").putExtra("from_main", true));
        // The expected balance is built from the package row, so the test follows whatever face
        // value the server holds.
        String credited = "余额：￥" + pkg.getString("FACT_FEE");
        waitFor(() -> credited.equals(text(balance, R.id.balance_view)));
    }

    // 27: the history pages by 11; the foot loads the next page while the server holds more
    @Test
    public void rechargeHistoryLoadsMore() throws Exception {
        String user = register(newPhone());
        logIn(user);
        String pkg = row("EW_GET_FEE_PACKAGE").getString("FEE_PACKAGE_ID");
        // Twelve recharges, one more than a page of 11, so the first page leaves exactly one for
        // the footer to load.
        for (int i = 0; i < 12; i++) {
            TestServer.call("EW_ACCOUNT_PAY", user, pkg, "0");
        }
        Activity history = start(SetupRechargeHistoryActivity.class, new Intent().putExtra("title", "充值记录"));
        AdapterView<?> list = history.findViewById(R.id.listview);
        // Counts the unpaid marks in the text. Splitting with limit -1 keeps trailing empty
        // pieces, so the piece count minus one equals the number of marks even when the text ends
        // on one. For example, "a待支付" splits into ["a", ""], which is 2 pieces and so 1 mark.
        waitFor(() -> shown(list).split("待支付", -1).length - 1 == 11);
        // The footer click fetches the next page, which must add the one remaining recharge.
        footer(list).performClick();
        waitFor(() -> shown(list).split("待支付", -1).length - 1 == 12);
    }

    // 28: pick a coupon, give it to another customer's phone
    @Test
    public void giveCouponByPhone() throws Exception {
        String friendPhone = newPhone();
        String friend = register(friendPhone);
        String user = register(newPhone());
        // One coupon expires today and one has an empty expiry. The list shows the first with its
        // date and the second as long-term.
        TestServer.call("ISSUE_COUPON", user, "10", "新用户券", DateUtil.getNowDate());
        TestServer.call("ISSUE_COUPON", user, "5", "洗车券", "");
        logIn(user);
        SetupFeeCardActivity cards = start(SetupFeeCardActivity.class, new Intent().putExtra("title", "优惠券"));
        // The header sums every coupon the customer holds: 10 + 5 = 15. It is asserted right after
        // start, without waiting.
        assertEquals("优惠券：￥15", text(cards, R.id.card_view));
        AdapterView<?> list = cards.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(shown(list).contains("新用户券\n有效期至" + DateUtil.getNowDate()));
        assertTrue(shown(list).contains("洗车券\n长期有效"));

        // Selects the first row, the 10 coupon, which the friend is later seen to receive. The
        // view argument is null because only the position is used.
        list.performItemClick(null, 0, 0);
        Dialog dialog = giveDialog(cards);
        ((EditText) dialog.findViewById(R.id.telephone)).setText(friendPhone);
        dialog.findViewById(R.id.confirm).performClick();
        // The give request is answered asynchronously, so the toast is polled for, not read at
        // once.
        waitFor(() -> "转赠成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The header total drops by the given coupon: 15 - 10 = 5.
        assertEquals("优惠券：￥5", text(cards, R.id.card_view));
        // The server-side check: the friend's phone now owns exactly one coupon worth 10.
        JSONArray given = rows("EW_MY_CARD", friend);
        assertEquals(1, given.length());
        assertEquals("10", given.getJSONObject(0).getString("FEE"));
    }

    // 28: nothing picked, an empty number and an unknown number give nothing
    @Test
    public void givingRefusesNoPickEmptyAndUnknownPhone() throws Exception {
        String user = register(newPhone());
        TestServer.call("ISSUE_COUPON", user, "10", "新用户券", "");
        logIn(user);
        SetupFeeCardActivity cards = start(SetupFeeCardActivity.class, new Intent().putExtra("title", "优惠券"));
        AdapterView<?> list = cards.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // The give button with no coupon selected only raises a toast and opens no dialog.
        cards.findViewById(R.id.btn_right).performClick();
        assertEquals("请选择转赠优惠券", ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 0, 0);
        Dialog dialog = giveDialog(cards);
        dialog.findViewById(R.id.confirm).performClick();
        // An empty phone number is refused on the client, so the toast is already there without
        // waiting.
        assertEquals("请输入转赠手机号", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after a refusal so the number can be entered again.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.telephone)).setText("10000000000");
        dialog.findViewById(R.id.confirm).performClick();
        // The unknown number is refused by the server, so this toast arrives asynchronously.
        waitFor(() -> "赠送电话号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused give, the coupon is still the customer's on the server, and the header
        // total is unchanged.
        assertEquals(1, rows("EW_MY_CARD", user).length());
        assertEquals("优惠券：￥10", text(cards, R.id.card_view));
    }

    // 29: the red packets drawn, with the red-packet balance
    @Test
    public void redPacketList() throws Exception {
        String user = register(newPhone());
        // A promotion that runs all of today, paying 8 per packet with 10 packets available.
        String promotion = promotion("周末红包", "8", 10);
        // Draws the packet on the server for this customer, with an empty second argument.
        TestServer.call("EW_GET_RED_PACKET", user, "", promotion);
        logIn(user);
        Activity packets = start(SetupRedPacketActivity.class, new Intent().putExtra("title", "红包"));
        // The header shows the sum of drawn packets, here the single 8.
        assertEquals("红包：￥8", text(packets, R.id.card_view));
        AdapterView<?> list = packets.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(shown(list).contains("周末红包"));
        // Each row shows the packet's amount with a plus sign and the currency unit.
        assertTrue(shown(list).contains("+8元"));
    }

    // 30: a banner page of the promotions -> draw -> the red packet adds to the balance; the page then says it was drawn
    @Test
    public void bannerPromotionDraw() throws Exception {
        logIn(register(newPhone()));
        MainActivity main = start(MainActivity.class, new Intent());
        ViewPager pager = main.findViewById(R.id.pager);
        // Pages inflate after the adapter fills, so the wait covers both the page count and an
        // inflated page image.
        waitFor(() -> pager.getAdapter().getCount() > 0 && pager.findViewById(R.id.image) != null);
        View page = pager.findViewById(R.id.image);
        // The banner caption is the text view beside the image under the same parent. The draw
        // screen must show it as its title.
        String name = text(((ViewGroup) page.getParent()).findViewById(R.id.text));
        // A one-element array lets the polling lambda store the intent, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        page.performClick();
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the array.
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(RunRedPacketActivty.class.getName(), next[0].getComponent().getClassName());

        // The draw screen is started with the intent the banner fired, so it gets the promotion
        // extras the main screen put there.
        Activity run = start(RunRedPacketActivty.class, next[0]);
        assertEquals(name, text(run, R.id.title));
        run.findViewById(R.id.image).performClick();
        waitFor(() -> run.findViewById(R.id.run_ok).getVisibility() == View.VISIBLE);
        // The shown amount must equal the red-packet balance the app now holds for the user, so
        // the app's user object is updated by the draw.
        assertEquals(app.getmUser().getLeftReadPacketFee() + "元", text(run, R.id.price));

        // A new main screen repeats the banner tap. The draw check now refuses with a toast and
        // starts no draw screen.
        MainActivity again = start(MainActivity.class, new Intent());
        waitFor(() -> again.findViewById(R.id.image) != null);
        again.findViewById(R.id.image).performClick();
        waitFor(() -> "您已经抢过红包了！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    // 30: after A has drawn, A logs out and B logs in: B's tap on the same banner page opens the draw
    @Test
    public void bannerDrawAfterChangeOfUser() throws Exception {
        String a = register(newPhone());
        logIn(a);
        // Looks up a promotion for A and draws it on the server, so A counts as having drawn.
        String first = row("EW_GET_RED_PACKET_ACTIVITY", a).getString("ACTIVITY_ID");
        assertEquals("0", row("EW_GET_RED_PACKET", a, "", first).getString("RESULT"));
        // This main screen is opened while A is logged in and is reused after the user changes.
        MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> main.findViewById(R.id.image) != null);

        Activity logout = start(LogoutDialogActivity.class, new Intent());
        logout.findViewById(R.id.ok).performClick();
        // The logout dialog finishes only after logging out, so waiting for that orders it before
        // the new login.
        waitFor(logout::isFinishing);
        String phone = newPhone();
        register(phone);
        // B logs in through the app's own login screen with phone and SMS code, not through
        // TestServer.logIn, so the app's login flow sets the new user.
        enterPhoneAndSmsCode(start(LoginActivity.class, new Intent()), phone);

        // The tap on the screen opened under A must be checked for B, the user logged in now. B
        // has not drawn, so the draw screen opens.
        main.findViewById(R.id.image).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(RunRedPacketActivty.class.getName(), next[0].getComponent().getClassName());
    }

    // 30: the person logs in on the open menu, taps a banner page and leaves before the draw check answers
    @Test
    public void bannerTapThenLeavingBeforeTheCheckAnswers() throws Exception {
        // The main screen is built and set up before any login, so the banner is tapped from a
        // menu first opened logged out.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() > 0 && pager.findViewById(R.id.image) != null);
        logIn(register(newPhone()));
        CountDownLatch checked = new CountDownLatch(1);
        // Each AsyncTask runs on its own real thread and counts the latch down when done. In
        // Robolectric's paused looper mode its result is posted to the main looper, where it stays
        // until the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            task.run();
            checked.countDown();
        }).start());
        pager.findViewById(R.id.image).performClick();
        // Waits until the draw check's background work has finished, and fails if it does not
        // within 10 seconds.
        assertTrue(checked.await(10, TimeUnit.SECONDS));
        // The screen is torn down while the check's result is still waiting on the main looper.
        main.pause().stop().destroy();
        // Lets the posted result run now, against the destroyed screen.
        TestHost.settle();
        // A result delivered after the screen is gone must not start the draw screen.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    // 30: a second draw in the same promotion is refused, by the check and by the draw itself
    @Test
    public void secondDrawRefused() throws Exception {
        String user = register(newPhone());
        logIn(user);
        String promotion = promotion("二次红包", "3", 10);
        assertEquals("0", row("EW_GET_RED_PACKET", user, "", promotion).getString("RESULT"));
        // The check answers "1" once this customer has drawn in the promotion.
        assertEquals("1", row("EW_CHECK_RED_PACKET", user, promotion).getString("RESULT"));

        // The promotion model is built by hand to open the draw screen directly, skipping the
        // banner check, so the draw call's own refusal is tested.
        RedPacketActivity activity = new RedPacketActivity();
        activity.setId(promotion);
        activity.setName("二次红包");
        activity.setFee("3");
        Activity run = start(RunRedPacketActivty.class, new Intent().putExtra("activity", activity));
        run.findViewById(R.id.image).performClick();
        // The failure view shows and the success view stays gone; the server still holds a single
        // packet for the customer.
        waitFor(() -> run.findViewById(R.id.run_faild).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, run.findViewById(R.id.run_ok).getVisibility());
        assertEquals(1, rows("EW_MY_REDPACKET", user).length());
    }

    // 31: today's messages; opening one marks it read on the server and on screen; the date-range filter
    // asks the server for the chosen days only
    @Test
    public void messagesMarkedReadAndFilteredByDate() throws Exception {
        String user = register(newPhone());
        // A message with an empty last argument; the list shows it as unread among today's
        // messages.
        TestServer.call("SEND_MESSAGE", user, "洗车完成", "您的车辆已洗好", "");
        logIn(user);
        Activity messages = start(SetupMessageActivity.class, new Intent().putExtra("title", "我的消息"));
        AdapterView<?> list = messages.findViewById(R.id.listview);
        // Before it is read, the row shows the unread label between the title and the body.
        waitFor(() -> shown(list).contains("洗车完成\n未读\n您的车辆已洗好"));

        list.performItemClick(null, 1, 1);
        // The label disappears from the row once the app has marked the message read.
        waitFor(() -> shown(list).contains("洗车完成\n您的车辆已洗好"));
        // The server query over today only, first page of 11, confirms IS_READ is "Y" there too.
        JSONObject kept = row("EW_GET_CUS_MESSAGE", user, DateUtil.getNowDate(), DateUtil.getNowDate(), "11", "0");
        assertEquals("Y", kept.getString("IS_READ"));

        messages.findViewById(R.id.filterImg).performClick();
        HListView range = messages.findViewById(R.id.hListView1);
        // The first entry of the range strip opens the date dialog for a custom range.
        range.performItemClick(range.getAdapter().getView(0, null, range), 0, 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.dpStartDate)).updateDate(2020, 0, 1);
        ((DatePicker) picker.findViewById(R.id.dpEndDate)).updateDate(2020, 0, 31);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The chosen range excludes today, so after the server answers, today's message is gone
        // from the list.
        waitFor(() -> !shown(list).contains("洗车完成"));
        // Confirming the range hides the range strip again.
        assertEquals(View.GONE, messages.findViewById(R.id.time_spinner).getVisibility());
    }

    // 31, issue 16 find 7: two unread messages tapped before the first is marked read both show read
    @Test
    public void messagesTappedQuicklyBothMarkedRead() throws Exception {
        String user = register(newPhone());
        TestServer.call("SEND_MESSAGE", user, "洗车完成", "您的车辆已洗好", "");
        TestServer.call("SEND_MESSAGE", user, "订单已接", "洗车工已出发", "");
        logIn(user);
        Activity messages = start(SetupMessageActivity.class, new Intent().putExtra("title", "我的消息"));
        AdapterView<?> list = messages.findViewById(R.id.listview);
        waitFor(() -> shown(list).contains("您的车辆已洗好") && shown(list).contains("洗车工已出发"));
        // The second tap follows at once, before the first read request has answered, so both
        // requests are in flight together.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        // Passes only when neither row still shows the unread label.
        waitFor(() -> !shown(list).contains("未读"));
    }

    // ---- helpers

    private static String promotion(String name, String fee, int packets) throws Exception {
        // The promotion runs from the start to the end of the current day, so draws made during
        // the test fall inside it. Returns the server's ACTIVITY_ID.
        return row("ADD_PROMOTION", name, fee, DateUtil.getNowDate() + " 00:00:00",
                DateUtil.getNowDate() + " 23:59:59", String.valueOf(packets)).getString("ACTIVITY_ID");
    }

    /**
     * Opens the give dialog from the coupon screen's right button and checks that it shows with
     * its expected title. Callers must have selected a coupon first.
     */
    private static Dialog giveDialog(Activity cards) {
        cards.findViewById(R.id.btn_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("转赠优惠券", text(dialog.findViewById(R.id.titelText)));
        return dialog;
    }

    /**
     * Returns the first adapter position whose row text contains the given text. It throws an
     * AssertionError when none does, so a missing package fails the test with its name.
     */
    private static int position(AdapterView<?> grid, String shows) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (shown(grid.getAdapter().getView(i, null, grid)).contains(shows)) {
                return i;
            }
        }
        throw new AssertionError(shows + " not shown");
    }

    /** The visible texts of every row a list shows, one a line. */
    private static String shown(AdapterView<?> list) {
        // Binds a fresh row for every adapter position, so rows scrolled off screen are included
        // too.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(shown(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /**
     * Recursively collects a view's visible text. A null, invisible or gone view yields nothing,
     * and so does its whole subtree. A TextView yields its text plus a newline, or nothing if
     * empty. For example, a row with visible title "A" and body "B" yields "A\nB\n", which is why
     * substring checks can span several views of a row.
     */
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
}
