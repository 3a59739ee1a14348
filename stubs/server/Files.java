/*
 * Part of the stand-in backend (see Server.java): a GET without xmldata. The bare host answers 200
 * (HttpConnect probes it); other paths serve what Versions keeps (the upgrade package).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.HashMap;
import java.util.Map;

class Files {

    static final Map<String, byte[]> FILES = new HashMap<String, byte[]>();

    static void serve(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        byte[] data = FILES.get(path);
        if (data != null) {
            Server.send(ex, 200, "application/vnd.android.package-archive", data);
        } else if (path.equals("/") || path.isEmpty()) {
            Server.send(ex, 200, "text/plain", "ok".getBytes("UTF-8"));
        } else {
            Server.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
        }
    }
}
