/*
 * Drives the address and car screens under Robolectric against a local test server, checking
 * paging, adding, deleting and choosing addresses and cars. setUp logs in a fresh user so the
 * server lists start empty, copies the server's service ranges into SQLite for the range check,
 * and fakes a GPS fix inside a range. Each test seeds data through TestServer.call, opens screens
 * with start or startNext, and polls with waitFor until the asynchronous loads settle. It then
 * checks what the screen rows show, through rows, and what the server stored, through serverRows.
 */
package com.obmerex.easycar;

import static com.obmerex.easycar.TestHost.footer;
import static com.obmerex.easycar.TestHost.listRows;
import static com.obmerex.easycar.TestHost.listen;
import static com.obmerex.easycar.TestHost.start;
import static com.obmerex.easycar.TestHost.startNext;
import static com.obmerex.easycar.TestHost.text;
import static com.obmerex.easycar.TestHost.type;
import static com.obmerex.easycar.TestHost.waitFor;
import static com.obmerex.easycar.TestHost.waitForLoadingDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obmerex.easycar.activity.AddressHisActivity;
import com.obmerex.easycar.activity.AddressManualActivity;
import com.obmerex.easycar.activity.AddressMapActivity;
import com.obmerex.easycar.activity.AddressMemoActivity;
import com.obmerex.easycar.activity.CarBasicInfoActivity;
import com.obmerex.easycar.activity.SetupAddressActivity;
import com.obmerex.easycar.activity.SetupCarActivity;
import com.obmerex.easycar.activity.SetupCarAddActivity;
import com.obmerex.easycar.activity.ShareAddrMapActivity;
import com.obmerex.easycar.activity.ShareAddrMemoActivity;
import com.obmerex.easycar.dao.impl.ServiceRangeDaoImpl;
import com.obmerex.easycar.mode.Address;
import com.obmerex.easycar.mode.Car;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.ServiceRange;
import com.obmerex.easycar.sqlite.DataBaseManager;
import com.obmerex.easycar.sqlite.MySQLiteOpenHelper;
import com.obmerex.easycar.util.Constants;
import com.obmerex.easycar.widget.SpinnerCarModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: address and car jobs 15-20 through their screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AddressCarJobsTest {

    /** Inside the server's default service range (central Shanghai) and outside it (Beijing). */
    private static final double[] IN = {31.2304, 121.4737};
    /**
     * Used only by pointOutsideServiceRangeRefused, both as the GPS fix and as a saved address's
     * point.
     */
    private static final double[] OUT = {39.9087, 116.3975};
    /**
     * Static because JUnit makes a new instance for each test; adding it to the nanoTime keeps two
     * ids apart even if the clock reads the same twice.
     */
    private static int users;

    /**
     * The cast fails at construction if the test application is not an EpApplication.
     */
    private final EpApplication app = (EpApplication) RuntimeEnvironment.getApplication();
    private String cusId;

    @Before
    public void setUp() throws Exception {
        // Must come before the range query below, which goes to this server.
        TestServer.startAndKeepHost();
        // A logged-in user of its own, so the server's lists start empty for each test.
        cusId = "ac" + System.nanoTime() + (users++);
        app.setmUser(TestServer.user(cusId));
        // The service ranges into SQLite as the main menu keeps them (EW_GET_GOS, all ranges).
        SearchParam param = new SearchParam();
        param.setParam("GOS_ID", "-1");
        ServiceRangeDaoImpl dao = new ServiceRangeDaoImpl();
        // The code "0" is asserted so a failed fetch stops setUp here, rather than leaving an
        // empty range table that would make every point look out of range.
        Response<List<ServiceRange>> ranges = dao.queryRange(app, param);
        assertEquals("0", ranges.getCode());
        // The same helper version 3 is opened in FoundationTest, so both tests read and write one
        // database.
        DataBaseManager manager = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(app, 3));
        SQLiteDatabase db = manager.openDatabase();
        // The old rows are cleared first so ranges from an earlier test are not stored twice.
        dao.deleteRange(db);
        dao.insertRange(db, ranges.getObject());
        manager.closeDatabase();
        // Granted before the fix is simulated so screens that ask for location may receive it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The default fix is inside a range; a test that needs a point outside calls locate(OUT)
        // again.
        locate(IN);
    }

    // ---- jobs

    /** Job 15: the address list in pages of 11, load more, delete with confirmation. */
    @Test
    public void addressListPagesAndDeletes() throws Exception {
        // Twelve rows is one more than the page size of 11, so the second page holds exactly one
        // row.
        for (int i = 1; i <= 12; i++) {
            addAddress("南京东路" + i + "号", IN);
        }
        SetupAddressActivity list = start(SetupAddressActivity.class, new Intent().putExtra("title", "常用地址"));
        ListView lv = list.findViewById(R.id.listview);
        // The newest address comes first, so row 0 is 12号 and 1号 is held back for the next page.
        waitFor(() -> rows(lv, R.id.item_view).size() == 11);
        assertEquals("南京东路12号", rows(lv, R.id.item_view).get(0));
        assertEquals("常用地址", text(list, R.id.title));

        footer(lv).performClick(); // 加载更多
        waitFor(() -> rows(lv, R.id.item_view).size() == 12);
        // After load more, the oldest address, 1号, sits last at index 11.
        assertEquals("南京东路1号", rows(lv, R.id.item_view).get(11));

        // Deleting row 0 removes 12号 and first asks for confirmation, whose message names that
        // address.
        listRows(lv).get(0).findViewById(R.id.delete_view).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除此地址:南京东路12号", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only after the positive button does the row go: 11 rows remain, 11号 on top, and the
        // server holds the same 11.
        waitFor(() -> rows(lv, R.id.item_view).size() == 11);
        assertEquals("南京东路11号", rows(lv, R.id.item_view).get(0));
        assertEquals(11, serverRows("EW_GET_CUS_ADDRESS").length());
    }

    /**
     * Job 16: add an address: typed by hand (empty refused) -> the map geocodes it in the city and
     * checks the range -> memo; the address reaches the server and the open list.
     */
    @Test
    public void addAddressByHandWithMemo() throws Exception {
        SetupAddressActivity list = start(SetupAddressActivity.class, new Intent().putExtra("title", "常用地址"));
        ListView lv = list.findViewById(R.id.listview);
        // The first, empty load is allowed to finish before the add flow starts.
        waitForLoadingDialog();
        list.findViewById(R.id.btn_right).performClick(); // 新增
        AddressManualActivity manual = startNext(list, AddressManualActivity.class);
        // Confirming an empty field shows a toast and opens no next screen.
        manual.findViewById(R.id.ok).performClick();
        assertEquals("请输入车辆地址", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manual).getNextStartedActivity());
        // The spaces around the name do not show up in the place text expected below.
        type(manual, R.id.address, " 人民广场 ");
        manual.findViewById(R.id.ok).performClick();
        AddressMapActivity map = startNext(manual, AddressMapActivity.class);
        ListView places = map.findViewById(R.id.listView);
        String place = "31.23,121.47人民广场"; // the stand-in's city is its point
        // The test waits for the first row to equal the expected place, since the list can hold
        // other rows before the geocoding answer arrives.
        waitFor(() -> !rows(places, R.id.address).isEmpty() && rows(places, R.id.address).get(0).equals(place));
        assertTrue(((CheckBox) listRows(places).get(0).findViewById(R.id.checkbox)).isChecked());
        // A hidden status view means the point passed the range check; with a point outside,
        // pointOutsideServiceRangeRefused sees it VISIBLE.
        assertEquals(View.GONE, map.findViewById(R.id.status).getVisibility());

        map.findViewById(R.id.login).performClick(); // 确定
        AddressMemoActivity memo = startNext(map, AddressMemoActivity.class);
        assertEquals(place, text(memo, R.id.text));
        type(memo, R.id.address, "B2层");
        memo.findViewById(R.id.btn_right).performClick();
        assertTrue(memo.isFinishing());
        // The list stayed open behind the flow and shows the new address as place text plus the
        // memo in parentheses, without a reload.
        waitFor(() -> rows(lv, R.id.item_view).contains(place + "(B2层)"));
        assertTrue(map.isFinishing()); // closed by the FINISH broadcast
        // The save is asynchronous, so the server is polled; PARK_ADDRESS holds the combined text
        // and REMARK the memo alone.
        waitFor(() -> serverRows("EW_GET_CUS_ADDRESS").length() == 1);
        assertEquals(place + "(B2层)", serverRows("EW_GET_CUS_ADDRESS").getJSONObject(0).getString("PARK_ADDRESS"));
        assertEquals("B2层", serverRows("EW_GET_CUS_ADDRESS").getJSONObject(0).getString("REMARK"));
    }

    /** Job 16, on the map: a place search in the city moves the map there and keeps the hit first, checked (issue 16, 2). */
    @Test
    public void placeSearchInCity() throws Exception {
        // Started with an empty intent: no address or order comes in.
        AddressMapActivity map = start(AddressMapActivity.class, new Intent());
        ListView places = pickSearchHit(map, "人民广场");
        assertEquals(List.of("人民广场", "附近"), rows(places, R.id.name));
        assertEquals(View.GONE, map.findViewById(R.id.searcly).getVisibility());
        assertTrue(((CheckBox) listRows(places).get(0).findViewById(R.id.checkbox)).isChecked());
        map.findViewById(R.id.login).performClick();
        // The latitude handed on is the hit's 31.23, not the GPS fix's 31.2304, so the picked
        // place decides the address.
        Address chosen = shadowOf(map).getNextStartedActivity().getParcelableExtra("address");
        assertEquals("31.23", chosen.getParkAddressLatitude());
    }

    /** Job 17: choose a saved address (or see the current location) for an order: CAR_ADDRESS. */
    @Test
    public void chooseAddressForOrder() throws Exception {
        addAddress("外滩", IN);
        // Listening starts before the screen opens so the broadcast cannot be missed.
        List<Intent> sent = listen(Constants.BroadcastAction.CAR_ADDRESS);
        AddressHisActivity his = start(AddressHisActivity.class, new Intent());
        PullToRefreshListView lv = his.findViewById(R.id.listView);
        waitFor(() -> rows(inner(lv), R.id.item_textview).contains("外滩"));
        assertEquals(View.VISIBLE, his.findViewById(R.id.hisly).getVisibility());
        // The current location is shown with six decimals: 31.2304 becomes 31.230400.
        assertEquals("31.230400,121.473700", text(his, R.id.text));

        his.findViewById(R.id.ok).performClick();
        assertEquals("请选择一个常用地址", ShadowToast.getTextOfLatestToast());
        // Position 1 is the first saved row, because the pull-to-refresh list places a header at
        // position 0.
        click(inner(lv), 1);
        his.findViewById(R.id.ok).performClick();
        // The choice travels as a CAR_ADDRESS broadcast carrying the Address, after which the
        // screen finishes.
        waitFor(() -> sent.size() == 1);
        assertEquals("外滩", sent.get(0).<Address>getParcelableExtra("address").getParkAddress());
        assertTrue(his.isFinishing());
    }

    /** Job 18: share an order's parking address: map ("order_id") -> memo -> EW_SHARE_ADDR. */
    @Test
    public void shareParkingAddressOfOrder() throws Exception {
        // The order id is made from the user id, so it is unique to this test.
        String orderId = "order-" + cusId;
        ShareAddrMapActivity map = start(ShareAddrMapActivity.class, new Intent().putExtra("order_id", orderId));
        ListView places = map.findViewById(R.id.listView);
        // The current-location row appears once the fix has reached the map; confirming earlier
        // would have no point to hand on.
        waitFor(() -> rows(places, R.id.name).contains("[当前位置]"));
        map.findViewById(R.id.login).performClick();
        ShareAddrMemoActivity memo = startNext(map, ShareAddrMemoActivity.class);
        // With no place picked, the memo screen gets the current location as its text, in six
        // decimals.
        assertEquals("31.230400,121.473700", text(memo, R.id.text));
        type(memo, R.id.address, "地下车库");
        memo.findViewById(R.id.btn_right).performClick();
        waitFor(memo::isFinishing);
        assertEquals("分享车辆地址成功", ShadowToast.getTextOfLatestToast());
        Map<?, ?> shared = shared(orderId);
        // The shared name is the text plus the memo in parentheses, while the coordinates keep the
        // fix's own digits: 31.2304, not 31.230400.
        assertEquals("31.230400,121.473700(地下车库)", shared.get("SHARE_ADDR_NAME"));
        assertEquals("31.2304", shared.get("SHARE_ADDR_LATITUDE"));
        assertEquals("121.4737", shared.get("SHARE_ADDR_LONGITUDE"));
    }

    /** Issue 16, 8 and 16: on the share map a picked search hit stays first, its nearby places listed once. */
    @Test
    public void shareMapSearchHitKeptWithPlacesOnce() throws Exception {
        ShareAddrMapActivity map = start(ShareAddrMapActivity.class, new Intent().putExtra("order_id", "order-" + cusId));
        // Comparing the whole list proves exactly two rows: the hit first, and its nearby place
        // listed once.
        assertEquals(List.of("人民广场", "附近"), rows(pickSearchHit(map, "人民广场"), R.id.name));
    }

    /** Job 19: the car list, add a car (empty number refused) and delete it. */
    @Test
    public void carListAddAndDelete() throws Exception {
        SetupCarActivity cars = start(SetupCarActivity.class, new Intent().putExtra("title", "常用车辆"));
        ListView lv = cars.findViewById(R.id.listview);
        waitForLoadingDialog();
        // The user is new, so the list starts empty.
        assertEquals(0, rows(lv, R.id.item_view).size());
        cars.findViewById(R.id.btn_right).performClick(); // 新增
        // The add screen is started by hand from the recorded intent, so its result can later be
        // fed back to the list with receiveResult.
        Intent next = shadowOf(cars).getNextStartedActivity();
        SetupCarAddActivity add = start(SetupCarAddActivity.class, next);

        add.findViewById(R.id.add_btn).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        type(add, R.id.carNum_view, "沪A12345");
        type(add, R.id.carType_view, "大众帕萨特");
        type(add, R.id.carColor_view, "白色");
        ((SpinnerCarModel) add.findViewById(R.id.car_model)).setSelection(1);
        waitFor(() -> true);
        add.findViewById(R.id.add_btn).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Robolectric does not hand results back on its own; receiveResult gives the list the add
        // screen's result intent.
        shadowOf(cars).receiveResult(next, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // A row is the model label, four spaces, then type, number and colour, separated by
        // full-width spaces.
        assertEquals("SUV    大众帕萨特　沪A12345　白色", rows(lv, R.id.item_view).get(0));
        assertEquals("1", serverRows("EW_GET_CUS_CAR").getJSONObject(0).getString("CAR_MODEL"));

        listRows(lv).get(0).findViewById(R.id.delete_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(lv, R.id.item_view).isEmpty());
        assertEquals(0, serverRows("EW_GET_CUS_CAR").length());
    }

    /** Issue 16, 6 and 15: after a delete on the first page, loading more starts one row earlier. */
    @Test
    public void deleteOnFirstPageThenLoadMore() throws Exception {
        // Twelve addresses and twelve cars, one more than a page; the cars use model "2", shown as
        // MPV.
        for (int i = 1; i <= 12; i++) {
            addAddress("南京东路" + i + "号", IN);
            TestServer.call("EW_ADD_CUS_CAR", cusId, "沪B" + (10000 + i), "别克GL8", "黑色", "2");
        }
        String[] oldest = {"南京东路1号", "MPV    别克GL8　沪B10001　黑色"};
        // Both lists are started without a title extra, and the same steps run on each.
        Activity[] lists = {start(SetupAddressActivity.class, new Intent()), start(SetupCarActivity.class, new Intent())};
        for (int i = 0; i < lists.length; i++) {
            ListView lv = lists[i].findViewById(R.id.listview);
            waitFor(() -> rows(lv, R.id.item_view).size() == 11);
            // Deleting the newest top row leaves 10 of the first page's rows. The server keeps 11,
            // from 11 down to 1, so the next page must start at index 10 to return only the
            // oldest, 1号. Starting at 11 would return nothing.
            listRows(lv).get(0).findViewById(R.id.delete_view).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> rows(lv, R.id.item_view).size() == 10);
            footer(lv).performClick(); // 加载更多
            waitFor(() -> rows(lv, R.id.item_view).size() == 11);
            // Index 10 is the eleventh row, the one that load more brought in.
            assertEquals(oldest[i], rows(lv, R.id.item_view).get(10));
        }
    }

    /** Job 20: choose a saved car, or enter one (all three fields needed), for an order. */
    @Test
    public void chooseOrEnterCarForOrder() throws Exception {
        TestServer.call("EW_ADD_CUS_CAR", cusId, "沪B54321", "别克GL8", "黑色", "2");
        CarBasicInfoActivity pick = start(CarBasicInfoActivity.class, new Intent());
        // The saved cars sit in the list inside the pull-to-refresh view.
        ListView lv = inner(pick.findViewById(R.id.listView));
        waitFor(() -> rows(lv, R.id.item_textview).contains("MPV    别克GL8　沪B54321　黑色"));
        pick.findViewById(R.id.btn_right).performClick();
        // Confirming with no row picked and no field typed is refused with a toast.
        assertEquals("请填写或选择车辆信息", ShadowToast.getTextOfLatestToast());
        // Position 1 skips the list's header and picks the saved car.
        click(lv, 1);
        pick.findViewById(R.id.btn_right).performClick();
        // Choosing a saved car sets the result at once, with no server round trip to wait for.
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Car chosen = shadowOf(pick).getResultIntent().getParcelableExtra("car_info");
        assertEquals("沪B54321", chosen.getCard());

        CarBasicInfoActivity enter = start(CarBasicInfoActivity.class, new Intent());
        // The saved-car load is let finish before typing starts.
        waitForLoadingDialog();
        type(enter, R.id.edit_card, "沪C11111");
        enter.findViewById(R.id.btn_right).performClick();
        // A number alone is refused: the type is asked for and the screen stays open.
        assertEquals("请输入车型", ShadowToast.getTextOfLatestToast());
        assertFalse(enter.isFinishing());
        type(enter, R.id.edit_type, "特斯拉");
        type(enter, R.id.edit_color, "红色");
        enter.findViewById(R.id.btn_right).performClick();
        Car typed = shadowOf(enter).getResultIntent().getParcelableExtra("car_info");
        assertEquals("沪C11111", typed.getCard());
        // No model was picked here, yet the typed car comes back named 轿车.
        assertEquals("轿车", typed.getModelName());
        // A typed car is also saved to the server, next to the one seeded above, so two rows in
        // all.
        waitFor(() -> serverRows("EW_GET_CUS_CAR").length() == 2);
    }

    // ---- rules and error paths

    /** The range check: a point outside every stored range is refused on the map and in the list. */
    @Test
    public void pointOutsideServiceRangeRefused() throws Exception {
        // Moves the fix into the OUT point before the map opens.
        locate(OUT);
        AddressMapActivity map = start(AddressMapActivity.class, new Intent());
        waitFor(() -> rows(map.findViewById(R.id.listView), R.id.name).contains("[当前位置]"));
        // Here the status view is shown, the reverse of the in-range case.
        assertEquals(View.VISIBLE, map.findViewById(R.id.status).getVisibility());
        map.findViewById(R.id.login).performClick();
        assertEquals("您选择的位置暂时不能服务，敬请期待", ShadowToast.getTextOfLatestToast());
        // The refusal toast appears and no memo screen is started.
        assertNull(shadowOf(map).getNextStartedActivity());

        // A saved address outside is refused too.
        addAddress("北京天安门", OUT);
        List<Intent> sent = listen(Constants.BroadcastAction.CAR_ADDRESS);
        AddressHisActivity his = start(AddressHisActivity.class, new Intent());
        PullToRefreshListView lv = his.findViewById(R.id.listView);
        waitFor(() -> rows(inner(lv), R.id.item_textview).contains("北京天安门"));
        click(inner(lv), 1);
        his.findViewById(R.id.ok).performClick();
        assertEquals("您选择的位置暂时不能服务，敬请期待", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // No CAR_ADDRESS broadcast was sent, and the screen stays open for another choice.
        assertTrue(sent.isEmpty());
        assertFalse(his.isFinishing());
    }

    /** An address added through the remark screen carries the server's id: deleted at once from the open list. */
    @Test
    public void addressFromRemarkScreenDeletedAtOnce() throws Exception {
        SetupAddressActivity list = start(SetupAddressActivity.class, new Intent().putExtra("title", "常用地址"));
        ListView lv = list.findViewById(R.id.listview);
        // The memo screen is opened straight away with a ready address, skipping the map.
        AddressMemoActivity memo = start(AddressMemoActivity.class, new Intent().putExtra("address", square()));
        memo.findViewById(R.id.btn_right).performClick();
        waitFor(() -> rows(lv, R.id.item_view).contains("人民广场"));
        listRows(lv).get(0).findViewById(R.id.delete_view).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(lv, R.id.item_view).isEmpty());
        // The server count of 0 shows that the delete used the id the add had returned.
        assertEquals(0, serverRows("EW_GET_CUS_ADDRESS").length());
    }

    /** Sharing without an order is refused by the server and the memo screen stays open. */
    @Test
    public void shareWithoutOrderRefused() throws Exception {
        // No order_id extra is given, so the share request has no order.
        ShareAddrMemoActivity memo = start(ShareAddrMemoActivity.class, new Intent().putExtra("address", square()));
        memo.findViewById(R.id.btn_right).performClick();
        // The failure toast comes back asynchronously, so it is waited for.
        waitFor(() -> "分享车辆地址失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(memo.isFinishing());
    }

    // ---- helpers

    private void locate(double[] at) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        // The simulated fix goes through the shadow of the platform LocationManager that the
        // screens query.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private void addAddress(String text, double[] at) throws Exception {
        // The server call takes longitude before latitude, hence at[1] before at[0]; the remark is
        // empty.
        TestServer.call("EW_ADD_CUS_ADDRESS", cusId, text, String.valueOf(at[1]), String.valueOf(at[0]), "");
    }

    /** People's Square, as the map hands it on to a remark screen. */
    private static Address square() {
        Address address = new Address();
        address.setParkAddress("人民广场");
        address.setParkAddressLatitude("31.2304");
        address.setParkAddressLongitude("121.4737");
        return address;
    }

    /** The user's rows on the server (a list service: CUS_ID, ROW_NUM, BEGIN_INDEX). */
    private JSONArray serverRows(String service) {
        try {
            // Asks for up to 100 rows from index 0, more than any test here stores.
            return TestServer.rows(service, cusId, "100", "0");
        } catch (Exception e) {
            // Wrapped unchecked so the helper can be called inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** The server keeps the shared address in its own class loader (see TestServer). */
    private static Map<?, ?> shared(String orderId) throws Exception {
        // Returns the server's record for the order, keyed by the SHARE_ADDR_ names.
        return (Map<?, ?>) TestServer.server("Addresses", "sharedAddress", orderId);
    }

    /** The rows the list shows (headers and footers left out): the text of view id in each. */
    private static List<String> rows(ListView lv, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : listRows(lv)) {
            // For each visible row, the text of the child view with the given id.
            texts.add(text(row.findViewById(id)));
        }
        return texts;
    }

    /** On a map screen: searches the place in the city and picks the hit; the address list, once the map answered. */
    private static ListView pickSearchHit(Activity map, String place) {
        ListView places = map.findViewById(R.id.listView);
        // The search starts only once the current-location row shows that the map has a fix.
        waitFor(() -> rows(places, R.id.name).contains("[当前位置]"));
        // Tapping this view opens the search panel; cancelBtn then runs the search.
        map.findViewById(R.id.ly).performClick();
        type(map, R.id.edit_address, place);
        map.findViewById(R.id.cancelBtn).performClick(); // 搜索
        ListView hits = map.findViewById(R.id.listView2);
        waitFor(() -> rows(hits, R.id.name).contains(place));
        // The stand-in finds the place at the city's point; picking it centres the map there.
        hits.performItemClick(listRows(hits).get(0), 0, 0);
        // Equal counts show the adapter's change was reported to the ListView before the item
        // click returned.
        assertEquals(places.getAdapter().getCount(), places.getCount()); // the list is told of the change at once
        waitFor(() -> rows(places, R.id.name).contains("附近"));
        return places;
    }

    /** The list inside a PullToRefreshListView. */
    private static ListView inner(View pullToRefresh) {
        return pullToRefresh.findViewById(android.R.id.list);
    }

    private static void click(ListView lv, int position) {
        // getView with no recycled view builds a fresh row to pass as the clicked view; the
        // position also serves as the row id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }
}
