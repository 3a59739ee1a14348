/*
 * Stand-in for the app's backend, which is another program. It speaks the protocol fixed by
 * com.ky.android.library.http.HttpUtil and HttpParam: GET <host>?xmldata=<GBK URL-encoded XML>
 * naming the service and carrying the values only, one <c> each, in the order the caller put them
 * into its SearchParam. The answer is {"result_code":"0","params":{"tables":[{"rows":[...]}]}}.
 * State lives in memory while the server runs. Each area of the app keeps its services in a file
 * of its own beside this one.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Server {

    public static final int PORT = 18080;

    /** A service takes the <c> values in order and answers tables of rows. */
    public interface Service {
        List<List<Map<String, Object>>> call(List<String> c) throws Exception;
    }

    private static final Map<String, Service> SERVICES = new HashMap<String, Service>();
    /** Services whose answer is UTF-8 (the library's version check decodes UTF-8); the rest GBK. */
    private static final List<String> UTF8 = new ArrayList<String>();
    private static HttpServer http;
    /** The port it listens on (Versions names its files by full URL). */
    static int port = PORT;

    static {
        Versions.register();
        Account.register();
        Addresses.register();
        Orders.register();
        Money.register();
    }

    public static void register(String name, Service service) {
        SERVICES.put(name, service);
    }

    public static void registerUtf8(String name, Service service) {
        SERVICES.put(name, service);
        UTF8.add(name);
    }

    /** Starts the server on 127.0.0.1:port unless one already listens there. */
    public static synchronized void start(int port) throws Exception {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return;
        }
        Server.port = port;
        http.createContext("/", Server::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "easycar-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("easycar server on http://127.0.0.1:" + port + "/");
        Thread.currentThread().join();
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        String query = ex.getRequestURI().getRawQuery();
        String body;
        String charset = "GBK";
        if (query == null || !query.startsWith("xmldata=")) {
            Files.serve(ex);
            return;
        }
        try {
            String xml = URLDecoder.decode(query.substring("xmldata=".length()), "GBK");
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
            String name = doc.getElementsByTagName("service_name").item(0).getTextContent();
            NodeList cs = doc.getElementsByTagName("c");
            List<String> c = new ArrayList<String>();
            for (int i = 0; i < cs.getLength(); i++) {
                c.add(cs.item(i).getTextContent());
            }
            Service service = SERVICES.get(name);
            if (service == null) {
                body = "{\"result_code\":\"1\",\"result_msg\":\"unknown service " + name + "\"}";
            } else {
                List<List<Map<String, Object>>> tables;
                synchronized (Server.class) {
                    tables = service.call(c);
                }
                List<Object> ts = new ArrayList<Object>();
                for (List<Map<String, Object>> rows : tables) {
                    ts.add(Map.of("rows", rows));
                }
                Map<String, Object> answer = new LinkedHashMap<String, Object>();
                answer.put("result_code", "0");
                answer.put("params", Map.of("tables", ts));
                body = json(answer);
                if (UTF8.contains(name)) {
                    charset = "UTF-8";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = "{\"result_code\":\"1\",\"result_msg\":" + json(String.valueOf(e)) + "}";
        }
        send(ex, 200, "application/json; charset=" + charset, body.getBytes(Charset.forName(charset)));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** One table of rows. */
    @SafeVarargs
    public static List<List<Map<String, Object>>> table(Map<String, Object>... rows) {
        List<List<Map<String, Object>>> tables = new ArrayList<List<Map<String, Object>>>();
        tables.add(new ArrayList<Map<String, Object>>(Arrays.asList(rows)));
        return tables;
    }

    /** A page of rows as the paged lists read it: table 0 the rows, table 1 one row with the total. */
    public static List<List<Map<String, Object>>> page(List<Map<String, Object>> all, String totalKey,
            int pageNo, int pageSize) {
        List<List<Map<String, Object>>> tables = new ArrayList<List<Map<String, Object>>>();
        int from = Math.max(0, (pageNo - 1) * pageSize);
        tables.add(new ArrayList<Map<String, Object>>(all.subList(Math.min(from, all.size()),
                Math.min(from + pageSize, all.size()))));
        tables.add(new ArrayList<Map<String, Object>>(Arrays.asList(row(totalKey, String.valueOf(all.size())))));
        return tables;
    }

    /** A row from key, value pairs; values are kept as strings, as the app reads them. */
    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            row.put(String.valueOf(kv[i]), kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        }
        return row;
    }

    /** The value at position i, or "" when the caller sent fewer. */
    public static String at(List<String> c, int i) {
        return i < c.size() && c.get(i) != null && !"null".equals(c.get(i)) ? c.get(i) : "";
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(first ? "" : ",").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
                first = false;
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object e : (List<?>) o) {
                sb.append(first ? "" : ",").append(json(e));
                first = false;
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            sb.append('"');
            for (char ch : o.toString().toCharArray()) {
                switch (ch) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (ch < 0x20) {
                            sb.append(String.format("\\u%04x", (int) ch));
                        } else {
                            sb.append(ch);
                        }
                }
            }
            sb.append('"');
        }
        return sb.toString();
    }
}
