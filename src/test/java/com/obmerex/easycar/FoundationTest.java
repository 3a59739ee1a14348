/*
 * Checks the app's base pieces under Robolectric: the request XML built from a SearchParam, the
 * logged-in user kept over a new application object, and service ranges stored in SQLite with the
 * point-in-range check. It also covers the version check against the test server and the HTTP post
 * and download helpers against a JDK HttpServer. Finally it checks that image reads close their
 * file and that the device id falls back to ANDROID_ID. Only versionCheckAgainstServer uses
 * TestServer, and at its end it points the http_host_url preference at a port where nothing
 * listens.
 */
package com.obmerex.easycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.baidu.mapapi.model.LatLng;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;
import com.ky.android.library.image.PictUtil;
import com.obmerex.easycar.dao.MyUpgrade;
import com.obmerex.easycar.dao.impl.ServiceRangeDaoImpl;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.ServiceRange;
import com.obmerex.easycar.mode.User;
import com.obmerex.easycar.sqlite.DataBaseManager;
import com.obmerex.easycar.sqlite.MySQLiteOpenHelper;
import com.obmerex.easycar.util.Constants;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 2: the request XML, the kept user, service ranges, the version check and the device id. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private final EpApplication app = (EpApplication) RuntimeEnvironment.getApplication();

    @Test
    public void requestXmlKeepsParamOrderAndEscapes() throws Exception {
        SearchParam sp = new SearchParam();
        sp.setParam("PHONE", "13800000000");
        sp.setParam("NAME", "张<三> & \"李'");
        // Setting PHONE a second time replaces its value in place, so the row keeps PHONE before
        // NAME.
        sp.setParam("PHONE", "13900000000");
        String xml = HttpParam.httpPostParamsToXml("EW_CUS_LOGIN", sp.toListMap());
        assertTrue(xml, xml.contains("<service_name>EW_CUS_LOGIN</service_name>"));
        // The angle brackets, ampersand and both quote marks are escaped as XML entities.
        assertTrue(xml, xml.contains("<r><c>13900000000</c><c>张&lt;三&gt; &amp; &quot;李&apos;</c></r>"));
    }

    @Test
    public void applicationKeepsUserAcrossRestart() throws Exception {
        User user = new User();
        user.setId("42");
        user.setName("王五");
        user.setPhoneNbr("13800000000");
        user.setLeftFee("12.0");
        app.setmUser(user);
        User kept = fresh().getmUser();
        assertEquals("42", kept.getId());
        assertEquals("王五", kept.getName());
        assertEquals("13800000000", kept.getPhoneNbr());
        // The stored fee 12.0 comes back as "12", and an unset card count comes back as "0".
        assertEquals("12", kept.getLeftFee());
        assertEquals("0", kept.getLeftCardNum());
        app.setmUser(null);
        // Setting null clears the kept user, so a fresh object finds none.
        assertNull(fresh().getmUser());
    }

    /** A new application object over the same process data, as after a restart. */
    private EpApplication fresh() throws Exception {
        EpApplication fresh = new EpApplication();
        // attach is a hidden framework method; calling it by reflection gives the new object the
        // same base context, so it reads the same stored data.
        Method attach = Application.class.getDeclaredMethod("attach", Context.class);
        attach.setAccessible(true);
        attach.invoke(fresh, app.getBaseContext());
        return fresh;
    }

    @Test
    public void serviceRangesStoredAndPointChecked() {
        // Same helper version 3 as AddressCarJobsTest, so both use one database.
        DataBaseManager manager = DataBaseManager.getInstance(MySQLiteOpenHelper.getInstance(app, 3));
        SQLiteDatabase db = manager.openDatabase();
        ServiceRangeDaoImpl dao = new ServiceRangeDaoImpl();
        // Two rectangles, corners "latitude,longitude".
        assertTrue(dao.insertRange(db, Arrays.asList(range("A", 39.0, 116.0), range("B", 31.0, 121.0))));
        List<ServiceRange> ranges = dao.queryRangeFromDB(db);
        assertEquals(2, ranges.size());
        // Rows come back in the order inserted, so B is at index 1.
        assertEquals("B", ranges.get(1).getGosName());
        // The southeast corner adds 0.1 to the longitude only: 31.0 and 121.0 + 0.1 give
        // "31.0,121.1".
        assertEquals("31.0,121.1", ranges.get(1).getSoutheast());
        assertTrue(dao.isPolygonContainsPoint(ranges, new LatLng(39.05, 116.05)));
        assertTrue(dao.isPolygonContainsPoint(ranges, new LatLng(31.05, 121.05)));
        // Longitude 116.2 lies past A's east edge at 116.1, and outside B as well.
        assertFalse(dao.isPolygonContainsPoint(ranges, new LatLng(39.05, 116.2)));
        // This point falls between the two rectangles.
        assertFalse(dao.isPolygonContainsPoint(ranges, new LatLng(35.0, 118.0)));
        assertTrue(dao.deleteRange(db));
        assertEquals(0, dao.queryRangeFromDB(db).size());
        manager.closeDatabase();
    }

    /** A 0.1 by 0.1 degree rectangle with its south-west corner at lat, lng. */
    private static ServiceRange range(String name, double lat, double lng) {
        ServiceRange r = new ServiceRange();
        r.setGosName(name);
        r.setGosType("1");
        r.setSouthwest(lat + "," + lng);
        r.setSoutheast(lat + "," + (lng + 0.1));
        r.setNorthwest((lat + 0.1) + "," + lng);
        r.setNortheast((lat + 0.1) + "," + (lng + 0.1));
        return r;
    }

    @Test
    public void versionCheckAgainstServer() throws Exception {
        TestServer.startAndKeepHost();
        // The installed 1.0 is current: no upgrade.
        MyUpgrade upgrade = new MyUpgrade();
        assertFalse(upgrade.checkVersion(app, app.getString(R.string.product_id)));
        // A newer release, optional, then one that makes 1.0 too old.
        TestServer.call("PUBLISH_VERSION", "test_optional", "1.1", "", "修复<问题>&提速");
        assertTrue(upgrade.checkVersion(app, "test_optional"));
        // The notes carry XML special characters and must come back unescaped.
        assertEquals("修复<问题>&提速", upgrade.getUpdateContent());
        assertFalse("Y".equals(upgrade.isUpgrade));
        assertTrue(HttpUtil.httpGet(upgrade.getUpdateUrl(), (String) null).length() > 0);
        TestServer.call("PUBLISH_VERSION", "test_forced", "2.0", "1.5", "必须升级");
        assertTrue(upgrade.checkVersion(app, "test_forced"));
        assertEquals("Y", upgrade.isUpgrade);
        // The forced release's minimum of 1.5 is above the installed 1.0, so isUpgrade is "Y".
        assertEquals("1.5", upgrade.minVersion);
        assertEquals("1.0", upgrade.currVersion);
        // Server down: nothing listens at the host, so no upgrade is reported.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("http_host_url", "http://127.0.0.1:18099/").commit();
        assertFalse(upgrade.checkVersion(app, "test_forced"));
    }

    /** Issue 15: a POST's Chinese text; downloads of a name with a space, of a URL without extension, and one that breaks off. */
    @Test
    public void postAndDownloadsAgainstAServer() throws Exception {
        String[] got = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(ex.getRequestMethod())) {
                // The body is decoded with the charset named in the Content-Type, so the check
                // also proves the client declared the encoding it used.
                got[0] = new String(ex.getRequestBody().readAllBytes(), type.substring(type.indexOf("charset=") + 8));
            }
            // The path arrives decoded, so the space in "a b.txt" shows whether the client encoded
            // the name correctly.
            got[1] = ex.getRequestURI().getPath();
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("data".getBytes("UTF-8"));
            // For a path containing drop, the handler sends the 4 bytes and then throws, so the
            // client sees the transfer break off.
            if (got[1].contains("drop")) {
                ex.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
            ex.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        String dir = app.getCacheDir() + "/";
        try {
            HttpUtil.httpPost(host + "/post", "name=张三");
            assertEquals("name=张三", got[0]);
            assertTrue(PictUtil.downloadFile(host + "/files/a b.txt", dir));
            assertEquals("/files/a b.txt", got[1]);
            assertTrue(PictUtil.downloadVideoBitmap(host + "/video/clip", dir, "clip"));
            // A length of 4 is the full "data" body saved under the given name, although the URL
            // has no extension.
            assertEquals(4, new File(dir + "clip").length());
            // A transfer that breaks off is not taken as downloaded by the next call.
            assertFalse(PictUtil.downloadImageBitmap(host + "/drop.png", dir));
            // Repeated so that a partial file left by the first call is not taken as a finished
            // download.
            assertFalse(PictUtil.downloadImageBitmap(host + "/drop.png", dir));
        } finally {
            server.stop(0);
        }
    }

    /** Issue 15: both readers of a cached image close the file they open. */
    @Test
    public void cachedImageReadsCloseTheirFile() throws Exception {
        File file = new File(app.getCacheDir(), "cached.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(PictUtil.readTempDirImg(file.getPath()));
        assertNotNull(PictUtil.readTempDirImg(file.getPath(), 10, 10));
        int open = 0;
        // /proc/self/fd lists the test process's open descriptors; each one that resolves to the
        // cached file counts as left open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            open += file.getCanonicalPath().equals(fd.getCanonicalPath()) ? 1 : 0;
        }
        assertEquals(0, open);
    }

    @Test
    public void deviceIdFallsBackToAndroidIdBehindTheFixedMac() throws Exception {
        // No telephony id, and the MAC Android 6 and later give every app: the device's own ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d846");
        JSONObject info = new JSONObject(Constants.getDeviceInfo(app));
        assertEquals("02:00:00:00:00:00", info.getString("mac"));
        assertEquals("5f3a9c0e7b21d846", info.getString("device_id"));
    }
}
