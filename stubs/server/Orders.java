/*
 * Part of the stand-in backend (see Server.java): orders, service items, VIP codes, wash staff, photos and comments, with a staff side that moves orders on.
 * An order's STS: 0 未受理 (new), 1 未洗车 (a staff member took it), 5 洗车员已接收 (the staff member
 * has the car; photos before), 6 未评价 (washed; photos after), 2 已洗车 (washed and rated),
 * 3 已撤单 (cancelled, nothing paid back), 4 已退款 (cancelled, the balance paid back).
 * The staff side (STAFF_TAKE, STAFF_WASH, STAFF_FINISH) and the back office (ADD_VIP_CODE,
 * ADD_COMPANY_CUSTOMER, ADD_STAFF) are called by tests and runs over HTTP, never by the app.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Orders {

    /** Service items by ITEM_ID: name, price and, when on promotion, the price before it. */
    static final Map<String, Map<String, Object>> ITEMS = new LinkedHashMap<String, Map<String, Object>>();
    /** The price and name of a customer's first wash. */
    static final String FIRST_WASH_PRICE = "10";
    static final String FIRST_WASH_NAME = "首次洗车体验";
    /** VIP codes and the partner who pays for their orders. */
    static final Map<String, String> VIP_CODES = new LinkedHashMap<String, String>();
    /** Post-paid customers: CUS_ID to COMPANY_ID. */
    static final Map<String, String> COMPANIES = new LinkedHashMap<String, String>();
    static final Map<String, Map<String, Object>> STAFF = new LinkedHashMap<String, Map<String, Object>>();
    static final Map<String, Map<String, Object>> ORDERS = new LinkedHashMap<String, Map<String, Object>>();
    /** Per order: photo URLs before and after the wash. */
    static final Map<String, List<String>> BEFORE = new LinkedHashMap<String, List<String>>();
    static final Map<String, List<String>> AFTER = new LinkedHashMap<String, List<String>>();
    static final List<Map<String, Object>> COMMENTS = new ArrayList<Map<String, Object>>();
    private static int seq = 5000;
    private static int staffSeq = 0;

    static {
        ITEMS.put("1", Server.row("ITEM_NAME", "标准洗车", "PRICE", "20", "IS_ACTIVITY", "1", "ORI_PRICE", "25"));
        ITEMS.put("2", Server.row("ITEM_NAME", "普通洗车", "PRICE", "15", "IS_ACTIVITY", "0", "ORI_PRICE", "15"));
        VIP_CODES.put("VIP8888", "合作伙伴");
        addStaff("李师傅", "13900000001", "");
    }

    static void register() {
        // ITEM_ID, CUS_ID
        Server.register("EW_GET_SERVICE_ITEM_PRICE", c -> {
            Map<String, Object> item = ITEMS.get(Server.at(c, 0));
            return item == null ? Server.table() : Server.table(item);
        });
        // CUS_ID: "1" with the first-wash price while the customer has no order but cancelled ones
        Server.register("EW_CHECK_FIRST_WASH", c -> first(Server.at(c, 0))
                ? Server.table(Server.row("RESULT", "1", "PRICE", FIRST_WASH_PRICE, "ITEM_NAME", FIRST_WASH_NAME))
                : Server.table(Server.row("RESULT", "0")));
        // CUS_ID: "1" with the company that pays afterwards
        Server.register("EW_CHECK_COMPANY_WASH", c -> COMPANIES.containsKey(Server.at(c, 0))
                ? Server.table(Server.row("RESULT", "1", "COMPANY_ID", COMPANIES.get(Server.at(c, 0))))
                : Server.table(Server.row("RESULT", "0")));
        // DISCOUNT_NO: "0" a code the server keeps, "1" none such
        Server.register("EW_CHECK_VIP", c ->
                Server.table(Server.row("RESULT", VIP_CODES.containsKey(Server.at(c, 0)) ? "0" : "1")));
        // CUS_ID, ITEM_ID, LINK_NBR, CAR_NUMBER, PARK_ADDRESS, PARK_ADDRESS_LATITUDE,
        // PARK_ADDRESS_LONGITUDE, HOPE_BEGIN_TIME, HOPE_END_TIME, HOPE_TIME_DESC, CARD_NO (";"),
        // DISCOUNT_NO, COMPANY_ID: "0" with ORDER_ID and ORDER_NO, "1" balance too low, "2" refused
        Server.register("EW_ACCEPT_ORDER", c -> accept(c));
        // CUS_ID, BEGIN_DATE, END_DATE, STS (";", empty for all), ROW_NUM, BEGIN_INDEX: newest first
        Server.register("EW_ORDER_LIST_QUERY", c -> {
            List<String> sts = Server.at(c, 3).isEmpty() ? null : Arrays.asList(Server.at(c, 3).split(";"));
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> o : ORDERS.values()) {
                String day = ((String) o.get("CREATE_TIME")).substring(0, 10);
                if (Server.at(c, 0).equals(o.get("CUS_ID")) && (sts == null || sts.contains(o.get("STS")))
                        && day.compareTo(Server.at(c, 1)) >= 0 && day.compareTo(Server.at(c, 2)) <= 0) {
                    rows.add(o);
                }
            }
            Collections.reverse(rows);
            return offset(rows, c, 4, 5);
        });
        // ORDER_ID, CUS_ID
        Server.register("EW_GET_ORDER_INFO", c -> {
            Map<String, Object> o = ORDERS.get(Server.at(c, 0));
            return o == null || !o.get("CUS_ID").equals(Server.at(c, 1)) ? Server.table() : Server.table(o);
        });
        // CUS_ID, ORDER_ID: "1" cancelled; only orders not yet washed (0, 1, 5)
        Server.register("EW_CANCEL_ORDER", c -> {
            Map<String, Object> o = ORDERS.get(Server.at(c, 1));
            if (o == null || !o.get("CUS_ID").equals(Server.at(c, 0)) || !Arrays.asList("0", "1", "5").contains(o.get("STS"))) {
                return Server.table(Server.row("RESULT", "0"));
            }
            double paid = Double.parseDouble((String) o.get("PAID_FEE"));
            Account.User u = Account.user(Server.at(c, 0));
            if (paid > 0 && u != null) {
                u.leftFee += paid;
            }
            o.put("STS", paid > 0 ? "4" : "3");
            return Server.table(Server.row("RESULT", "1"));
        });
        // WASH_STAFF_ID
        Server.register("EW_GET_STAFF_INFO", c -> {
            Map<String, Object> s = STAFF.get(Server.at(c, 0));
            return s == null ? Server.table() : Server.table(Server.row("STAFF_NAME", s.get("STAFF_NAME"),
                    "STAR_LEVEL", starLevel(Server.at(c, 0))));
        });
        // ORDER_ID: table 0 the photos before, table 1 those after
        Server.register("EW_GET_PHOTOS", c -> {
            List<List<Map<String, Object>>> tables = new ArrayList<List<Map<String, Object>>>();
            tables.add(photos(BEFORE.get(Server.at(c, 0)), "before_wash_photo"));
            tables.add(photos(AFTER.get(Server.at(c, 0)), "after_wash_photo"));
            return tables;
        });
        // WASH_STAFF_ID, ROW_NUM, BEGIN_INDEX: newest first
        Server.register("EW_GET_COMMENT", c -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : COMMENTS) {
                if (m.get("WASH_STAFF_ID").equals(Server.at(c, 0))) {
                    rows.add(0, m);
                }
            }
            return offset(rows, c, 1, 2);
        });
        // WASH_STAFF_ID, WASH_STAFF_NAME, CUS_ID, CUS_NAME, COMMENT_CONTENT, STAR_LEVEL, ORDER_ID:
        // "1" kept; only the customer's washed order (6) by that staff member, once
        Server.register("EW_WRITE_COMMENT", c -> {
            Map<String, Object> o = ORDERS.get(Server.at(c, 6));
            int star = Server.at(c, 5).matches("[1-5]") ? Integer.parseInt(Server.at(c, 5)) : 0;
            if (o == null || star == 0 || !"6".equals(o.get("STS")) || !o.get("CUS_ID").equals(Server.at(c, 2))
                    || !o.get("PROCESS_STAFF_ID").equals(Server.at(c, 0))) {
                return Server.table(Server.row("RESULT", "0"));
            }
            COMMENTS.add(Server.row("WASH_STAFF_ID", Server.at(c, 0), "ORDER_ID", o.get("ORDER_ID"),
                    "COMMENT_CONTENT", Server.at(c, 4), "STAR_LEVEL", star, "PHONE_NBR", o.get("LINK_NBR"),
                    "CREATE_TIME", Money.now()));
            o.put("IS_COMMENT", "Y");
            o.put("STS", "2");
            return Server.table(Server.row("RESULT", "1"));
        });

        // The staff side. ORDER_ID, STAFF_ID: a new order (0) is taken (1)
        Server.register("STAFF_TAKE", c -> {
            Map<String, Object> o = ORDERS.get(Server.at(c, 0));
            Map<String, Object> s = STAFF.get(Server.at(c, 1));
            if (o == null || s == null || !"0".equals(o.get("STS"))) {
                return Server.table(Server.row("RESULT", "1"));
            }
            o.put("PROCESS_STAFF_ID", s.get("STAFF_ID"));
            o.put("PROCESS_STAFF_NAME", s.get("STAFF_NAME"));
            o.put("CONN_NBR", s.get("PHONE_NBR"));
            o.put("STAFF_IMG_URL", s.get("STAFF_IMG_URL"));
            o.put("STS", "1");
            return Server.table(Server.row("RESULT", "0"));
        });
        // ORDER_ID, STAFF_ID, photo URLs: the taker has the car (1 -> 5), photos before the wash
        Server.register("STAFF_WASH", c -> move(c, "1", "5", BEFORE));
        // ORDER_ID, STAFF_ID, photo URLs: washed (5 -> 6), photos after the wash
        Server.register("STAFF_FINISH", c -> move(c, "5", "6", AFTER));
        // The back office. CODE: a VIP code, its orders paid by the partner
        Server.register("ADD_VIP_CODE", c -> {
            VIP_CODES.put(Server.at(c, 0), "合作伙伴");
            return Server.table(Server.row("RESULT", "0"));
        });
        // CUS_ID, COMPANY_ID: the customer's washes are paid afterwards by the company
        Server.register("ADD_COMPANY_CUSTOMER", c -> {
            COMPANIES.put(Server.at(c, 0), Server.at(c, 1));
            return Server.table(Server.row("RESULT", "0"));
        });
        // STAFF_NAME, PHONE_NBR, STAFF_IMG_URL
        Server.register("ADD_STAFF", c -> Server.table(Server.row("RESULT", "0",
                "STAFF_ID", addStaff(Server.at(c, 0), Server.at(c, 1), Server.at(c, 2)))));
    }

    /**
     * A new order at the item's price (the first-wash price on a first wash), less the coupons; the
     * rest is taken from the balance unless a VIP code's partner or the customer's company pays.
     */
    private static List<List<Map<String, Object>>> accept(List<String> c) {
        String cus = Server.at(c, 0);
        Account.User u = Account.user(cus);
        Map<String, Object> item = ITEMS.get(Server.at(c, 1));
        String vip = Server.at(c, 11);
        String company = Server.at(c, 12);
        if (u == null || item == null || Server.at(c, 3).trim().isEmpty() || Server.at(c, 4).trim().isEmpty()
                || Server.at(c, 7).isEmpty() || (!vip.isEmpty() && !VIP_CODES.containsKey(vip))
                || (!company.isEmpty() && !company.equals(COMPANIES.get(cus)))) {
            return Server.table(Server.row("RESULT", "2"));
        }
        boolean first = first(cus);
        double fee = Double.parseDouble(first ? FIRST_WASH_PRICE : (String) item.get("PRICE"));
        List<String> cards = new ArrayList<String>();
        double cardFee = 0;
        for (Map<String, Object> k : Money.coupons(cus)) {
            if (Arrays.asList(Server.at(c, 10).split(";")).contains(k.get("CARD_NO")) && "Y".equals(k.get("IS_VALID"))) {
                cards.add((String) k.get("CARD_NO"));
                cardFee += Double.parseDouble((String) k.get("FEE"));
            }
        }
        double due = Math.max(0, fee - cardFee);
        boolean byOthers = !vip.isEmpty() || !company.isEmpty();
        if (!byOthers && u.leftFee < due) {
            return Server.table(Server.row("RESULT", "1"));
        }
        for (String no : cards) {
            Money.useCoupon(cus, no);
        }
        if (!byOthers) {
            u.leftFee -= due;
        }
        String id = next();
        String now = Money.now();
        ORDERS.put(id, Server.row("ORDER_ID", id, "ORDER_NO", "EW" + now.replaceAll("[^0-9]", "").substring(0, 8) + id,
                "CUS_ID", cus, "ITEM_ID", Server.at(c, 1), "ITEM_NAME", first ? FIRST_WASH_NAME : item.get("ITEM_NAME"),
                "TOTAL_FEE", fee, "OFFLINE_FEE", "0", "PAID_FEE", byOthers ? 0 : due, "LINK_NBR", Server.at(c, 2),
                "CAR_NUMBER", Server.at(c, 3), "PARK_ADDRESS", Server.at(c, 4),
                "PARK_ADDRESS_LATITUDE", Server.at(c, 5), "PARK_ADDRESS_LONGITUDE", Server.at(c, 6),
                "HOPE_BEGIN_TIME", Server.at(c, 7), "HOPE_END_TIME", Server.at(c, 8), "HOPE_TIME_DESC", Server.at(c, 9),
                "DISCOUNT_NO", vip, "COMPANY_ID", company, "STS", "0", "CREATE_TIME", now, "IS_COMMENT", "N",
                "PROCESS_STAFF_ID", "", "PROCESS_STAFF_NAME", "", "CONN_NBR", "", "STAFF_IMG_URL", ""));
        return Server.table(Server.row("RESULT", "0", "ORDER_ID", id, "ORDER_NO", ORDERS.get(id).get("ORDER_NO")));
    }

    /** The order's taker moves it from one state to the next and adds its photos. */
    private static List<List<Map<String, Object>>> move(List<String> c, String from, String to,
            Map<String, List<String>> photos) {
        Map<String, Object> o = ORDERS.get(Server.at(c, 0));
        if (o == null || !from.equals(o.get("STS")) || !o.get("PROCESS_STAFF_ID").equals(Server.at(c, 1))) {
            return Server.table(Server.row("RESULT", "1"));
        }
        o.put("STS", to);
        photos.put(Server.at(c, 0), new ArrayList<String>(c.subList(2, c.size())));
        return Server.table(Server.row("RESULT", "0"));
    }

    /** True while the customer has no order but cancelled ones. */
    private static boolean first(String cus) {
        for (Map<String, Object> o : ORDERS.values()) {
            if (o.get("CUS_ID").equals(cus) && !"3".equals(o.get("STS")) && !"4".equals(o.get("STS"))) {
                return false;
            }
        }
        return true;
    }

    /** The rounded mean of the staff member's comments, "0" before any. */
    private static String starLevel(String staffId) {
        int sum = 0;
        int n = 0;
        for (Map<String, Object> m : COMMENTS) {
            if (m.get("WASH_STAFF_ID").equals(staffId)) {
                sum += Integer.parseInt((String) m.get("STAR_LEVEL"));
                n++;
            }
        }
        return String.valueOf(n == 0 ? 0 : Math.round((float) sum / n));
    }

    private static List<Map<String, Object>> photos(List<String> urls, String key) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (String url : urls == null ? new ArrayList<String>() : urls) {
            rows.add(Server.row(key, url));
        }
        return rows;
    }

    static String addStaff(String name, String phone, String imgUrl) {
        synchronized (Server.class) {
            String id = String.valueOf(++staffSeq);
            STAFF.put(id, Server.row("STAFF_ID", id, "STAFF_NAME", name, "PHONE_NBR", phone, "STAFF_IMG_URL", imgUrl));
            return id;
        }
    }

    /** A page by row offset: c[rowsAt] rows from row c[indexAt]. */
    private static List<List<Map<String, Object>>> offset(List<Map<String, Object>> rows, List<String> c,
            int rowsAt, int indexAt) {
        int size = Integer.parseInt(Server.at(c, rowsAt));
        return Server.page(rows, "TOTAL_NUM", Integer.parseInt(Server.at(c, indexAt)) / size + 1, size);
    }

    private static String next() {
        return String.valueOf(++seq);
    }
}
