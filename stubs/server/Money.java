/*
 * Part of the stand-in backend (see Server.java): fee packages, recharges, coupons, red packets, promotions and messages.
 * No payment provider is called: a recharge stays unpaid (STS "0") until a test's own call of
 * TEST_PAY_RECHARGE marks it paid ("1") or failed ("2"); the app never calls that service.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Money {

    static final List<Map<String, Object>> PACKAGES = new ArrayList<Map<String, Object>>();
    static final Map<String, Map<String, Object>> RECHARGES = new LinkedHashMap<String, Map<String, Object>>();
    static final Map<String, Map<String, Object>> COUPONS = new LinkedHashMap<String, Map<String, Object>>();
    static final Map<String, Map<String, Object>> PACKETS = new LinkedHashMap<String, Map<String, Object>>();
    static final Map<String, Map<String, Object>> PROMOTIONS = new LinkedHashMap<String, Map<String, Object>>();
    static final Map<String, Map<String, Object>> MESSAGES = new LinkedHashMap<String, Map<String, Object>>();
    private static int seq = 1000;

    static {
        addPackage("洗车5次", "30", "25", "普通洗车5次");
        addPackage("洗车10次", "60", "50", "普通洗车10次");
        addPackage("充100送20", "120", "100", "余额到账120元");
        addPromotion("新用户红包", "5", day(-1) + " 00:00:00", day(30) + " 23:59:59", 1000);
    }

    static void register() {
        Server.register("EW_GET_FEE_PACKAGE", c -> tables(PACKAGES));
        // CUS_ID, FEE_PACKAGE_ID, PAY_TYPE: the new recharge waits for payment
        Server.register("EW_ACCOUNT_PAY", c -> {
            Map<String, Object> p = find(PACKAGES, "FEE_PACKAGE_ID", Server.at(c, 1));
            if (Server.at(c, 0).isEmpty() || p == null) {
                return Server.table(Server.row("RESULT", "1"));
            }
            String id = next();
            RECHARGES.put(id, Server.row("RECHARGE_ID", id, "CUS_ID", Server.at(c, 0), "PAY_TYPE", Server.at(c, 2),
                    "PAY_FEE", p.get("PAY_FEE"), "FACE_FEE", p.get("FACT_FEE"), "STS", "0", "CREATE_TIME", now(),
                    "FEE_PACKAGE_NAME", p.get("PACKAGE_NAME")));
            return Server.table(Server.row("RESULT", "0", "RECHARGE_ID", id));
        });
        // CUS_ID, ROW_NUM, BEGIN_INDEX: newest first
        Server.register("EW_GET_CUS_RECHARGE", c -> offset(newest(mine(RECHARGES, Server.at(c, 0))), c, 1, 2));
        // RECHARGE_ID, STS: a test's own payment (never the app); "1" credits the face value to the balance
        Server.register("TEST_PAY_RECHARGE", c -> {
            Map<String, Object> r = RECHARGES.get(Server.at(c, 0));
            if (r == null || !"0".equals(r.get("STS"))) {
                return Server.table(Server.row("RESULT", "1"));
            }
            r.put("STS", Server.at(c, 1));
            if ("1".equals(Server.at(c, 1))) {
                Account.User u = Account.user((String) r.get("CUS_ID"));
                if (u != null) {
                    u.leftFee += Double.parseDouble((String) r.get("FACE_FEE"));
                }
                addMessage((String) r.get("CUS_ID"), "充值成功", "您已成功充值" + r.get("FEE_PACKAGE_NAME"), "");
            }
            return Server.table(Server.row("RESULT", "0"));
        });
        // CUS_ID
        Server.register("EW_MY_CARD", c -> tables(coupons(Server.at(c, 0))));
        // CARD_NO (ids joined by ";"), PHONE_NUM
        Server.register("EW_GIVE_ELECCARD", c -> {
            Account.User to = Account.byPhone(Server.at(c, 1));
            List<Map<String, Object>> given = new ArrayList<Map<String, Object>>();
            for (String no : Server.at(c, 0).split(";")) {
                Map<String, Object> k = COUPONS.get(no);
                if (k != null && "N".equals(k.get("USED"))) {
                    given.add(k);
                }
            }
            if (to == null || given.isEmpty()) {
                return Server.table(Server.row("RESULT", "1"));
            }
            for (Map<String, Object> k : given) {
                coupon(k, -1);
                k.put("CUS_ID", to.id);
                coupon(k, 1);
            }
            addMessage(to.id, "收到优惠券", "好友转赠给您" + given.size() + "张优惠券", "");
            return Server.table(Server.row("RESULT", "0"));
        });
        // CUS_ID
        Server.register("EW_MY_REDPACKET", c -> tables(redPackets(Server.at(c, 0))));
        // CUST_ID: the promotions running now
        Server.register("EW_GET_RED_PACKET_ACTIVITY", c -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> a : PROMOTIONS.values()) {
                if (running(a)) {
                    rows.add(a);
                }
            }
            return tables(rows);
        });
        // CUST_ID, ACTIVITY_ID: "1" when this customer has drawn in it, else "0"
        Server.register("EW_CHECK_RED_PACKET", c ->
                Server.table(Server.row("RESULT", drawn(Server.at(c, 0), Server.at(c, 1)) ? "1" : "0")));
        // CUS_ID, CUS_NAME, ACTIVITY_ID: "0" draws the promotion's fee; "1" refuses a second draw,
        // a promotion not running or out of packets
        Server.register("EW_GET_RED_PACKET", c -> {
            String cus = Server.at(c, 0);
            Map<String, Object> a = PROMOTIONS.get(Server.at(c, 2));
            if (cus.isEmpty() || a == null || !running(a) || drawn(cus, Server.at(c, 2))
                    || Integer.parseInt((String) a.get("LEFT_NUM")) <= 0) {
                return Server.table(Server.row("RESULT", "1"));
            }
            a.put("LEFT_NUM", String.valueOf(Integer.parseInt((String) a.get("LEFT_NUM")) - 1));
            String id = next();
            PACKETS.put(id, Server.row("PACKET_ID", id, "CUS_ID", cus, "ACTIVITY_ID", a.get("ACTIVITY_ID"),
                    "FEE", a.get("FEE"), "END_DATE", ((String) a.get("END_TIME")).substring(0, 10),
                    "CREATE_TIME", now(), "ACTIVITY_NAME", a.get("ACTIVITY_NAME"), "USED", "N"));
            packet(PACKETS.get(id), 1);
            addMessage(cus, "抢到红包", "恭喜您在" + a.get("ACTIVITY_NAME") + "中抢到" + a.get("FEE") + "元红包", "");
            return Server.table(Server.row("RESULT", "0"));
        });
        // CUS_ID, BEGIN_DATE, END_DATE, ROW_NUM, BEGIN_INDEX: newest first, by day of creation
        Server.register("EW_GET_CUS_MESSAGE", c -> {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> m : newest(mine(MESSAGES, Server.at(c, 0)))) {
                String d = ((String) m.get("CREATE_TIME")).substring(0, 10);
                if (d.compareTo(Server.at(c, 1)) >= 0 && d.compareTo(Server.at(c, 2)) <= 0) {
                    rows.add(m);
                }
            }
            return offset(rows, c, 3, 4);
        });
        // MESSAGE_ID: "1" once marked read
        Server.register("EW_WRITE_CUS_MESSAGE_READ", c -> {
            Map<String, Object> m = MESSAGES.get(Server.at(c, 0));
            if (m == null) {
                return Server.table(Server.row("RESULT", "0"));
            }
            m.put("IS_READ", "Y");
            return Server.table(Server.row("RESULT", "1"));
        });
        // The back office (tests and runs, never the app): a coupon for a customer (CUS_ID, FEE,
        // ACTIVITY_NAME, END_DATE), a promotion (name, fee, begin, end, packets), a notice (CUS_ID,
        // title, content, url).
        Server.register("ISSUE_COUPON", c -> Server.table(Server.row("RESULT", "0",
                "CARD_NO", addCoupon(Server.at(c, 0), Server.at(c, 1), Server.at(c, 2), Server.at(c, 3)))));
        Server.register("ADD_PROMOTION", c -> Server.table(Server.row("RESULT", "0", "ACTIVITY_ID",
                addPromotion(Server.at(c, 0), Server.at(c, 1), Server.at(c, 2), Server.at(c, 3),
                        Integer.parseInt(Server.at(c, 4))))));
        Server.register("SEND_MESSAGE", c -> Server.table(Server.row("RESULT", "0", "MESSAGE_ID",
                addMessage(Server.at(c, 0), Server.at(c, 1), Server.at(c, 2), Server.at(c, 3)))));
    }

    /** A fee package on sale: its price, the amount it credits and its description. */
    static void addPackage(String name, String factFee, String payFee, String content) {
        synchronized (Server.class) {
            PACKAGES.add(Server.row("FEE_PACKAGE_ID", next(), "PACKAGE_NAME", name, "PAY_FEE", payFee,
                    "FACT_FEE", factFee, "CONTENT", content));
        }
    }

    /** A red-packet promotion: each customer may draw once, while it runs and packets are left. */
    static String addPromotion(String name, String fee, String begin, String end, int packets) {
        synchronized (Server.class) {
            String id = next();
            PROMOTIONS.put(id, Server.row("ACTIVITY_ID", id, "ACTIVITY_NAME", name, "FEE", fee, "BEGIN_TIME", begin,
                    "END_TIME", end, "REMARK", "", "LEFT_NUM", packets));
            return id;
        }
    }

    /** Gives a customer a coupon worth fee yuan, valid to endDate (yyyy-MM-dd, "" for no end). */
    static String addCoupon(String cusId, String fee, String activityName, String endDate) {
        synchronized (Server.class) {
            String no = next();
            COUPONS.put(no, Server.row("CARD_NO", no, "CUS_ID", cusId, "FEE", fee, "END_DATE", endDate,
                    "CREATE_TIME", now(), "ACTIVITY_NAME", activityName, "USED", "N"));
            coupon(COUPONS.get(no), 1);
            return no;
        }
    }

    /** The customer's unused coupons, as EW_MY_CARD answers them. */
    static List<Map<String, Object>> coupons(String cusId) {
        synchronized (Server.class) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> k : mine(COUPONS, cusId)) {
                if ("N".equals(k.get("USED"))) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>(k);
                    row.put("IS_VALID", valid(k) ? "Y" : "N");
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** Uses up one of the customer's valid coupons (an order paid with it); false if it cannot. */
    static boolean useCoupon(String cusId, String cardNo) {
        synchronized (Server.class) {
            Map<String, Object> k = COUPONS.get(cardNo);
            if (k == null || !cusId.equals(k.get("CUS_ID")) || !"N".equals(k.get("USED")) || !valid(k)) {
                return false;
            }
            k.put("USED", "Y");
            coupon(k, -1);
            return true;
        }
    }

    /** The customer's unused red packets, as EW_MY_REDPACKET answers them. */
    static List<Map<String, Object>> redPackets(String cusId) {
        synchronized (Server.class) {
            List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> k : mine(PACKETS, cusId)) {
                if ("N".equals(k.get("USED"))) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>(k);
                    row.put("IS_VALID", valid(k) ? "Y" : "N");
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** A message to the customer, unread, shown in their message list. */
    static String addMessage(String cusId, String title, String content, String url) {
        synchronized (Server.class) {
            String id = next();
            MESSAGES.put(id, Server.row("MESSAGE_ID", id, "CUS_ID", cusId, "MESSAGE_TITLE", title,
                    "MESSAGE_CONTENT", content, "CREATE_TIME", now(), "IS_READ", "N", "URL", url));
            return id;
        }
    }

    /** Adds (sign 1) or takes (-1) a valid coupon to or from its owner's coupon worth and count. */
    private static void coupon(Map<String, Object> k, int sign) {
        Account.User u = Account.user((String) k.get("CUS_ID"));
        if (u != null && valid(k)) {
            u.leftCardFee += sign * Double.parseDouble((String) k.get("FEE"));
            u.leftCardNum += sign;
        }
    }

    /** Adds (sign 1) or takes (-1) a valid red packet to or from its owner's red-packet balance. */
    private static void packet(Map<String, Object> k, int sign) {
        Account.User u = Account.user((String) k.get("CUS_ID"));
        if (u != null && valid(k)) {
            u.leftRedPacketFee += sign * Double.parseDouble((String) k.get("FEE"));
        }
    }

    private static boolean drawn(String cusId, String activityId) {
        for (Map<String, Object> k : PACKETS.values()) {
            if (cusId.equals(k.get("CUS_ID")) && activityId.equals(k.get("ACTIVITY_ID"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean running(Map<String, Object> a) {
        String t = now();
        return t.compareTo((String) a.get("BEGIN_TIME")) >= 0 && t.compareTo((String) a.get("END_TIME")) <= 0;
    }

    private static boolean valid(Map<String, Object> k) {
        String end = (String) k.get("END_DATE");
        return end.isEmpty() || end.compareTo(day(0)) >= 0;
    }

    private static List<Map<String, Object>> mine(Map<String, Map<String, Object>> all, String cusId) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : all.values()) {
            if (cusId.equals(r.get("CUS_ID"))) {
                rows.add(r);
            }
        }
        return rows;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
        List<Map<String, Object>> r = new ArrayList<Map<String, Object>>(rows);
        java.util.Collections.reverse(r);
        return r;
    }

    /** A page by row offset: c[rowsAt] rows from row c[indexAt] (a whole number of pages). */
    private static List<List<Map<String, Object>>> offset(List<Map<String, Object>> rows, List<String> c,
            int rowsAt, int indexAt) {
        int size = Integer.parseInt(Server.at(c, rowsAt));
        return Server.page(rows, "TOTAL_NUM", Integer.parseInt(Server.at(c, indexAt)) / size + 1, size);
    }

    private static List<List<Map<String, Object>>> tables(List<Map<String, Object>> rows) {
        List<List<Map<String, Object>>> t = new ArrayList<List<Map<String, Object>>>();
        t.add(new ArrayList<Map<String, Object>>(rows));
        return t;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, String value) {
        for (Map<String, Object> r : rows) {
            if (value.equals(r.get(key))) {
                return r;
            }
        }
        return null;
    }

    private static String next() {
        return String.valueOf(++seq);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }
}
