/*
 * Part of the stand-in backend (see Server.java): addresses, cars and service ranges, and the
 * parking address shared for an order (kept here under the order id; sharedAddress reads it).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Addresses {

    /** Each customer's rows, newest first. */
    private static final Map<String, List<Map<String, Object>>> ADDRESSES = new HashMap<String, List<Map<String, Object>>>();
    private static final Map<String, List<Map<String, Object>>> CARS = new HashMap<String, List<Map<String, Object>>>();
    /** Service ranges: four corners "latitude,longitude" each, walked NW, SW, SE, NE. */
    private static final List<Map<String, Object>> RANGES = new ArrayList<Map<String, Object>>();
    /** Order id -> the parking address shared for it. */
    private static final Map<String, Map<String, Object>> SHARED = new HashMap<String, Map<String, Object>>();
    private static int nextId = 1;

    static {
        // The default range: a rectangle around the People's Square, Shanghai (bd09ll).
        RANGES.add(Server.row("gos_id", "1", "gos_name", "上海市中心", "gos_type", "1",
                "center_coordinate", "31.2363,121.4803", "radius", "",
                "northwest", "31.3363,121.3603", "northeast", "31.3363,121.6003",
                "southeast", "31.1363,121.6003", "southwest", "31.1363,121.3603"));
    }

    static void register() {
        // CUS_ID, ROW_NUM, BEGIN_INDEX
        Server.register("EW_GET_CUS_ADDRESS", c -> slice(list(ADDRESSES, Server.at(c, 0)), Server.at(c, 2), Server.at(c, 1)));
        // CUS_ID, PARK_ADDRESS, PARK_ADDR_LONGITUDE, PARK_ADDR_LATITUDE, REMARK
        Server.register("EW_ADD_CUS_ADDRESS", c -> {
            if (Server.at(c, 0).isEmpty() || Server.at(c, 1).trim().isEmpty()) {
                return Server.table(Server.row("RESULT", "1", "ADDRESS_ID", ""));
            }
            String id = String.valueOf(nextId++);
            list(ADDRESSES, Server.at(c, 0)).add(0, Server.row("ADDRESS_ID", id, "PARK_ADDRESS", Server.at(c, 1),
                    "PARK_ADDR_LONGITUDE", Server.at(c, 2), "PARK_ADDR_LATITUDE", Server.at(c, 3), "REMARK", Server.at(c, 4)));
            return Server.table(Server.row("RESULT", "0", "ADDRESS_ID", id));
        });
        // ADDRESS_ID; RESULT "1" when deleted
        Server.register("EW_DEL_CUS_ADDRESS", c -> Server.table(Server.row("RESULT", remove(ADDRESSES, "ADDRESS_ID", Server.at(c, 0)) ? "1" : "0")));
        // ORDER_ID, SHARE_ADDR_LONGITUDE, SHARE_ADDR_LATITUDE, SHARE_ADDR_NAME
        Server.register("EW_SHARE_ADDR", c -> {
            if (Server.at(c, 0).isEmpty() || Server.at(c, 3).trim().isEmpty()) {
                throw new IllegalArgumentException("no order or address to share");
            }
            SHARED.put(Server.at(c, 0), Server.row("SHARE_ADDR_LONGITUDE", Server.at(c, 1),
                    "SHARE_ADDR_LATITUDE", Server.at(c, 2), "SHARE_ADDR_NAME", Server.at(c, 3)));
            return Server.table(Server.row("RESULT", "0"));
        });
        // CUS_ID, ROW_NUM, BEGIN_INDEX
        Server.register("EW_GET_CUS_CAR", c -> slice(list(CARS, Server.at(c, 0)), Server.at(c, 2), Server.at(c, 1)));
        // CUS_ID, CAR_NUMBER, CAR_TYPE, CAR_COLOR, CAR_MODEL
        Server.register("EW_ADD_CUS_CAR", c -> {
            if (Server.at(c, 0).isEmpty() || Server.at(c, 1).trim().isEmpty()) {
                return Server.table(Server.row("RESULT", "1", "CAR_ID", ""));
            }
            String id = String.valueOf(nextId++);
            list(CARS, Server.at(c, 0)).add(0, Server.row("CAR_ID", id, "CAR_NUMBER", Server.at(c, 1),
                    "CAR_TYPE", Server.at(c, 2), "CAR_COLOR", Server.at(c, 3), "CAR_MODEL", Server.at(c, 4)));
            return Server.table(Server.row("RESULT", "0", "CAR_ID", id));
        });
        // CAR_ID; RESULT "1" when deleted
        Server.register("EW_DEL_CUS_CAR", c -> Server.table(Server.row("RESULT", remove(CARS, "CAR_ID", Server.at(c, 0)) ? "1" : "0")));
        // GOS_ID, "-1" for every range
        Server.register("EW_GET_GOS", c -> {
            List<List<Map<String, Object>>> tables = Server.table();
            for (Map<String, Object> range : RANGES) {
                if ("-1".equals(Server.at(c, 0)) || range.get("gos_id").equals(Server.at(c, 0))) {
                    tables.get(0).add(range);
                }
            }
            return tables;
        });
    }

    /** The parking address shared for an order (SHARE_ADDR_NAME, _LONGITUDE, _LATITUDE), or null. */
    public static synchronized Map<String, Object> sharedAddress(String orderId) {
        return SHARED.get(orderId);
    }

    private static List<Map<String, Object>> list(Map<String, List<Map<String, Object>>> all, String cusId) {
        return all.computeIfAbsent(cusId, k -> new ArrayList<Map<String, Object>>());
    }

    private static boolean remove(Map<String, List<Map<String, Object>>> all, String key, String id) {
        for (List<Map<String, Object>> rows : all.values()) {
            if (rows.removeIf(row -> row.get(key).equals(id))) {
                return true;
            }
        }
        return false;
    }

    /** Rows from the offset the list screens keep (BEGIN_INDEX), with TOTAL_NUM in table 1. */
    private static List<List<Map<String, Object>>> slice(List<Map<String, Object>> rows, String begin, String num) {
        int from = begin.isEmpty() ? 0 : Integer.parseInt(begin);
        int size = num.isEmpty() ? rows.size() : Integer.parseInt(num);
        List<List<Map<String, Object>>> tables = Server.table();
        tables.get(0).addAll(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
        tables.add(new ArrayList<Map<String, Object>>(List.of(Server.row("TOTAL_NUM", rows.size()))));
        return tables;
    }
}
