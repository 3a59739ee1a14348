/*
 * Drives the app's launch, upgrade, home, menu, push and service screens under Robolectric: each
 * test launches a screen through the TestHost helpers, advances the main looper clock, and checks
 * dialogs, started intents, preferences and stored rows against the stub server from TestServer.
 * The tests share the application object, its default preferences and its database. A test picks
 * the first-launch or later-launch path by writing is_first_login before launching. Tests that
 * publish a version on the server put back version 1.0 with no minimum in a finally block, so a
 * failing assertion still leaves later tests with no upgrade offered.
 */
package com.obmerex.easycar;

import static com.obmerex.easycar.TestHost.idleFor;
import static com.obmerex.easycar.TestHost.launch;
import static com.obmerex.easycar.TestHost.settle;
import static com.obmerex.easycar.TestHost.startNext;
import static com.obmerex.easycar.TestHost.startService;
import static com.obmerex.easycar.TestHost.texts;
import static com.obmerex.easycar.TestHost.waitFor;
import static com.obmerex.easycar.TestServer.register;
import static com.obmerex.easycar.TestServer.storeUser;
import static com.obmerex.easycar.TestServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.telephony.MSimTelephonyManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.obmerex.easycar.activity.HomeActivity;
import com.obmerex.easycar.activity.LauncherActivity;
import com.obmerex.easycar.activity.LoginActivity;
import com.obmerex.easycar.activity.MainActivity;
import com.obmerex.easycar.activity.OrderInfoActivity;
import com.obmerex.easycar.activity.PushActivity;
import com.obmerex.easycar.activity.ServiceIntroduceActivity;
import com.obmerex.easycar.activity.ServiceSPActivity;
import com.obmerex.easycar.activity.SetupActivity;
import com.obmerex.easycar.activity.SetupBalanceActivity;
import com.obmerex.easycar.activity.UpgradeActivity;
import com.obmerex.easycar.activity.WashOrderActivity;
import com.obmerex.easycar.dao.impl.ServiceRangeDaoImpl;
import com.obmerex.easycar.mode.ServiceRange;
import com.obmerex.easycar.service.UpgradeService;
import com.obmerex.easycar.sqlite.DataBaseManager;
import com.obmerex.easycar.sqlite.MySQLiteOpenHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: launch, upgrade, home, main menu, phone order, push, service introduction and value-added services. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Cast to EpApplication because the tests read and set the logged-in user through getmUser and
     * setmUser.
     */
    private final EpApplication app = (EpApplication) RuntimeEnvironment.getApplication();
    /**
     * The tests write the keys is_first_login, http_host_url and easycar_is_open here before
     * launching a screen, so those keys choose the path the screen takes.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The product sent to PUBLISH_VERSION; the forced-upgrade test expects it again in the package
     * file name easycar_android_2.0.apk.
     */
    private final String product = "easycar_android";

    @Before
    public void setUp() {
        // Runs before each test, so every test reaches the stub server.
        TestServer.startAndKeepHost();
    }

    /** The app's database outlives a test (its helper is a process singleton): leave it empty. */
    @After
    public void tearDown() {
        // Null is passed so that no stored user carries over into the next launch.
        storeUser(null);
        // Helper version 3 is the same one the banner test opens, so both reach the same database.
        DataBaseManager db = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(app, 3));
        // Deleting all service ranges lets the banner test count its rows from a known, empty
        // start.
        new ServiceRangeDaoImpl().deleteRange(db.openDatabase());
        // Closes the handle taken by openDatabase on the line above.
        db.closeDatabase();
    }

    // ---- job 1: launch

    @Test
    public void firstLaunchShowsGuidePagesAndEntersHome() {
        // Nothing in preferences has been written yet, so this launch takes the first-launch path:
        // four guide pages shown with their indicator.
        Activity launcher = launch(new Intent(app, LauncherActivity.class));
        ViewPager pager = (ViewPager) launcher.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(launcher.findViewById(R.id.indicator).isShown());
        // The host lookup ran; the guide pages wait for the person, however long.
        assertEquals(app.getString(R.string.server_host), prefs.getString("http_host_url", ""));
        // Five idle seconds followed by an empty startNext show that no timer leaves the guide
        // pages.
        idleFor(5000);
        assertNull(startNext());
        // Swipes to the last page and clicks its visible login button; this is true only when that
        // click was handled.
        assertTrue(StartApp.lastGuidePageTapped(launcher));
        assertTrue(launcher.isFinishing());
        assertTrue(startNext() instanceof HomeActivity);
    }

    @Test
    public void laterLaunchShowsSplashRefreshesTheStoredUserAndGoesHome() throws Exception {
        // With is_first_login false the launcher shows one splash page and hides the indicator.
        prefs.edit().putBoolean("is_first_login", false).commit();
        String id = registerOnServer("李四");
        // The user is stored before launch so that the launcher can refresh it from the server.
        storeUser(user(id));
        Activity launcher = launch(new Intent(app, LauncherActivity.class));
        assertEquals(1, ((ViewPager) launcher.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, launcher.findViewById(R.id.indicator).getVisibility());
        // The id and name read back come from the server's record, so the refresh ran during
        // launch.
        assertEquals(id, app.getmUser().getId());
        assertEquals("李四", app.getmUser().getName());
        // Nothing starts by 900 ms but HomeActivity is next by 1100 ms, so the splash delay falls
        // between those two times.
        idleFor(900);
        assertNull(startNext());
        idleFor(200);
        assertTrue(startNext() instanceof HomeActivity);

        // A stored user the server does not know is dropped.
        storeUser(user("999999"));
        launch(new Intent(app, LauncherActivity.class));
        // User 999999 was never registered, so the launcher clears the in-memory user.
        assertNull(app.getmUser());
    }

    @Test
    public void noNetworkShowsDialogAndOkClosesOnlyALaterLaunch() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, and it shows the network_invalid
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity first = launch(new Intent(app, LauncherActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.network_invalid), shadowOf(dialog).getMessage().toString());
        // On a first launch OK only closes the dialog: the launcher stays open with its four guide
        // pages.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(first.isFinishing());
        assertEquals(4, ((ViewPager) first.findViewById(R.id.pager)).getAdapter().getCount());

        prefs.edit().putBoolean("is_first_login", false).commit();
        Activity later = launch(new Intent(app, LauncherActivity.class));
        // On a later launch OK finishes the launcher, and even after two idle seconds no next
        // screen follows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(2000);
        assertTrue(later.isFinishing());
        assertNull(startNext());
    }

    // ---- job 2: upgrade

    @Test
    public void optionalUpgradeCanBeDeclined() throws Exception {
        prefs.edit().putBoolean("is_first_login", false).commit();
        // Arguments as this test uses them: product, latest version, minimum version, release
        // note. The app itself runs as 1.0, so 1.1 with an empty minimum is an optional upgrade
        // whose dialog shows the note.
        TestServer.call("PUBLISH_VERSION", product, "1.1", "", "修复若干问题");
        try {
            Activity launcher = launch(new Intent(app, LauncherActivity.class));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.title_new_version), shadowOf(dialog).getTitle().toString());
            assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
            // Declining starts no service; the launch then carries on to HomeActivity and the
            // launcher finishes.
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idleFor(1000);
            assertNull(shadowOf(app).getNextStartedService());
            assertTrue(startNext() instanceof HomeActivity);
            assertTrue(launcher.isFinishing());
        } finally {
            TestServer.call("PUBLISH_VERSION", product, "1.0", "", "");
        }
    }

    @Test
    public void forcedUpgradeDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        prefs.edit().putBoolean("is_first_login", false).commit();
        // A minimum of 1.5 is above the running 1.0, so the upgrade is forced.
        TestServer.call("PUBLISH_VERSION", product, "2.0", "1.5", "必须升级");
        try {
            Activity launcher = launch(new Intent(app, LauncherActivity.class));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A forced dialog can't be cancelled, has no visible negative button, and shows
            // content_new_version instead of the published note.
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals(app.getString(R.string.content_new_version), shadowOf(dialog).getMessage().toString());
            assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertTrue(launcher.isFinishing());

            // Accepting starts UpgradeService with the package URL in the updateUrl extra.
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(UpgradeService.class.getName(), service.getComponent().getClassName());
            String url = service.getStringExtra("updateUrl");
            assertTrue(url, url.endsWith("/upgrade/easycar_android_2.0.apk"));
            // The host runs the service, which then opens the download screen; waitFor polls until
            // that activity start is recorded.
            startService(service);
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Activity upgrade = startNext();
            assertTrue(upgrade instanceof UpgradeActivity);

            String done = app.getString(R.string.msg_download);
            // The download has finished once the latest dialog shows msg_download, so the test
            // waits for that message and not merely for any dialog.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            File apk = new File(Environment.getExternalStorageDirectory(), "easycar_android_2.0.apk");
            // The stub serves this exact text as the package, so it proves the file on external
            // storage holds the downloaded bytes.
            assertEquals("upgrade package easycar_android 2.0", new String(Files.readAllBytes(apk.toPath())));
            // Confirming hands the file to the installer as an ACTION_VIEW intent of the
            // package-archive type and finishes the upgrade screen.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(apk.getPath(), install.getData().getPath());
            assertTrue(upgrade.isFinishing());
        } finally {
            TestServer.call("PUBLISH_VERSION", product, "1.0", "", "");
        }
    }

    /** Versions are compared part by part: 1.0 is above a minimum of 0.12, and below a minimum of 2. */
    @Test
    public void upgradeIsForcedOnlyBelowTheMinimumVersion() throws Exception {
        prefs.edit().putBoolean("is_first_login", false).commit();
        // Trace for a minimum of 0.12: the first parts compare 1 against 0, so 1.0 is above the
        // minimum and the negative button stays.
        TestServer.call("PUBLISH_VERSION", product, "1.12", "0.12", "修复若干问题");
        try {
            launch(new Intent(app, LauncherActivity.class));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
            assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());

            // Trace for a minimum of 2: 1 is below 2, so the same check now forces the upgrade and
            // hides the negative button.
            TestServer.call("PUBLISH_VERSION", product, "2.0", "2", "必须升级");
            launch(new Intent(app, LauncherActivity.class));
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.content_new_version), shadowOf(dialog).getMessage().toString());
            assertFalse(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        } finally {
            TestServer.call("PUBLISH_VERSION", product, "1.0", "", "");
        }
    }

    /** Back pressed during the version check: when it reports an upgrade the launcher is gone, and nothing follows. */
    @Test
    public void backDuringTheVersionCheckEndsTheLaunch() throws Exception {
        prefs.edit().putBoolean("is_first_login", false).commit();
        TestServer.call("PUBLISH_VERSION", product, "1.1", "", "修复若干问题");
        List<Runnable> check = new ArrayList<Runnable>();
        // The executor stores the AsyncTask's work instead of running it, so the test decides when
        // the version check runs.
        ShadowPausedAsyncTask.overrideExecutor(check::add);
        try {
            ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
            // The check runs; its answer waits on the main looper while the person presses back.
            Thread thread = new Thread(check.get(0));
            thread.start();
            thread.join();
            // Back is pressed and the launcher is destroyed before settle delivers that result.
            launcher.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            launcher.pause().stop().destroy();
            // After the result arrives there is no dialog and no next screen, because the launcher
            // is already gone.
            settle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            assertNull(startNext());
        } finally {
            TestServer.call("PUBLISH_VERSION", product, "1.0", "", "");
        }
    }

    @Test
    public void upgradeServiceStartedAgainByTheSystemOpensTheDownload() {
        String url = TestServer.HOST + "upgrade/easycar_android_2.0.apk";
        Intent start = new Intent(app, UpgradeService.class).putExtra("updateUrl", url);
        // The value returned by onStartCommand is the restart mode that the service asks the
        // system for.
        int mode = Robolectric.buildService(UpgradeService.class, start).create().get().onStartCommand(start, 0, 1);
        // The first start opens the download screen; the test clears that recorded start before
        // the restart.
        waitFor(() -> shadowOf(app).getNextStartedActivity() != null);
        // The process dies and the system starts the service again as it asked: a sticky one gets
        // no intent, one asking for redelivery gets its start intent back.
        Service again = Robolectric.buildService(UpgradeService.class).create().get();
        // The restart copies the system's behaviour: the start intent is passed back only for
        // START_REDELIVER_INTENT, and null otherwise, as for a sticky service.
        again.onStartCommand(mode == Service.START_REDELIVER_INTENT ? start : null, Service.START_FLAG_REDELIVERY, 1);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Both restart modes must reopen UpgradeActivity with the original URL.
        assertEquals(UpgradeActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(url, next[0].getStringExtra("updateUrl"));
    }

    // ---- job 3: home

    @Test
    public void homeTapBuysAndThreeSecondsOpenTheMenu() {
        Activity home = launch(new Intent(app, HomeActivity.class));
        // Tapping on home opens the menu with isBuy set to true and finishes home.
        home.findViewById(R.id.login).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isBuy", false));
        assertTrue(home.isFinishing());

        home = launch(new Intent(app, HomeActivity.class));
        // Nothing has started at 2.9 s and the menu has started by 3.1 s, so the home timer ends
        // between those two times.
        idleFor(2900);
        assertNull(shadowOf(app).getNextStartedActivity());
        idleFor(200);
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The default value is true, so this assertion passes only if the timer put isBuy in the
        // intent with the value false.
        assertFalse(next.getBooleanExtra("isBuy", true));
    }

    @Test
    public void backTwiceExitsHomeAndMenu() {
        for (Class<?> c : Arrays.asList(HomeActivity.class, MainActivity.class)) {
            // Set to true before each launch so the check below shows that leaving clears it.
            prefs.edit().putBoolean("easycar_is_open", true).commit();
            Activity a = launch(new Intent(app, c));
            // The first back press only shows the exit_disc toast.
            back(a);
            assertEquals(app.getString(R.string.exit_disc), ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            // Too slow: the second press only warns again.
            idleFor(2100);
            // After 2.1 s the earlier press has expired, so this press only warns again and the
            // one right after it finishes the screen.
            back(a);
            assertFalse(a.isFinishing());
            back(a);
            assertTrue(c.getSimpleName(), a.isFinishing());
            // The default value is true, so false here means leaving wrote the flag off.
            assertFalse(prefs.getBoolean("easycar_is_open", true));
        }
    }

    // ---- job 4: main menu

    @Test
    public void menuGatesEntriesBehindLogin() {
        Activity main = launch(new Intent(app, MainActivity.class));
        GridView grid = (GridView) main.findViewById(R.id.home_menu_gv);
        assertEquals(Arrays.asList("上门洗车", "电话受理", "服务介绍", "VIP下单", "我的订单", "我的帐号", "二维码", "套餐充值"),
                texts(grid));
        // With no user, the wash entry opens login and carries the screen it leads to and its
        // title.
        Intent login = click(grid, "上门洗车");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(WashOrderActivity.class.getName(), login.getStringExtra("target"));
        assertEquals("上门洗车", login.getStringExtra("title"));
        // These two entries open without any login check.
        assertEquals(ServiceIntroduceActivity.class.getName(), click(grid, "服务介绍").getComponent().getClassName());
        assertEquals(SetupActivity.class.getName(), click(grid, "我的帐号").getComponent().getClassName());

        // Setting an in-memory user is enough for the gated entries to open their screens
        // directly.
        app.setmUser(user("1"));
        Intent wash = click(grid, "上门洗车");
        assertEquals(WashOrderActivity.class.getName(), wash.getComponent().getClassName());
        assertTrue(wash.getBooleanExtra("isSubscribe", false));
        assertEquals(SetupBalanceActivity.class.getName(), click(grid, "套餐充值").getComponent().getClassName());
    }

    @Test
    public void menuOpenedToBuyGoesToTopUpOrLogin() {
        Intent buy = new Intent(app, MainActivity.class).putExtra("isBuy", true);
        // With isBuy set to true the menu moves on as soon as it opens: to login with the top-up
        // screen as target and 购买 as title while nobody is logged in, and straight to top-up once
        // someone is.
        launch(buy);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(SetupBalanceActivity.class.getName(), login.getStringExtra("target"));
        assertEquals("购买", login.getStringExtra("title"));
        app.setmUser(user("1"));
        launch(buy);
        assertEquals(SetupBalanceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuShowsPromotionsBannerAndRefreshesServiceRanges() throws Exception {
        DataBaseManager db = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(app, 3));
        ServiceRangeDaoImpl ranges = new ServiceRangeDaoImpl();
        ServiceRange stale = new ServiceRange();
        stale.setGosName("过期范围");
        // A stale range is stored before launch; the menu's refresh has to replace it.
        ranges.insertRange(db.openDatabase(), Arrays.asList(stale));
        db.closeDatabase();

        // The banner shows every promotion that is running, so the count is taken before one more
        // is added; the dates from 2000 to 2999 keep the new one running.
        int running = TestServer.rows("EW_GET_RED_PACKET_ACTIVITY", "").length();
        TestServer.call("ADD_PROMOTION", "开业红包", "5", "2000-01-01 00:00:00", "2999-12-31 23:59:59", "10");
        Activity main = launch(new Intent(app, MainActivity.class));
        assertTrue(main.findViewById(R.id.pageFrameLayout).isShown());
        assertEquals(running + 1, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        List<ServiceRange> stored = ranges.queryRangeFromDB(db.openDatabase());
        db.closeDatabase();
        // After launch the table holds exactly the server's EW_GET_GOS rows for -1, and the stale
        // one is gone.
        assertEquals(TestServer.rows("EW_GET_GOS", "-1").length(), stored.size());
        for (ServiceRange r : stored) {
            assertFalse("过期范围".equals(r.getGosName()));
        }

        // No promotions to be had (nothing listens at the host): no banner, the stored ranges stay.
        prefs.edit().putString("http_host_url", "http://127.0.0.1:18099/").commit();
        main = launch(new Intent(app, MainActivity.class));
        assertEquals(View.GONE, main.findViewById(R.id.pageFrameLayout).getVisibility());
        // A failed refresh leaves the stored ranges as they were.
        assertEquals(stored.size(), ranges.queryRangeFromDB(db.openDatabase()).size());
        db.closeDatabase();
    }

    // ---- job 5: phone order

    @Test
    public void phoneOrderDialsOnDualSimAndCallsOtherwise() {
        app.setmUser(user("1"));
        Activity main = launch(new Intent(app, MainActivity.class));
        GridView grid = (GridView) main.findViewById(R.id.home_menu_gv);
        // With no dual-SIM service present, the phone entry calls the number directly.
        Intent call = click(grid, "电话受理");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:05550000000", call.getDataString());

        // Both SIMs ready: the app opens the dialer so the person can pick a SIM, and it calls
        // directly when only one SIM is ready.
        shadowOf(app).setSystemService("phone_msim",
                new MSimTelephonyManager(TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_READY));
        assertEquals(Intent.ACTION_DIAL, click(grid, "电话受理").getAction());
        shadowOf(app).setSystemService("phone_msim",
                new MSimTelephonyManager(TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_ABSENT));
        assertEquals(Intent.ACTION_CALL, click(grid, "电话受理").getAction());
    }

    // ---- job 32: push

    @Test
    public void pushOpensTheScreenOfItsType() throws Exception {
        // Type 0 without a user goes to login; the target is compared as a class name string, and
        // notice_login and the 优惠券 title come with it.
        launch(new Intent(app, PushActivity.class).putExtra("msg_type", 0));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("com.obmerex.easycar.activity.SetupFeeCardActivity", login.getStringExtra("target"));
        assertTrue(login.getBooleanExtra("notice_login", false));
        assertEquals("优惠券", login.getStringExtra("title"));

        String id = registerOnServer("王五");
        // With a registered user, type 0 opens the target directly, and the user's name afterwards
        // is the one set on the server.
        app.setmUser(user(id));
        launch(new Intent(app, PushActivity.class).putExtra("msg_type", 0));
        assertEquals("com.obmerex.easycar.activity.SetupFeeCardActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("王五", app.getmUser().getName());

        // Type 1 opens the main menu.
        launch(new Intent(app, PushActivity.class).putExtra("msg_type", 1));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Type 2 opens the order; process_staffId comes back as wash_staff_id and the status is
        // fixed at 2.
        launch(new Intent(app, PushActivity.class).putExtra("msg_type", 2)
                .putExtra("order_id", "88").putExtra("process_staffId", "9"));
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("88", order.getStringExtra("order_id"));
        assertEquals("9", order.getStringExtra("wash_staff_id"));
        assertEquals("2", order.getStringExtra("order_sts"));
    }

    // ---- jobs 33, 34: service introduction, value-added services

    @Test
    public void serviceIntroductionShowsItsImages() {
        Activity main = launch(new Intent(app, MainActivity.class));
        // The intro screen is reached through the menu entry and the intent that the tap recorded.
        Activity intro = launch(click((GridView) main.findViewById(R.id.home_menu_gv), "服务介绍"));
        assertEquals(Arrays.asList("返回", "服务介绍"), texts(intro.findViewById(R.id.titleBar)));
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        ImageView image = (ImageView) pager.findViewById(R.id.image);
        // The image is loaded asynchronously, so the test polls until a drawable is set.
        waitFor(() -> image.getDrawable() != null);
        intro.findViewById(R.id.btn_back).performClick();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void valueAddedServicesOpens() {
        // The title is taken from the intent extra; with nothing to list, the start_sp_empty text
        // is shown.
        Activity sp = launch(new Intent(app, ServiceSPActivity.class).putExtra("title", "增值服务"));
        assertEquals(Arrays.asList("返回", "增值服务"), texts(sp.findViewById(R.id.titleBar)));
        assertTrue(texts(sp.getWindow().getDecorView()).contains(app.getString(R.string.start_sp_empty)));
    }

    // ---- helpers

    private static void back(Activity a) {
        // Both the down and the up events are sent, then settle runs any work they posted.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /** Taps the menu entry with this name; returns the intent it started. */
    private Intent click(GridView grid, String name) {
        // The visible child index is used as both position and id, so this matches the adapter
        // only while the grid starts at its first entry.
        for (int i = 0; i < grid.getCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(name)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                // Returns the intent that the click recorded.
                return shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** A customer registered on the server (SMS code, register, name); returns its id. */
    private static String registerOnServer(String name) throws Exception {
        // Each call uses a new phone number, so a second registration in the same run can't clash.
        String id = register(TestServer.newPhone());
        // Only the name is set; the two empty strings leave the other profile fields blank.
        TestServer.call("EW_UPDATE_CUS_INFO", id, name, "", "");
        return id;
    }
}
