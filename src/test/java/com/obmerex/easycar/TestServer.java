package com.obmerex.easycar;

import static com.obmerex.easycar.TestHost.type;
import static com.obmerex.easycar.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;
import com.obmerex.easycar.dao.impl.ServerHostDaoImpl;
import com.obmerex.easycar.dao.impl.UserDaoImpl;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.sqlite.DataBaseManager;
import com.obmerex.easycar.sqlite.MySQLiteOpenHelper;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The stand-in backend (stubs/server) for tests: started once per JVM, called as the app calls it;
 * and its customers, registered there and logged in as the app keeps them.
 */
public final class TestServer {

    public static final String HOST = "http://127.0.0.1:18080/";

    private static int phones;

    /**
     * Starts server.Server on 127.0.0.1:18080 unless it runs. Its classes come from the system class
     * loader, not a Robolectric sandbox, so every sandbox shares one server and its state.
     */
    public static void start() {
        try {
            ClassLoader.getSystemClassLoader().loadClass("server.Server")
                    .getMethod("start", int.class).invoke(null, 18080);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server, and keeps its address in the app as the launch screen does, for a test that opens other screens. */
    public static void startAndKeepHost() {
        start();
        new ServerHostDaoImpl().queryHttpHostUrl((EpApplication) RuntimeEnvironment.getApplication());
    }

    /** Calls a service with its values in order (a test's own call, e.g. PUBLISH_VERSION); returns the answer. */
    public static JSONObject call(String service, String... values) throws Exception {
        start();
        SearchParam param = new SearchParam();
        for (int i = 0; i < values.length; i++) {
            param.setParam(String.valueOf(i), values[i]);
        }
        String xml = HttpParam.httpPostParamsToXml(service, param.toListMap());
        return new JSONObject(HttpUtil.httpGet(HOST, "GBK", "xmldata=" + URLEncoder.encode(xml, "GBK")));
    }

    /** The rows a service answers. */
    public static JSONArray rows(String service, String... values) throws Exception {
        return call(service, values).getJSONObject("params").getJSONArray("tables").getJSONObject(0).getJSONArray("rows");
    }

    /** The first row a service answers. */
    public static JSONObject row(String service, String... values) throws Exception {
        return rows(service, values).getJSONObject(0);
    }

    /** A static method of the server's own classes (they live in the system class loader, see start). */
    public static Object server(String className, String method, String value) throws Exception {
        Method m = ClassLoader.getSystemClassLoader().loadClass("server." + className)
                .getDeclaredMethod(method, String.class);
        m.setAccessible(true);
        return m.invoke(null, value);
    }

    /** A phone number no customer has yet. */
    public static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + phones++) % 100000000);
    }

    /** Registers the phone on the server as the app does (code, then register); returns its CUS_ID. */
    public static String register(String phone) throws Exception {
        String code = row("EW_GET_SMS_CODE", phone, "1").getString("SMS_CODE");
        JSONObject row = row("EW_CUS_REGISTER", phone, "102409", code, "ANDROID");
        assertEquals("0", row.getString("RESULT"));
        return row.getString("CUS_ID");
    }

    /** On login, register or a new phone: asks for the code, types the one the SMS brings and confirms. */
    public static void enterPhoneAndSmsCode(Activity screen, String phone) throws Exception {
        type(screen, R.id.phone, phone);
        screen.findViewById(R.id.authBtn).performClick();
        waitFor(() -> "请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.authCode, row("SMS_SENT", phone).getString("SMS_CODE"));
        screen.findViewById(R.id.login).performClick();
        waitFor(screen::isFinishing);
    }

    /** Logs the customer in as the app keeps a user: its info from the server, set on the application. */
    public static User logIn(String cusId) {
        EpApplication app = (EpApplication) RuntimeEnvironment.getApplication();
        SearchParam param = new SearchParam();
        param.setParam("CUS_ID", cusId);
        User user = new UserDaoImpl().getInfo(app, param).getObject();
        user.setId(cusId);
        app.setmUser(user);
        return user;
    }

    /** A user as the app keeps one, not asked of the server. */
    public static User user(String id) {
        User u = new User();
        u.setId(id);
        u.setName("测试");
        u.setPhoneNbr("13800000000");
        return u;
    }

    /** Puts the user into the app's SQLite as the only one (null: none). */
    public static void storeUser(User u) {
        DataBaseManager manager = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication(), 3));
        SQLiteDatabase db = manager.openDatabase();
        new UserDaoImpl().deleteUser(db);
        if (u != null) {
            new UserDaoImpl().insertUser(db, u);
        }
        manager.closeDatabase();
    }

    /** The user the app keeps in SQLite (null: none). */
    public static User storedUser() {
        DataBaseManager manager = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication(), 3));
        User user = new UserDaoImpl().existsUser(manager.openDatabase());
        manager.closeDatabase();
        return user;
    }
}
