/*
 * Part of the stand-in backend (see Server.java): users, SMS codes, login, register, phone change, personal info, card binding.
 */
package server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class Account {

    /** A customer. Other areas change its balances, coupon count and car through user(cusId). */
    static class User {
        String id;
        String phone;
        String name = "";
        String sex = "";
        String birthday = "";
        String cardNo = "";
        String unionId = "";
        String qCode;
        String carNumber = "";
        String carType = "";
        String carColor = "";
        /** 余额 */
        double leftFee;
        /** 红包余额 */
        double leftRedPacketFee;
        /** 优惠券金额与张数 */
        double leftCardFee;
        int leftCardNum;
    }

    /** How long an SMS code stays good. */
    static final long CODE_LIFE_MS = 5 * 60 * 1000;

    private static final Map<String, User> USERS = new LinkedHashMap<String, User>();
    /** The last code sent to each phone: {code, time sent}. */
    private static final Map<String, String[]> CODES = new LinkedHashMap<String, String[]>();
    private static final Random RANDOM = new Random();
    private static int nextId = 1000;

    /** The customer with this id, or null. */
    static User user(String cusId) {
        return USERS.get(cusId);
    }

    /** The customer with this phone number, or null. */
    static User byPhone(String phone) {
        for (User u : USERS.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** "0" when the code is the one last sent to the phone and still good, "1" wrong, "3" expired. */
    private static String checkCode(String phone, String code) {
        String[] kept = CODES.get(phone);
        if (kept == null || !kept[0].equals(code)) {
            return "1";
        }
        if (System.currentTimeMillis() - Long.parseLong(kept[1]) > CODE_LIFE_MS) {
            return "3";
        }
        CODES.remove(phone);
        return "0";
    }

    static void register() {
        // PHONE_NBR, CHECK_TYPE (0 login: the phone must be registered; 1 register and 2 new phone: it must not be)
        Server.register("EW_GET_SMS_CODE", c -> {
            String phone = Server.at(c, 0);
            String type = Server.at(c, 1);
            if (phone.isEmpty()) {
                return Server.table(Server.row("RESULT", "1"));
            }
            if ("0".equals(type) && byPhone(phone) == null) {
                return Server.table(Server.row("RESULT", "3"));
            }
            if (!"0".equals(type) && byPhone(phone) != null) {
                return Server.table(Server.row("RESULT", "2"));
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            CODES.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis()) });
            return Server.table(Server.row("RESULT", "0", "SMS_CODE", code));
        });
        // The SMS gateway's side: the text last sent to a phone (PHONE_NBR), as the phone receives it.
        Server.register("SMS_SENT", c -> {
            String[] kept = CODES.get(Server.at(c, 0));
            return kept == null ? Server.table() : Server.table(Server.row("PHONE_NBR", Server.at(c, 0),
                    "SMS_CODE", kept[0], "BODY", "【易洗车】您的动态密码是" + kept[0] + "，5分钟内有效。"));
        });
        // PHONE_NBR, SMS_CODE
        Server.register("EW_CUS_LOGIN", c -> {
            User u = byPhone(Server.at(c, 0));
            if (u == null) {
                return Server.table(Server.row("RESULT", "2"));
            }
            String result = checkCode(u.phone, Server.at(c, 1));
            return Server.table(Server.row("RESULT", result, "CUS_ID", u.id, "CUS_NAME", u.name));
        });
        // PHONE_NBR, AREA_ID, SMS_CODE, REGISTER_SOURCE
        Server.register("EW_CUS_REGISTER", c -> {
            String phone = Server.at(c, 0);
            if (byPhone(phone) != null) {
                return Server.table(Server.row("RESULT", "1"));
            }
            String result = checkCode(phone, Server.at(c, 2));
            if (!"0".equals(result)) {
                // 3: the code was expired (2 for the app); a wrong one is a failed register (3)
                return Server.table(Server.row("RESULT", "3".equals(result) ? "2" : "3"));
            }
            User u = new User();
            u.id = String.valueOf(nextId++);
            u.phone = phone;
            u.qCode = "EASYCAR-" + u.id;
            USERS.put(u.id, u);
            return Server.table(Server.row("RESULT", "0", "CUS_ID", u.id, "CUS_NAME", u.name));
        });
        // CUS_ID, PHONE_NBR (the new one), SMS_CODE
        Server.register("EW_UPDATE_CUS_PHONE", c -> {
            User u = user(Server.at(c, 0));
            if (u == null) {
                return Server.table(Server.row("RESULT", "2"));
            }
            String phone = Server.at(c, 1);
            String result = checkCode(phone, Server.at(c, 2));
            if ("0".equals(result)) {
                u.phone = phone;
            }
            return Server.table(Server.row("RESULT", result));
        });
        // CUS_ID
        Server.register("EW_GET_CUS_INFO", c -> {
            User u = user(Server.at(c, 0));
            if (u == null) {
                return Server.table();
            }
            return Server.table(Server.row("CUS_ID", u.id, "CUS_NAME", u.name, "SEX", u.sex,
                    "PHONE_NBR", u.phone, "CARD_NO", u.cardNo, "LEFT_FEE", u.leftFee,
                    "LEFT_RED_PACKET_FEE", u.leftRedPacketFee, "LEFT_CARD_FEE", u.leftCardFee,
                    "LEFT_CARD_NUM", u.leftCardNum, "CAR_NUMBER", u.carNumber, "CAR_TYPE", u.carType,
                    "CAR_COLOR", u.carColor, "BIRTHDAY", u.birthday, "UNION_ID", u.unionId, "QCODE", u.qCode));
        });
        // CUS_ID, CUS_NAME, SEX, BIRTHDAY
        Server.register("EW_UPDATE_CUS_INFO", c -> {
            User u = user(Server.at(c, 0));
            if (u == null) {
                return Server.table(Server.row("RESULT", "1"));
            }
            u.name = Server.at(c, 1);
            u.sex = Server.at(c, 2);
            u.birthday = Server.at(c, 3);
            return Server.table(Server.row("RESULT", "0"));
        });
        // CUS_ID, CARD_NO: a card already bound to another customer is refused
        Server.register("EW_ACCOUNT_BIND", c -> {
            User u = user(Server.at(c, 0));
            String card = Server.at(c, 1);
            if (u == null) {
                return Server.table(Server.row("RESULT", "3"));
            }
            if (card.isEmpty()) {
                return Server.table(Server.row("RESULT", "1"));
            }
            for (User other : USERS.values()) {
                if (other != u && card.equals(other.cardNo)) {
                    return Server.table(Server.row("RESULT", "2"));
                }
            }
            u.cardNo = card;
            return Server.table(Server.row("RESULT", "0"));
        });
    }
}
