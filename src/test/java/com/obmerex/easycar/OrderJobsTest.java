/*
 * Exercises the order screens under Robolectric against the test server. setUp routes AsyncTasks
 * to TestHost.BACKGROUND, starts the server, and registers and logs in a new customer whose User
 * supplies ids for every server call. Most orders and all staff steps (take, wash, finish, rate)
 * are made directly on the server; screens are then launched and read. Screens that return a
 * result are chained by `forResult` and `result`, which share the static `lastForResult`, so each
 * `result` must follow its own `forResult` before another is opened. `click` and the choose
 * helpers settle the looper after each action, so a screen's reply is in place for the next
 * assertion.
 */
package com.obmerex.easycar;

import static com.obmerex.easycar.TestHost.idleFor;
import static com.obmerex.easycar.TestHost.launch;
import static com.obmerex.easycar.TestHost.listRows;
import static com.obmerex.easycar.TestHost.settle;
import static com.obmerex.easycar.TestHost.text;
import static com.obmerex.easycar.TestHost.texts;
import static com.obmerex.easycar.TestHost.type;
import static com.obmerex.easycar.TestHost.views;
import static com.obmerex.easycar.TestHost.waitFor;
import static com.obmerex.easycar.TestServer.row;
import static com.obmerex.easycar.TestServer.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obmerex.easycar.activity.AtlasActivity;
import com.obmerex.easycar.activity.CancelOrderDialogActivity;
import com.obmerex.easycar.activity.DateTimePickerActivity;
import com.obmerex.easycar.activity.EvaluateActivity;
import com.obmerex.easycar.activity.EvaluateHisActivity;
import com.obmerex.easycar.activity.OrderInfoActivity;
import com.obmerex.easycar.activity.OrderListActivity;
import com.obmerex.easycar.activity.OrderUnCommentActivity;
import com.obmerex.easycar.activity.OrderUnFinishActivity;
import com.obmerex.easycar.activity.ShareAddrMapActivity;
import com.obmerex.easycar.activity.VipOrderActivity;
import com.obmerex.easycar.activity.WashOrderActivity;
import com.obmerex.easycar.mode.Address;
import com.obmerex.easycar.mode.Car;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.util.Constants;
import com.ky.android.library.util.DateUtil;
import com.ky.android.library.widget.HDateRangeSpinner;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: place a wash order, VIP order, order lists, cancel, order detail with photos, rating. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Robolectric's application, used as the context for intents and for the local broadcast that
     * carries a chosen address.
     */
    private final EpApplication app = (EpApplication) RuntimeEnvironment.getApplication();
    /**
     * The logged-in customer set by setUp. Its id and phone go into every order and query.
     */
    private User user;

    /** A new customer, registered on the server and logged in as the app keeps him. */
    @Before
    public void setUp() throws Exception {
        // Set before any screen starts, so every AsyncTask in these tests runs through the test
        // host's background executor.
        ShadowPausedAsyncTask.overrideExecutor(TestHost.BACKGROUND);
        TestServer.startAndKeepHost();
        // Each test gets a newly registered customer, so order counts start from zero.
        user = TestServer.logIn(TestServer.register(TestServer.newPhone()));
    }

    /** Job 21: address, car, time and coupon chosen on their screens; the first wash's price; submitted. */
    @Test
    public void placeWashOrder() throws Exception {
        // One saved address for the address screen to list.
        TestServer.call("EW_ADD_CUS_ADDRESS", user.getId(), "人民广场停车场", "", "", "");
        // A 10 coupon, which exactly covers the first-wash price later.
        TestServer.call("ISSUE_COUPON", user.getId(), "10", "新用户优惠券", "");
        Activity wash = launch(new Intent(app, WashOrderActivity.class).putExtra("isSubscribe", true)
                .putExtra("title", "上门洗车"));
        // With no earlier order, the screen offers the first-wash item at 10 against the original
        // 20.
        assertEquals("首次洗车体验", text(wash, R.id.order_item));
        assertEquals("10元", text(wash, R.id.order_price));
        assertEquals("20元", text(wash, R.id.org_price));

        click(wash, R.id.addressLy);
        // Runs the address screen from the intent the wash screen fired.
        Activity his = launch(shadowOf(wash).getNextStartedActivity());
        ListView addresses = (ListView) his.findViewById(android.R.id.list);
        addresses.performItemClick(null, 1, 0);
        click(his, R.id.ok);
        // No result is handed back here: the address reaches the wash screen by the local
        // broadcast that chooseAddress imitates.
        assertEquals("人民广场停车场", text(wash, R.id.edit_address));

        click(wash, R.id.carLy);
        Activity carInfo = forResult(wash);
        type(carInfo, R.id.edit_card, "沪A12345");
        type(carInfo, R.id.edit_type, "帕萨特");
        type(carInfo, R.id.edit_color, "白色");
        click(carInfo, R.id.btn_right);
        result(wash, carInfo);
        // The car line joins plate, model and colour with spaces.
        assertEquals("沪A12345 帕萨特 白色", text(wash, R.id.edit_card));

        click(wash, R.id.hopeDateLy);
        Activity picker = forResult(wash);
        click(picker, R.id.btn_right);
        result(wash, picker);
        // Confirming the picker untouched chooses the whole-day slot; the message shows the actual
        // text if this fails.
        assertTrue(text(wash, R.id.edit_date), text(wash, R.id.edit_date).endsWith(" 全天"));

        click(wash, R.id.couponLy);
        Activity coupons = forResult(wash);
        ListView list = (ListView) coupons.findViewById(android.R.id.list);
        assertTrue(texts(list).contains("新用户优惠券"));
        list.performItemClick(null, 1, 0);
        click(coupons, R.id.btn_right);
        result(wash, coupons);
        assertEquals("-10元", text(wash, R.id.coupon));
        // The coupon's 10 off the 10 price leaves 0: 10 - 10 = 0.
        assertEquals("0元", text(wash, R.id.order_price));

        click(wash, R.id.ok);
        // The success toast carries the new order number; the full toast text becomes the message
        // if it does not match.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("下单成功，订单号：EW"));
        Activity info = launch(shadowOf(wash).getNextStartedActivity());
        assertEquals("未受理", text(info, R.id.order_status));
        assertEquals("人民广场停车场", text(info, R.id.address));
        assertEquals("沪A12345", text(info, R.id.carNum_view));
        // The detail shows the order price as paid in full by the coupon.
        assertEquals("10元（已付清）", text(info, R.id.order_price));
        assertEquals(1, list("").length());
        // The coupon is used up on the server by placing the order.
        assertEquals(0, rows("EW_MY_CARD", user.getId()).length());
    }

    /** Job 21's time, picked before 08:00: today's first hour is still 08:00-09:00, the service hours. */
    @Test
    public void timePickedEarlyInTheMorningKeepsServiceHours() throws Exception {
        // Kept to restore in the finally block, since the default zone is shared by every later
        // test in the process.
        TimeZone zone = TimeZone.getDefault();
        // The zone where it is now 04:xx, so the picker opens early in the morning.
        int offset = Math.floorMod(4 - LocalTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        // `%+03d` writes a signed two-digit hour, such as "GMT+08:00" or "GMT-04:00", which
        // TimeZone accepts as a custom id.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        try {
            Activity picker = launch(new Intent(app, DateTimePickerActivity.class).putExtra("isSubscribe", true));
            // The person drags the time wheel up by one entry, from 全天 to today's first hour.
            View time = picker.findViewById(R.id.time);
            // Presses at y 100 and releases at y 40, a 60-pixel upward drag that moves the wheel
            // by one entry.
            time.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
            time.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 40, 0));
            time.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 40, 0));
            click(picker, R.id.btn_right);
            assertEquals("今天", shadowOf(picker).getResultIntent().getStringExtra("date_txt"));
            // Even before opening hours, today's first slot is the first service hour, not the
            // current hour.
            assertEquals("08:00-09:00", shadowOf(picker).getResultIntent().getStringExtra("time"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** An order needs address, car and time; the balance pays unless the customer's company does. */
    @Test
    public void orderRefusedWithoutAddressCarTimeOrBalance() throws Exception {
        // One earlier order makes this customer no longer new, so the screen offers the standard
        // wash at 20.
        order("VIP8888");
        Activity wash = launch(new Intent(app, WashOrderActivity.class).putExtra("isSubscribe", true));
        assertEquals("标准洗车", text(wash, R.id.order_item));
        assertEquals("20元", text(wash, R.id.order_price));
        // Each submit is refused with the first missing choice, in the order address, car, time,
        // then balance, so the toasts are checked in that order.
        click(wash, R.id.ok);
        assertEquals("请选择车辆地址", ShadowToast.getTextOfLatestToast());
        chooseAddress("人民广场停车场");
        click(wash, R.id.ok);
        assertEquals("请选择车辆信息", ShadowToast.getTextOfLatestToast());
        chooseCar(wash);
        click(wash, R.id.ok);
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        chooseTime(wash);
        click(wash, R.id.ok);
        assertEquals("余额不足无法生成订单", ShadowToast.getTextOfLatestToast());
        // A refused submit opens no order detail and adds no order on the server beyond the first.
        assertNull(shadowOf(wash).getNextStartedActivity());
        assertEquals(1, list("").length());

        // Marking the customer as a company customer makes the company pay, so the same choices
        // now place an order.
        TestServer.call("ADD_COMPANY_CUSTOMER", user.getId(), "C01");
        wash = launch(new Intent(app, WashOrderActivity.class).putExtra("isSubscribe", true));
        assertEquals("是后付费用户，洗车费用由公司结算", text(wash, R.id.order_price_status));
        chooseAddress("人民广场停车场");
        chooseCar(wash);
        chooseTime(wash);
        click(wash, R.id.ok);
        assertEquals(OrderInfoActivity.class.getName(), shadowOf(wash).getNextStartedActivity().getComponent().getClassName());
        // The refused attempt added nothing, so the count is the first order plus this one.
        assertEquals(2, list("").length());
    }

    /** Job 22: a wrong VIP code shows the message; a kept one opens the wash order, which its partner pays. */
    @Test
    public void vipOrder() throws Exception {
        // Registers the partner code the server will accept.
        TestServer.call("ADD_VIP_CODE", "VIP2024");
        Activity vip = launch(new Intent(app, VipOrderActivity.class).putExtra("title", "VIP下单"));
        type(vip, R.id.authCode, "NOSUCH");
        click(vip, R.id.authBtn);
        assertEquals("合作码不存在", ShadowToast.getTextOfLatestToast());
        // A wrong code shows the server's message and opens no wash screen.
        assertNull(shadowOf(vip).getNextStartedActivity());
        type(vip, R.id.authCode, "VIP2024");
        click(vip, R.id.authBtn);
        Activity wash = launch(shadowOf(vip).getNextStartedActivity());
        // The wash screen opened by a valid code shows that code instead of a price status.
        assertEquals("VIP合作码：VIP2024", text(wash, R.id.order_price_status));
        chooseAddress("人民广场停车场");
        chooseCar(wash);
        chooseTime(wash);
        click(wash, R.id.ok);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下单成功"));
        // Only this order exists for the customer, so the first row is it, and it carries the code
        // as its discount number.
        assertEquals("VIP2024", list("").getJSONObject(0).getString("DISCOUNT_NO"));
    }

    /** Job 23: each tab lists the orders of its states. */
    @Test
    public void orderListTabs() throws Exception {
        String staff = staff();
        order("VIP8888");
        String taken = order("VIP8888");
        String washed = order("VIP8888");
        String rated = order("VIP8888");
        String cancelled = order("VIP8888");
        // One order stays unaccepted, one is taken, two are washed and finished, then one of those
        // is rated and one order is cancelled.
        TestServer.call("STAFF_TAKE", taken, staff);
        for (String id : new String[] { washed, rated }) {
            TestServer.call("STAFF_TAKE", id, staff);
            TestServer.call("STAFF_WASH", id, staff, "http://127.0.0.1:18080/p/1.jpg");
            TestServer.call("STAFF_FINISH", id, staff, "http://127.0.0.1:18080/p/2.jpg");
        }
        // The comment arguments are staff, staff name, customer, an empty field, the text, five
        // stars and the order.
        TestServer.call("EW_WRITE_COMMENT", staff, "王师傅", user.getId(), "", "好", "5", rated);
        TestServer.call("EW_CANCEL_ORDER", user.getId(), cancelled);

        OrderListActivity orders = (OrderListActivity) launch(new Intent(app, OrderListActivity.class).putExtra("title", "我的订单"));
        assertEquals("我的订单", text(orders, R.id.title));
        // Each tab shows its orders newest first, as the status column reads top to bottom.
        assertEquals("[已撤单, 已洗车, 未评价, 未洗车, 未受理]", statuses(tab(orders, 0)).toString());
        assertEquals("[未洗车, 未受理]", statuses(tab(orders, 1)).toString());
        assertEquals("[已撤单, 已洗车]", statuses(tab(orders, 2)).toString());
        assertEquals("[未评价]", statuses(tab(orders, 3)).toString());
    }

    /** A row scrolled off and bound again for an order no staff has taken shows no staff photo. */
    @Test
    public void orderListRowReusedForAnOrderWithoutStaff() throws Exception {
        // A staff member whose photo is an app drawable, so the image loader can load it without a
        // network.
        String staff = row("ADD_STAFF", "王师傅", "13900000002", "drawable://" + R.drawable.home).getString("STAFF_ID");
        order("VIP8888");
        TestServer.call("STAFF_TAKE", order("VIP8888"), staff);
        ListView list = (ListView) launch(new Intent(app, OrderUnFinishActivity.class)).findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        // Rows are addressed after the list's header views.
        int first = list.getHeaderViewsCount();
        // The newest order, the taken one, is bound first. The wait lasts until the staff photo
        // replaces the placeholder drawable.
        View row = adapter.getView(first, null, list);
        ImageView photo = (ImageView) row.findViewById(R.id.image);
        waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.orders_staff);
        // Rebinds the same row view for the older order, which no staff has taken.
        adapter.getView(first + 1, row, list);
        assertEquals("未受理", text(row.findViewById(R.id.status)));
        // The reused row must show the placeholder again, not the earlier order's staff photo.
        assertEquals(R.drawable.orders_staff, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    /** Orders come 11 a page with more on load; the date range narrows them. */
    @Test
    public void orderListPagingAndDateFilter() throws Exception {
        for (int i = 0; i < 12; i++) {
            order("VIP8888");
        }
        OrderListActivity orders = (OrderListActivity) launch(new Intent(app, OrderListActivity.class));
        Activity all = tab(orders, 0);
        // The first page holds 11 orders; loading more adds the twelfth, and a further load adds
        // nothing.
        assertEquals(11, statuses(all).size());
        click(all, R.id.loadmore_layout);
        assertEquals(12, statuses(all).size());
        click(all, R.id.loadmore_layout);
        assertEquals(12, statuses(all).size());

        // A range that ends before today leaves none of the orders made during the test.
        HDateRangeSpinner range = filter(orders, all, "2020-01-01", "2020-12-31");
        assertEquals(0, statuses(all).size());
        // The spinner keeps the chosen bounds after the dialog closes.
        assertEquals("2020-01-01", range.getStartDate());
        assertEquals("2020-12-31", range.getEndDate());
        filter(orders, all, "2020-01-01", DateUtil.getNowDate());
        // Widening the range to today brings the orders back, again one page of 11.
        assertEquals(11, statuses(all).size());
    }

    /** Job 24: a long press on an order not yet washed cancels it; it leaves the unfinished tab. */
    @Test
    public void cancelOrder() throws Exception {
        String staff = staff();
        String id = order("VIP8888");
        // The second order is taken, washed and finished, so only the first remains on the
        // unfinished tab.
        String washed = order("VIP8888");
        TestServer.call("STAFF_TAKE", washed, staff);
        TestServer.call("STAFF_WASH", washed, staff);
        TestServer.call("STAFF_FINISH", washed, staff);
        Activity unfinished = launch(new Intent(app, OrderUnFinishActivity.class));
        assertEquals("[未受理]", statuses(unfinished).toString());
        ListView list = (ListView) unfinished.findViewById(R.id.listView);
        list.getChildAt(1).performLongClick();
        // The long press starts the confirm dialog for a result.
        Activity dialog = forResult(unfinished);
        assertEquals("您确定要撤消该订单?", text(dialog, R.id.memo));
        click(dialog, R.id.ok);
        assertEquals("撤消订单成功", ShadowToast.getTextOfLatestToast());
        // Handing back the dialog's result makes the unfinished tab reload, and it is now empty.
        result(unfinished, dialog);
        assertEquals("[]", statuses(unfinished).toString());
        // On the server the order is in state "3", and it is the order that was cancelled.
        assertEquals("3", list("3").getJSONObject(0).getString("STS"));
        assertEquals(id, list("3").getJSONObject(0).getString("ORDER_ID"));

        // A washed order cannot be cancelled: no dialog from its row, and the server refuses it.
        Activity uncommented = launch(new Intent(app, OrderUnCommentActivity.class));
        ((ListView) uncommented.findViewById(R.id.listView)).getChildAt(1).performLongClick();
        assertNull(shadowOf(uncommented).getNextStartedActivity());
        // The dialog is opened directly for the washed order, so the server's own refusal is
        // tested.
        dialog = launch(new Intent(app, CancelOrderDialogActivity.class).putExtra("order_id", washed));
        click(dialog, R.id.ok);
        assertEquals("撤消订单失败", ShadowToast.getTextOfLatestToast());
        // A refused cancel finishes with RESULT_CANCELED and leaves the order in state "6".
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertEquals("6", list("6").getJSONObject(0).getString("STS"));
    }

    /** Job 25: the detail of a washed order: staff, photos before and after, the atlas; share for one not washed. */
    @Test
    public void orderDetail() throws Exception {
        String staff = staff();
        String id = order("VIP8888");
        TestServer.call("STAFF_TAKE", id, staff);
        // Two before photos and one after photo, which fill the two photo lists of the detail.
        TestServer.call("STAFF_WASH", id, staff, "http://127.0.0.1:18080/p/b1.jpg", "http://127.0.0.1:18080/p/b2.jpg");
        TestServer.call("STAFF_FINISH", id, staff, "http://127.0.0.1:18080/p/a1.jpg");
        Activity uncommented = launch(new Intent(app, OrderUnCommentActivity.class));
        ((ListView) uncommented.findViewById(R.id.listView)).getChildAt(1).performClick();
        Activity info = launch(shadowOf(uncommented).getNextStartedActivity());
        assertEquals("未评价", text(info, R.id.order_status));
        assertEquals("王师傅", text(info, R.id.name));
        // The share button is hidden for an order already washed.
        assertFalse(info.findViewById(R.id.btn_right).isShown());
        ViewGroup before = (ViewGroup) info.findViewById(R.id.bfListView);
        assertEquals(2, before.getChildCount());
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.afListView)).getChildCount());
        // Opens the second before photo. The atlas starts from it, shows "1/2", and its first
        // entry is that photo's URL.
        before.getChildAt(1).findViewById(R.id.subi2).performClick();
        Activity atlas = launch(shadowOf(info).getNextStartedActivity());
        assertTrue(atlas instanceof AtlasActivity);
        assertEquals("1/2", text(atlas, R.id.nav));
        assertEquals("http://127.0.0.1:18080/p/b2.jpg", new JSONArray(atlas.getIntent().getStringExtra("atlas"))
                .getJSONObject(0).getString("url"));

        click(info, R.id.evaluate);
        Intent his = shadowOf(info).getNextStartedActivity();
        assertEquals(EvaluateHisActivity.class.getName(), his.getComponent().getClassName());
        // The order is not yet rated, so the rating history opens with is_comment "N".
        assertEquals("N", his.getStringExtra("is_comment"));

        String other = order("VIP8888");
        info = launch(new Intent(app, OrderInfoActivity.class).putExtra("order_id", other).putExtra("order_sts", "0"));
        assertEquals("未受理", text(info, R.id.order_status));
        // An order no staff has taken hides the staff section and offers sharing, with its own id
        // passed on.
        assertFalse(info.findViewById(R.id.staffLy).isShown());
        click(info, R.id.btn_right);
        Intent share = shadowOf(info).getNextStartedActivity();
        assertEquals(ShareAddrMapActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(other, share.getStringExtra("order_id"));
    }

    /** Job 26: rating the staff from the order: the comment shows in the history, the order leaves the uncommented tab. */
    @Test
    public void rateStaff() throws Exception {
        String staff = staff();
        String id = order("VIP8888");
        TestServer.call("STAFF_TAKE", id, staff);
        TestServer.call("STAFF_WASH", id, staff);
        TestServer.call("STAFF_FINISH", id, staff);
        // Opened as a finished, unrated order, in state "6".
        Activity info = launch(new Intent(app, OrderInfoActivity.class).putExtra("order_id", id).putExtra("order_sts", "6"));
        click(info, R.id.evaluate);
        Activity his = forResult(info);
        assertEquals("王师傅", text(his, R.id.name));
        assertTrue(his.findViewById(R.id.evaluate).isShown());
        // The rating history shows the staff member with a rate button and no comments yet.
        assertEquals(0, entries(his).size());
        click(his, R.id.evaluate);
        Activity evaluate = forResult(his);
        assertTrue(evaluate instanceof EvaluateActivity);
        click(evaluate, R.id.login);
        // Submitting without a star is refused on the client.
        assertEquals("请选择星级", ShadowToast.getTextOfLatestToast());
        click(evaluate, R.id.star4);
        type(evaluate, R.id.content, "洗得干净");
        click(evaluate, R.id.login);
        assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
        // The history takes the rating screen's result; its rate button disappears and the new
        // comment is listed.
        result(his, evaluate);
        assertFalse(his.findViewById(R.id.evaluate).isShown());
        assertEquals(1, entries(his).size());
        assertTrue(entries(his).toString(), entries(his).get(0).contains("洗得干净"));
        click(his, R.id.btn_back);
        // Backing out of the history returns its result to the detail, which then shows the order
        // as washed.
        result(info, his);
        assertEquals("已洗车", text(info, R.id.order_status));
        Activity uncommented = launch(new Intent(app, OrderUnCommentActivity.class));
        assertEquals("[]", statuses(uncommented).toString());
        // The staff member's star level is the one rating given, 4.
        assertEquals("4", row("EW_GET_STAFF_INFO", staff).getString("STAR_LEVEL"));
    }

    // ---- the app's data on the server, and the staff side

    private String order(String vip) throws Exception {
        // Places an order on the server for the customer with the given partner code, a fixed
        // plate and address and a whole-day time window. Returns the server's ORDER_ID.
        return row("EW_ACCEPT_ORDER", user.getId(), "1", user.getPhoneNbr(), "沪B54321", "人民广场停车场",
                "", "", "2030-01-01 08:00:00", "2030-01-01 20:00:00", "1月1日 全天", "", vip, "").getString("ORDER_ID");
    }

    private static String staff() throws Exception {
        // Adds a staff member with no photo and returns the server's STAFF_ID.
        return row("ADD_STAFF", "王师傅", "13900000002", "").getString("STAFF_ID");
    }

    /** The customer's orders in the given states (";"), as the server lists them. */
    private JSONArray list(String sts) throws Exception {
        // Queries a wide date range with page size 100 from offset 0. An empty state string
        // returns orders in every state, as the tests use it.
        return rows("EW_ORDER_LIST_QUERY", user.getId(), "2000-01-01", "2999-12-31", sts, "100", "0");
    }

    // ---- the other screens' results, as AddressHisActivity, CarBasicInfoActivity and DateTimePickerActivity give them

    private void chooseAddress(String name) throws Exception {
        // Sends the same local broadcast the address screen sends, then settles so the wash screen
        // has handled it.
        Address address = new Address();
        address.setParkAddress(name);
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(Constants.BroadcastAction.CAR_ADDRESS).putExtra("address", address));
        settle();
    }

    private static void chooseCar(Activity wash) throws Exception {
        Car car = new Car();
        car.setCard("沪C11111");
        // Clicks the car row so the screen starts the car screen, then delivers a result for that
        // very intent.
        click(wash, R.id.carLy);
        shadowOf(wash).receiveResult(shadowOf(wash).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("car_info", car));
        settle();
    }

    private static void chooseTime(Activity wash) throws Exception {
        // Delivers a picked date and time as the time picker would, for the intent the click
        // started.
        click(wash, R.id.hopeDateLy);
        shadowOf(wash).receiveResult(shadowOf(wash).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("date", "2030-01-02").putExtra("time", "09:00-10:00")
                        .putExtra("date_txt", "1月2日").putExtra("time_txt", "09:00-10:00"));
        settle();
    }

    // ---- the host: what Android does for the app, and what a person does on a screen

    /** The tab's screen, started as the tab host starts it (Robolectric's TabHost keeps only its intent). */
    private static Activity tab(OrderListActivity orders, int index) throws Exception {
        // Switches the tab, then launches the content intent the shadow tab host kept for it,
        // since Robolectric does not start tab activities itself.
        TabHost tabs = orders.getTabHost();
        tabs.setCurrentTab(index);
        ShadowTabHost host = shadowOf(tabs);
        Activity child = launch(shadowOf(host.getCurrentTabSpec()).getContentAsIntent());
        return child;
    }

    /** A person taps the filter, then the date range, picks its days and confirms. */
    private static HDateRangeSpinner filter(OrderListActivity orders, Activity tab, String from, String to) throws Exception {
        click(orders, R.id.filterImg);
        // Lets the filter strip appear before it is checked.
        idleFor(1000);
        HDateRangeSpinner range = (HDateRangeSpinner) tab.findViewById(R.id.time_spinner);
        assertTrue(range.isShown());
        ((ViewGroup) range.findViewById(R.id.hListView1)).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Splits each date into year, month and day. DatePicker months count from 0, so the month
        // is reduced by one, for example 12 → 11.
        String[] f = from.split("-");
        String[] t = to.split("-");
        ((DatePicker) dialog.findViewById(R.id.dpStartDate)).updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
        ((DatePicker) dialog.findViewById(R.id.dpEndDate)).updateDate(Integer.parseInt(t[0]), Integer.parseInt(t[1]) - 1, Integer.parseInt(t[2]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        // The strip hides once the range is confirmed.
        assertFalse(range.isShown());
        return range;
    }

    /** The status column of an order list screen. */
    private static List<String> statuses(Activity screen) {
        // Reads the status text of each row the list shows, top to bottom.
        List<String> statuses = new ArrayList<String>();
        for (View row : listRows((ListView) screen.findViewById(R.id.listView))) {
            statuses.add(text(row.findViewById(R.id.status)));
        }
        return statuses;
    }

    /** The texts of each row of a screen's list. */
    private static List<String> entries(Activity screen) {
        // Collects the non-empty TextView texts of each row into one list string per row, for
        // containment checks.
        List<String> entries = new ArrayList<String>();
        for (View row : listRows((ListView) screen.findViewById(R.id.listView))) {
            List<String> texts = new ArrayList<String>();
            for (View v : views(row)) {
                if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                    texts.add(((TextView) v).getText().toString());
                }
            }
            entries.add(texts.toString());
        }
        return entries;
    }

    /**
     * The intent of the screen last opened by `forResult`. `result` hands its result back against
     * this intent.
     */
    private static Intent lastForResult;

    /** The screen the activity started for a result. */
    private static Activity forResult(Activity from) throws Exception {
        // Takes and runs the next intent the screen started; that intent is removed from the
        // shadow's queue.
        lastForResult = shadowOf(from).getNextStartedActivity();
        return launch(lastForResult);
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void result(Activity to, Activity finished) throws Exception {
        // The finished screen must have called finish before its result code and data are
        // delivered.
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(lastForResult, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * Clicks the view and settles, so the screen's reply is ready for the next check.
     */
    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }
}
