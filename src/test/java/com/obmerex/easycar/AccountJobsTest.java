/*
 * Robolectric tests that drive the account screens (login, registration, phone change, logout, the
 * account page, personal info, card binding, QR code and about) by typing into views and clicking
 * them. They then check toasts, view texts, started activities, the application's user, the stored
 * user, and rows read back from TestServer. Each test starts the test server and installs an
 * in-memory SMS inbox for the "sms" authority, so screens that watch SMS can read a code the test
 * delivers. waitFor polls a condition wherever a result does not arrive within the click itself.
 */
package com.obmerex.easycar;

import static com.obmerex.easycar.TestHost.idleFor;
import static com.obmerex.easycar.TestHost.listen;
import static com.obmerex.easycar.TestHost.settle;
import static com.obmerex.easycar.TestHost.start;
import static com.obmerex.easycar.TestHost.startNext;
import static com.obmerex.easycar.TestHost.text;
import static com.obmerex.easycar.TestHost.type;
import static com.obmerex.easycar.TestHost.views;
import static com.obmerex.easycar.TestHost.waitFor;
import static com.obmerex.easycar.TestHost.waitForLoadingDialog;
import static com.obmerex.easycar.TestServer.enterPhoneAndSmsCode;
import static com.obmerex.easycar.TestServer.newPhone;
import static com.obmerex.easycar.TestServer.register;
import static com.obmerex.easycar.TestServer.row;
import static com.obmerex.easycar.TestServer.storeUser;
import static com.obmerex.easycar.TestServer.storedUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obmerex.easycar.activity.CardBindActivity;
import com.obmerex.easycar.activity.LoginActivity;
import com.obmerex.easycar.activity.LogoutDialogActivity;
import com.obmerex.easycar.activity.QRCodeActivity;
import com.obmerex.easycar.activity.RegisterActivity;
import com.obmerex.easycar.activity.SetupAboutActivity;
import com.obmerex.easycar.activity.SetupActivity;
import com.obmerex.easycar.activity.SetupInfoActivity;
import com.obmerex.easycar.activity.UpdatePhoneActivity;
import com.obmerex.easycar.mode.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: account jobs 6-14 through their screens against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The running Robolectric application, cast to the app's class so its logged-in user can be
     * read.
     */
    private final EpApplication app = (EpApplication) RuntimeEnvironment.getApplication();
    private Inbox inbox;

    @Before
    public void setUp() {
        TestServer.startAndKeepHost();
        inbox = Robolectric.setupContentProvider(Inbox.class, "sms");
    }

    // ---- jobs

    /** Job 6: ask for a code, it arrives by SMS and fills the field, log in: user stored, push tag set. */
    @Test
    public void loginWithSmsCode() throws Exception {
        String phone = newPhone();
        // register creates the account on the test server and returns its customer id.
        String cusId = register(phone);
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.phone, phone);
        login.findViewById(R.id.authBtn).performClick();
        // The toast means the code request was accepted. Only after it has the server recorded the
        // SMS that is read next.
        waitFor(() -> "请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        String code = sms(phone).getString("SMS_CODE");

        // Delivering the body notifies SMS observers; the screen is expected to pull the code out
        // of the message and fill the field.
        inbox.receive(sms(phone).getString("BODY"));
        waitFor(() -> code.equals(text(login, R.id.authCode)));
        // With the code filled in, the button shows its request label again, so the countdown is
        // over.
        assertEquals("获取动态密码", text(login, R.id.authBtn));

        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        assertEquals(cusId, app.getmUser().getId());
        assertEquals(phone, app.getmUser().getPhoneNbr());
        // qCode is the customer id with a fixed prefix. The QR test decodes the same value from
        // the picture.
        assertEquals("EASYCAR-" + cusId, app.getmUser().getqCode());
        assertEquals(phone, storedUser().getPhoneNbr());
        // The push library's tags hold just this customer's id.
        assertEquals(Set.of(cusId), pushTags());
        // A login started from a plain launch finishes without opening another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Job 7: register with an SMS code; the phone is then taken and a second register is refused. */
    @Test
    public void registerAndRefuseTakenPhone() throws Exception {
        // A fresh phone number, so the first register succeeds.
        String phone = newPhone();
        RegisterActivity reg = start(RegisterActivity.class, new Intent());
        assertEquals("注册", text(reg, R.id.title));
        // enterPhoneAndSmsCode runs the whole code request and submit on the given screen.
        enterPhoneAndSmsCode(reg, phone);
        String cusId = app.getmUser().getId();
        assertEquals(phone, info(cusId).getString("PHONE_NBR"));
        assertEquals(cusId, storedUser().getId());

        RegisterActivity again = start(RegisterActivity.class, new Intent());
        type(again, R.id.phone, phone);
        again.findViewById(R.id.authBtn).performClick();
        // The code request checks the phone first and refuses one that is already taken.
        waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        // Registering a taken phone is refused by the server as well.
        type(again, R.id.authCode, "123456");
        again.findViewById(R.id.login).performClick();
        waitFor(() -> "该手机已注册".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open for another try.
        assertFalse(again.isFinishing());
    }

    /** Job 7: a code asked again before the SMS came restarts the one countdown, and one SMS observer waits. */
    @Test
    public void registerCodeAskedAgainRestartsTheCountdown() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class, new Intent());
        type(reg, R.id.phone, newPhone());
        reg.findViewById(R.id.authBtn).performClick();
        waitFor(() -> "请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        // After 5 of the 60 countdown seconds the button reads 55.
        idleFor(5000);
        assertEquals("55秒", text(reg, R.id.authBtn));
        reg.findViewById(R.id.authBtn).performClick();
        settle();
        // A second request restarts the countdown at 60, so 10 more seconds give 50, not 45.
        idleFor(10000);
        assertEquals("50秒", text(reg, R.id.authBtn));
        Uri sms = Uri.parse("content://sms/");
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(sms).size());
        reg.finish();
        // The test expects the observer to be removed once finish is called.
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(sms).size());
    }

    /** Job 8: change the phone number: the server and the app then hold the new one. */
    @Test
    public void changePhone() throws Exception {
        // The user logs in with one phone; the second phone is the new number.
        String cusId = logIn(newPhone());
        String phone = newPhone();
        UpdatePhoneActivity update = start(UpdatePhoneActivity.class, new Intent());
        assertEquals("修改手机号码", text(update, R.id.title));
        enterPhoneAndSmsCode(update, phone);
        // The screen hands the new number back to its caller in the "phone" extra.
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals(phone, shadowOf(update).getResultIntent().getStringExtra("phone"));
        assertEquals(phone, info(cusId).getString("PHONE_NBR"));
        assertEquals(phone, app.getmUser().getPhoneNbr());
        assertEquals(phone, storedUser().getPhoneNbr());
    }

    /** Job 9: logout from the account page: the user is gone from SQLite and the app, the page shows a guest. */
    @Test
    public void logoutFromAccountPage() throws Exception {
        logIn(newPhone());
        // Built through a controller so the page can be paused and resumed later.
        ActivityController<SetupActivity> page = Robolectric.buildActivity(SetupActivity.class).setup();
        SetupActivity setup = page.get();
        // Lets the page's loading dialog close before the logout button is clicked.
        waitForLoadingDialog();
        assertEquals("退出登录", text(setup, R.id.logout));
        setup.findViewById(R.id.logout).performClick();
        // startNext launches the activity the page has just started.
        LogoutDialogActivity logout = startNext(setup, LogoutDialogActivity.class);
        logout.findViewById(R.id.ok).performClick();
        waitFor(logout::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(logout).getResultCode());
        assertNull(app.getmUser());
        assertNull(storedUser());

        // Pausing and resuming makes the page read the user again and switch to the guest view.
        page.pause().resume();
        assertEquals("游客", text(setup, R.id.phone));
        assertEquals("点此登录", text(setup, R.id.logout));
        assertEquals(View.GONE, setup.findViewById(R.id.qcodeLy).getVisibility());
    }

    /** Job 10: the account page shows the server's figures, and each row opens its screen. */
    @Test
    public void accountPageShowsInfoAndOpensRows() throws Exception {
        String phone = newPhone();
        String cusId = logIn(phone);
        // The server's user object for this customer. Its fields are set by reflection before the
        // page loads them.
        Object user = TestServer.server("Account", "user", cusId);
        set(user, "leftFee", 120.5);
        set(user, "leftCardNum", 3);
        set(user, "leftRedPacketFee", 8.0);
        SetupActivity setup = start(SetupActivity.class, new Intent());
        // The coupon count appearing shows the page's load has finished, so the other figures are
        // in place too.
        waitFor(() -> "3张".equals(text(setup, R.id.coupon)));
        assertEquals(phone, text(setup, R.id.phone));
        assertEquals("￥120.5", text(setup, R.id.balance));
        // Figures drop trailing zeros: 8.0 shows as ￥8, while 120.5 stays ￥120.5.
        assertEquals("￥8", text(setup, R.id.red_packet));
        assertEquals(View.VISIBLE, setup.findViewById(R.id.qcodeLy).getVisibility());

        // rows, screens and titles are parallel arrays: row i must open screens[i] with titles[i]
        // as its "title" extra.
        int[] rows = { R.id.balanceLy, R.id.couponLy, R.id.red_packetLy, R.id.infoLy, R.id.addressLy,
                R.id.carLy, R.id.messageLy, R.id.aboutLy, R.id.qcodeLy };
        String[] screens = { "SetupBalanceActivity", "SetupFeeCardActivity", "SetupRedPacketActivity",
                "SetupInfoActivity", "SetupAddressActivity", "SetupCarActivity", "SetupMessageActivity",
                "SetupAboutActivity", "QRCodeActivity" };
        String[] titles = { "充值", "优惠券", "红包", "我的资料", "常用地址", "常用车辆", "我的消息", "关于", "推广二维码" };
        for (int i = 0; i < rows.length; i++) {
            setup.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // its own click.
            Intent next = shadowOf(setup).getNextStartedActivity();
            assertEquals("com.obmerex.easycar.activity." + screens[i], next.getComponent().getClassName());
            assertEquals(titles[i], next.getStringExtra("title"));
        }
        // A new figure on the server shows after a card is bound (the BIND broadcast).
        set(user, "leftFee", 100.0);
        // The page listens for this local broadcast and reloads, so 100.0 then shows as ￥100.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.obmerex.easyCar.BIND"));
        waitFor(() -> "￥100".equals(text(setup, R.id.balance)));
    }

    /** Job 11: personal info: name, sex from the list, birthday from the date picker, saved on the server. */
    @Test
    public void personalInfo() throws Exception {
        String cusId = logIn(newPhone());
        SetupInfoActivity info = start(SetupInfoActivity.class, new Intent());
        type(info, R.id.name_view, "王小明");
        info.findViewById(R.id.sex_view).performClick();
        // The sex list is found by walking the latest dialog's view tree for its ListView.
        ListView sexes = (ListView) views(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).stream()
                .filter(v -> v instanceof ListView).findFirst().get();
        // Clicking position 1 is expected to choose 女.
        sexes.performItemClick(sexes.getAdapter().getView(1, null, sexes), 1, 1);
        assertEquals("女", text(info, R.id.sex_view));

        info.findViewById(R.id.birthday_view).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.dpStartDate)).updateDate(1990, 2, 5);
        // DatePicker months count from 0, so month 2 is March and the field shows 1990-03-05.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the click, so the date reaches the field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-03-05", text(info, R.id.birthday_view));

        info.findViewById(R.id.save_btn).performClick();
        waitFor(() -> "更新用户信息成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server row now holds all three fields, and the app's user has the new name.
        JSONObject row = info(cusId);
        assertEquals("王小明", row.getString("CUS_NAME"));
        assertEquals("女", row.getString("SEX"));
        assertEquals("1990-03-05", row.getString("BIRTHDAY"));
        assertEquals("王小明", app.getmUser().getName());
    }

    /** Job 12: bind a card from personal info: the number comes back, the BIND broadcast goes out. */
    @Test
    public void bindCard() throws Exception {
        String cusId = logIn(newPhone());
        // listen collects every BIND broadcast sent from this point on.
        List<Intent> binds = listen("com.obmerex.easyCar.BIND");
        SetupInfoActivity info = start(SetupInfoActivity.class, new Intent());
        info.findViewById(R.id.bind_layout).performClick();
        // The intent personal info used to open the card screen. It is used again below to hand
        // the result back.
        Intent forResult = shadowOf(info).getNextStartedActivity();
        CardBindActivity bind = start(CardBindActivity.class, forResult);
        String card = "VIP" + cusId;
        // Spaces around the number check that it is trimmed before it is sent; the stored value
        // has none.
        type(bind, R.id.address, " " + card + " ");
        bind.findViewById(R.id.login).performClick();
        waitFor(bind::isFinishing);
        // Exactly one BIND broadcast follows a successful bind.
        assertEquals(1, binds.size());
        assertEquals(card, info(cusId).getString("CARD_NO"));
        assertEquals(card, app.getmUser().getCardNo());
        // Delivers the card screen's result to personal info, which then shows the number.
        shadowOf(info).receiveResult(forResult, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(card, text(info, R.id.card));

        // The same card for another customer is refused with the DAO's message.
        logIn(newPhone());
        // The second customer, now logged in, tries the card the first one already holds.
        CardBindActivity other = start(CardBindActivity.class, new Intent());
        type(other, R.id.address, card);
        other.findViewById(R.id.login).performClick();
        waitFor(() -> "卡号无效".equals(ShadowToast.getTextOfLatestToast()));
        // The refused screen stays open.
        assertFalse(other.isFinishing());
    }

    /** Job 13: the QR code screen draws the user's qCode; the code read back from the picture is it. */
    @Test
    public void qrCode() throws Exception {
        String cusId = logIn(newPhone());
        QRCodeActivity qr = start(QRCodeActivity.class,
                new Intent().putExtra("title", "推广二维码").putExtra("is_expand", true));
        assertEquals("推广二维码", text(qr, R.id.title));
        assertEquals("推广码：EASYCAR-" + cusId, text(qr, R.id.content));
        // Takes the drawn bitmap's pixels and decodes them with ZXing's QR reader, proving the
        // picture encodes the qCode.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("EASYCAR-" + cusId, read);
    }

    /** Job 14: about shows the title, the app's name and its version from the package. */
    @Test
    public void about() {
        SetupAboutActivity about = start(SetupAboutActivity.class, new Intent().putExtra("title", "关于"));
        assertEquals("关于", text(about, R.id.title));
        // The version text comes from the package info.
        assertEquals("版本 1.0", text(about, R.id.version_view));
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
    }

    // ---- rules and error paths

    /** An empty phone or code is refused with the screen's message before anything is sent. */
    @Test
    public void emptyPhoneOrCodeRefused() {
        LoginActivity login = start(LoginActivity.class, new Intent());
        // These checks run before any request is sent, so the toasts are read at once without
        // waiting.
        login.findViewById(R.id.authBtn).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone, "13900000000");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入动态密码", ShadowToast.getTextOfLatestToast());
        CardBindActivity bind = start(CardBindActivity.class, new Intent());
        // Spaces alone count as empty, so the card number is trimmed before the check.
        type(bind, R.id.address, "  ");
        bind.findViewById(R.id.login).performClick();
        assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
        SetupInfoActivity info = start(SetupInfoActivity.class, new Intent());
        // Saving with an empty name is refused before anything else.
        info.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入您的名称", ShadowToast.getTextOfLatestToast());
    }

    /** A wrong code, and a code for an unknown phone, show the DAO's messages; nobody is logged in. */
    @Test
    public void wrongCodeAndUnknownPhone() throws Exception {
        String phone = newPhone();
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.phone, phone);
        login.findViewById(R.id.authBtn).performClick();
        // The code request refuses an unknown phone.
        waitFor(() -> "该账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button keeps its request label and stays enabled, so no countdown
        // started.
        assertEquals("获取动态密码", text(login, R.id.authBtn));
        assertTrue(login.findViewById(R.id.authBtn).isEnabled());

        // Once the phone is registered, the same screen can get a code.
        register(phone);
        login.findViewById(R.id.authBtn).performClick();
        waitFor(() -> "请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        String code = sms(phone).getString("SMS_CODE");
        // Types a code that differs from the one sent: 111111 when the real code happens to be
        // 000000, otherwise 000000.
        type(login, R.id.authCode, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(app.getmUser());
    }

    /** Logged out, a row of the account page goes to login with its screen as "target", opened after login. */
    @Test
    public void loginHandsOnToTarget() throws Exception {
        String phone = newPhone();
        String cusId = register(phone);
        SetupActivity setup = start(SetupActivity.class, new Intent());
        assertEquals("游客", text(setup, R.id.phone));
        // While logged out, a row opens login and passes the row's screen class as "target".
        setup.findViewById(R.id.infoLy).performClick();
        LoginActivity login = startNext(setup, LoginActivity.class);
        assertEquals(SetupInfoActivity.class.getName(), login.getIntent().getStringExtra("target"));

        enterPhoneAndSmsCode(login, phone);
        // After login the target screen opens with the row's title and the user's phone.
        SetupInfoActivity info = startNext(login, SetupInfoActivity.class);
        assertEquals("我的资料", info.getIntent().getStringExtra("title"));
        assertEquals(phone, text(info, R.id.phone_view));
        assertEquals(cusId, app.getmUser().getId());
    }

    // ---- helpers

    /** The phone's SMS inbox (content://sms): the newest message first, observers told on arrival. */
    public static class Inbox extends ContentProvider {
        /**
         * Message bodies with the newest at index 0, in the order query returns them.
         */
        private final List<String> bodies = new ArrayList<String>();

        void receive(String body) {
            bodies.add(0, body);
            getContext().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns every body in a single "body" column, whatever the uri,
            // projection, selection or order.
            MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
            for (String body : bodies) {
                cursor.addRow(new Object[] { body });
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are accepted and ignored; the inbox changes only through receive.
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A registered user logged in as the app keeps one (its info in EpApplication, the row in SQLite). */
    private static String logIn(String phone) throws Exception {
        // TestServer.logIn turns the registered customer into a logged-in User, and storeUser puts
        // it where the app keeps it.
        User user = TestServer.logIn(register(phone));
        storeUser(user);
        return user.getId();
    }

    /** The SMS the server last sent to the phone. */
    private static JSONObject sms(String phone) throws Exception {
        // The server's SMS_SENT row for the phone, holding SMS_CODE and BODY.
        return row("SMS_SENT", phone);
    }

    private static JSONObject info(String cusId) throws Exception {
        // The server's customer-info row for the id. The tests read PHONE_NBR, CUS_NAME, SEX,
        // BIRTHDAY and CARD_NO from it.
        return row("EW_GET_CUS_INFO", cusId);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @SuppressWarnings("unchecked")
    private static Set<String> pushTags() throws Exception {
        // The tags the push library last received, read from its static sTags field by reflection.
        Field tags = cn.jpush.android.api.JPushInterface.class.getDeclaredField("sTags");
        tags.setAccessible(true);
        return (Set<String>) tags.get(null);
    }
}
