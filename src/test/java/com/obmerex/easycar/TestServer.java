package com.obmerex.easycar;

import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;
import com.obmerex.easycar.mode.SearchParam;

import java.net.URLEncoder;

import org.json.JSONObject;

/** The stand-in backend (stubs/server) for tests: started once per JVM, called as the app calls it. */
public final class TestServer {

    public static final String HOST = "http://127.0.0.1:18080/";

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
}
