/*
 * Wraps customer-account requests to the remote service: registration, login, phone change, SMS
 * code, profile fetch and update, and card binding. It also reads, inserts and deletes rows of a
 * local SQLite table named user. Each remote method builds an XML request from the SearchParam's
 * list map under a service code and sends it with HttpUtil.httpGet in GBK. It then parses the JSON
 * reply: an outer result_code of "0" leads into params.tables[0].rows[0], whose RESULT or fields
 * decide the outcome. parseJsonToObject and parseObjectToJson map between User and the same
 * upper-case JSON keys.
 */
package com.obmerex.easycar.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.IUserDao;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.User;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDaoImpl implements IUserDao {

    /**
     * Log tag from the simple class name, so every error logged here is filed under UserDaoImpl.
     */
    private final String TAG = UserDaoImpl.class.getSimpleName();

    /**
     * Registers through EW_CUS_REGISTER. When the first row's RESULT is "0", it returns a User
     * holding only CUS_ID and CUS_NAME. RESULT "1" reports a phone already registered and "2" an
     * expired verification code. Any other RESULT keeps the default failure message.
     */
    @Override
    public Response<User> register(EpApplication app, SearchParam sp) {
        // Failure is the starting state: code "1" and the generic message stay unless a successful
        // row overwrites them, so every early exit below returns a failure.
        Response<User> res = new Response<User>();
        res.setCode("1");
        res.setMessage("注册失败");
        try {
            // The XML envelope names the server operation, sp.toListMap() supplies its parameters,
            // and GBK is the charset handed to the call.
            String result = HttpUtil.httpGet(app, "GBK",
                    HttpParam.httpPostParamsToXml("EW_CUS_REGISTER", sp.toListMap()), false);
            // A null or empty body skips parsing and falls through to the preset failure.
            if (result != null && !result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws if result_code is absent, which the catch block turns into
                // failure; only "0" leads on to the rows.
                String result_code = jsonObject.getString("result_code");
                if ("0".equals(result_code)) {
                    // Walks params.tables[0].rows; a missing params or tables key, or an empty
                    // tables array, ends in an exception that the catch block absorbs, leaving the
                    // failure response.
                    JSONArray rows = jsonObject.optJSONObject("params").optJSONArray("tables")
                            .getJSONObject(0).optJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        jsonObject = rows.optJSONObject(0);
                        // The row's own RESULT carries the business outcome, separate from the
                        // outer result_code checked above.
                        result_code = jsonObject.getString("RESULT");
                        if ("0".equals(result_code)) {
                            User user = new User();
                            user.setId(jsonObject.getString("CUS_ID"));
                            user.setName(jsonObject.getString("CUS_NAME"));
                            // The registration reply carries no balances, so all four start at "0"
                            // rather than null.
                            user.setLeftReadPacketFee("0");
                            user.setLeftFee("0");
                            user.setLeftCardFee("0");
                            user.setLeftCardNum("0");
                            // Only this branch switches the code to "0" and clears the message,
                            // which callers can use as the success test.
                            res.setCode("0");
                            res.setMessage("");
                            res.setObject(user);
                        } else if ("1".equals(result_code)) {
                            res.setMessage("该手机已注册");
                        } else if ("2".equals(result_code)) {
                            res.setMessage("该验证码已过期");
                        }
                    }
                }
            }
        } catch (Exception pe) {
            // Every exception, JSON errors included, is logged and swallowed; the caller only sees
            // the preset failure response.
            Log.e(TAG, "注册失败：" + pe);
            pe.printStackTrace();
        }
        return res;
    }

    /**
     * Same request and parse path as register, under EW_CUS_LOGIN. RESULT "0" yields a User with
     * id, name and zeroed balances. "1" reports a wrong verification code, "2" an unknown account
     * and "3" an expired code.
     */
    @Override
    public Response<User> login(EpApplication app, SearchParam sp) {
        Response<User> res = new Response<User>();
        res.setCode("1");
        res.setMessage("登录失败");
        try {
            String result = HttpUtil.httpGet(app, "GBK",
                    HttpParam.httpPostParamsToXml("EW_CUS_LOGIN", sp.toListMap()), false);
            if (result != null && !result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                String result_code = jsonObject.getString("result_code");
                if ("0".equals(result_code)) {
                    JSONArray rows = jsonObject.optJSONObject("params").optJSONArray("tables")
                            .getJSONObject(0).optJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        jsonObject = rows.optJSONObject(0);
                        result_code = jsonObject.getString("RESULT");
                        if ("0".equals(result_code)) {
                            User user = new User();
                            user.setId(jsonObject.getString("CUS_ID"));
                            user.setName(jsonObject.getString("CUS_NAME"));
                            user.setLeftReadPacketFee("0");
                            user.setLeftFee("0");
                            user.setLeftCardFee("0");
                            user.setLeftCardNum("0");
                            res.setCode("0");
                            res.setMessage("");
                            res.setObject(user);
                        } else if ("1".equals(result_code)) {
                            res.setMessage("验证码错误");
                        } else if ("2".equals(result_code)) {
                            res.setMessage("该账号不存在");
                        } else if ("3".equals(result_code)) {
                            res.setMessage("该验证码已过期");
                        }
                    }
                }
            }
        } catch (Exception pe) {
            Log.e(TAG, "登录失败：" + pe);
            pe.printStackTrace();
        }
        return res;
    }

    /**
     * Sends EW_UPDATE_CUS_PHONE and reports only success or failure. RESULT "0" sets code "0" with
     * an empty string as the object. "1" to "3" give the wrong-code, unknown-account and
     * expired-code messages.
     */
    @Override
    public Response<String> upadtePhone(EpApplication app, SearchParam sp) {
        Response<String> res = new Response<String>();
        res.setCode("1");
        res.setMessage("修改手机号失败");
        try {
            String result = HttpUtil.httpGet(app, "GBK",
                    HttpParam.httpPostParamsToXml("EW_UPDATE_CUS_PHONE", sp.toListMap()), false);
            if (result != null && !result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                String result_code = jsonObject.getString("result_code");
                if ("0".equals(result_code)) {
                    JSONArray rows = jsonObject.optJSONObject("params").optJSONArray("tables")
                            .getJSONObject(0).optJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        // rows.length() > 0 was checked above, so index 0 exists here.
                        result_code = rows.optJSONObject(0).getString("RESULT");
                        if ("0".equals(result_code)) {
                            res.setCode("0");
                            res.setMessage("");
                            res.setObject("");
                        } else if ("1".equals(result_code)) {
                            res.setMessage("验证码错误");
                        } else if ("2".equals(result_code)) {
                            res.setMessage("该账号不存在");
                        } else if ("3".equals(result_code)) {
                            res.setMessage("该验证码已过期");
                        }
                    }
                }
            }
        } catch (Exception pe) {
            Log.e(TAG, "修改手机号失败：" + pe);
            pe.printStackTrace();
        }
        return res;
    }

    /**
     * Requests an SMS code via EW_GET_SMS_CODE. On RESULT "0" the response object is the SMS_CODE
     * string from the row. "2" reports that the account already exists and "3" that it does not,
     * so the same call can reject for either reason.
     */
    @Override
    public Response<String> authCode(EpApplication app, SearchParam sp) {
        Response<String> res = new Response<String>();
        res.setCode("1");
        res.setMessage("获取动态密码失败");
        try {
            String result = HttpUtil.httpGet(app, "GBK",
                    HttpParam.httpPostParamsToXml("EW_GET_SMS_CODE", sp.toListMap()), false);
            if (result != null && !result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                String result_code = jsonObject.getString("result_code");
                if ("0".equals(result_code)) {
                    JSONArray rows = jsonObject.optJSONObject("params").optJSONArray("tables")
                            .getJSONObject(0).optJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        jsonObject = rows.optJSONObject(0);
                        result_code = jsonObject.getString("RESULT");
                        if ("0".equals(result_code)) {
                            res.setCode("0");
                            res.setMessage("");
                            // getString throws if SMS_CODE is missing; by then the code is already
                            // "0", so the catch leaves a success code with no object.
                            res.setObject(jsonObject.getString("SMS_CODE"));
                        } else if ("1".equals(result_code)) {
                            res.setMessage("获取动态密码失败");
                        } else if ("2".equals(result_code)) {
                            res.setMessage("账号已存在");
                        } else if ("3".equals(result_code)) {
                            res.setMessage("该账号不存在");
                        }
                    }
                }
            }
        } catch (Exception pe) {
            Log.e(TAG, "取动态密码失败：" + pe);
            pe.printStackTrace();
        }
        return res;
    }

    /**
     * Fetches the full profile with EW_GET_CUS_INFO and fills the User through parseJsonToObject.
     * The reply has no RESULT field, so success is judged by a non-empty PHONE_NBR in the first
     * row.
     */
    @Override
    public Response<User> getInfo(EpApplication app, SearchParam sp) {
        Response<User> res = new Response<User>();
        res.setCode("1");
        res.setMessage("取用户信息失败");
        try {
            String result = HttpUtil.httpGet(app, "GBK",
                    HttpParam.httpPostParamsToXml("EW_GET_CUS_INFO", sp.toListMap()), false);
            if (result != null && !result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                String result_code = jsonObject.getString("result_code");
                if ("0".equals(result_code)) {
                    JSONArray rows = jsonObject.optJSONObject("params").optJSONArray("tables")
                            .getJSONObject(0).optJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        jsonObject = rows.optJSONObject(0);
                        // getString throws if PHONE_NBR is absent, ending in the catch; an empty
                        // value leaves the default failure.
                        if (!TextUtils.isEmpty(jsonObject.getString("PHONE_NBR"))) {
                            // parseJsonToObject runs before the code is set, so a required key
                            // missing there aborts with code still "1".
                            res.setObject(parseJsonToObject(jsonObject));
                            res.setCode("0");
                            res.setMessage("");
                        }
                    }
                }
            }
        } catch (Exception pe) {
            Log.e(TAG, "取用户信息失败：" + pe);
            pe.printStackTrace();
        }
        return res;
    }

    /**
     * Maps one reply row to a User. CUS_ID and BIRTHDAY are optional and default to empty text.
     * Every other key is read with getString and throws JSONException if missing. Empty balance
     * strings become "0". Three of the four balances are then reformatted, and text that fails to
     * parse becomes "0".
     */
    @Override
    public User parseJsonToObject(JSONObject jsonObject) throws JSONException {
        User user = new User();
        user.setId(jsonObject.has("CUS_ID") ? jsonObject.getString("CUS_ID") : "");
        user.setName(jsonObject.getString("CUS_NAME"));
        user.setSex(jsonObject.getString("SEX"));
        user.setPhoneNbr(jsonObject.getString("PHONE_NBR"));
        user.setCardNo(jsonObject.getString("CARD_NO"));
        user.setLeftFee(jsonObject.getString("LEFT_FEE"));
        user.setLeftReadPacketFee(jsonObject.getString("LEFT_RED_PACKET_FEE"));
        user.setLeftCardFee(jsonObject.getString("LEFT_CARD_FEE"));
        user.setLeftCardNum(jsonObject.getString("LEFT_CARD_NUM"));
        user.setCarNumber(jsonObject.getString("CAR_NUMBER"));
        user.setCarType(jsonObject.getString("CAR_TYPE"));
        user.setCarColor(jsonObject.getString("CAR_COLOR"));
        user.setBirthday(jsonObject.has("BIRTHDAY") ? jsonObject.getString("BIRTHDAY") : "");

        user.setUnionId(jsonObject.getString("UNION_ID"));
        user.setqCode(jsonObject.getString("QCODE"));
        // Defaults come first so the parsing blocks below always see text; LEFT_CARD_NUM gets only
        // this default and is never reformatted.
        if (TextUtils.isEmpty(user.getLeftCardNum())) {
            user.setLeftCardNum("0");
        }
        if (TextUtils.isEmpty(user.getLeftFee())) {
            user.setLeftFee("0");
        }
        if (TextUtils.isEmpty(user.getLeftCardFee())) {
            user.setLeftCardFee("0");
        }
        if (TextUtils.isEmpty(user.getLeftReadPacketFee())) {
            user.setLeftReadPacketFee("0");
        }

        try {
            if (!TextUtils.isEmpty(user.getLeftFee())) {
                double num = Double.parseDouble(user.getLeftFee());
                // A whole number drops its fraction: "30.00" parses to 30.0, 30.0 % 1 == 0, so the
                // long cast stores "30" instead of "30.0"; "7.25" gives 7.25 % 1 = 0.25 and stays
                // "7.25".
                user.setLeftFee(num % 1 == 0 ? String.valueOf((long) num) : String.valueOf(num));
            }
        } catch (Exception pe) {
            user.setLeftFee("0");
        }

        try {
            if (!TextUtils.isEmpty(user.getLeftReadPacketFee())) {
                double num = Double.parseDouble(user.getLeftReadPacketFee());
                user.setLeftReadPacketFee(num % 1 == 0 ? String.valueOf((long) num) : String.valueOf(num));
            }
        } catch (Exception pe) {
            user.setLeftReadPacketFee("0");
        }

        try {
            if (!TextUtils.isEmpty(user.getLeftCardFee())) {
                double num = Double.parseDouble(user.getLeftCardFee());
                user.setLeftCardFee(num % 1 == 0 ? String.valueOf((long) num) : String.valueOf(num));
            }
        } catch (Exception pe) {
            user.setLeftCardFee("0");
        }

        return user;
    }

    /**
     * Writes the same keys parseJsonToObject reads, so its output can be parsed back. Null text
     * fields become "" and null balances, LEFT_CARD_NUM included, become "0", so every key is
     * always present.
     */
    @Override
    public String parseObjectToJson(User user) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("CUS_ID", user.getId() == null ? "" : user.getId());
        jo.put("CUS_NAME", user.getName() == null ? "" : user.getName());
        jo.put("SEX", user.getSex() == null ? "" : user.getSex());
        jo.put("PHONE_NBR", user.getPhoneNbr() == null ? "" : user.getPhoneNbr());
        jo.put("CARD_NO", user.getCardNo() == null ? "" : user.getCardNo());
        jo.put("LEFT_FEE", user.getLeftFee() == null ? "0" : user.getLeftFee());
        jo.put("LEFT_RED_PACKET_FEE", user.getLeftReadPacketFee() == null ? "0" : user.getLeftReadPacketFee());
        jo.put("LEFT_CARD_FEE", user.getLeftCardFee() == null ? "0" : user.getLeftCardFee());
        jo.put("LEFT_CARD_NUM", user.getLeftCardNum() == null ? "0" : user.getLeftCardNum());
        jo.put("CAR_NUMBER", user.getCarNumber() == null ? "" : user.getCarNumber());
        jo.put("CAR_TYPE", user.getCarType() == null ? "" : user.getCarType());
        jo.put("CAR_COLOR", user.getCarColor() == null ? "" : user.getCarColor());
        jo.put("BIRTHDAY", user.getBirthday() == null ? "" : user.getBirthday());
        jo.put("UNION_ID", user.getUnionId() == null ? "" : user.getUnionId());
        jo.put("QCODE", user.getqCode() == null ? "" : user.getqCode());
        return jo.toString();
    }

    /**
     * Sends EW_UPDATE_CUS_INFO and returns true only when result_code and the first row's RESULT
     * are both "0". An empty body, any other code or an exception gives false, with no message.
     */
    @Override
    public boolean updateInfo(EpApplication app, SearchParam sp) {
        boolean isSucc = false;
        try {
            String result = HttpUtil.httpGet(app, "GBK",
                    HttpParam.httpPostParamsToXml("EW_UPDATE_CUS_INFO", sp.toListMap()), false);
            if (result != null && !result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                String result_code = jsonObject.getString("result_code");
                if ("0".equals(result_code)) {
                    JSONArray rows = jsonObject.optJSONObject("params").optJSONArray("tables")
                            .getJSONObject(0).optJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        result_code = rows.optJSONObject(0).getString("RESULT");
                        if ("0".equals(result_code)) {
                            isSucc = true;
                        }
                    }
                }
            }
        } catch (Exception pe) {
            Log.e(TAG, "更新客户信息失败：" + pe);
            pe.printStackTrace();
        }
        return isSucc;
    }

    /**
     * Binds a card through EW_ACCOUNT_BIND. RESULT "0" gives code "0" with an empty object. "2"
     * reports an invalid card number and "3" an unknown user. "1" or any other value keeps the
     * generic bind-failure message.
     */
    @Override
    public Response<String> bindCard(EpApplication app, SearchParam sp) {
        Response<String> res = new Response<String>();
        res.setCode("1");
        res.setMessage("绑定失败");
        try {
            String result = HttpUtil.httpGet(app, "GBK",
                    HttpParam.httpPostParamsToXml("EW_ACCOUNT_BIND", sp.toListMap()), false);
            if (result != null && !result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                String result_code = jsonObject.getString("result_code");
                if ("0".equals(result_code)) {
                    JSONArray rows = jsonObject.optJSONObject("params").optJSONArray("tables")
                            .getJSONObject(0).optJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        result_code = rows.optJSONObject(0).getString("RESULT");
                        if ("0".equals(result_code)) {
                            res.setCode("0");
                            res.setMessage("");
                            res.setObject("");
                        } else if ("1".equals(result_code)) {
                            res.setMessage("绑定失败");
                        } else if ("2".equals(result_code)) {
                            res.setMessage("卡号无效");
                        } else if ("3".equals(result_code)) {
                            res.setMessage("用户不存在");
                        }
                    }
                }
            }
        } catch (Exception pe) {
            Log.e(TAG, "绑定失败：" + pe);
            pe.printStackTrace();
        }
        return res;
    }

    /**
     * Builds a User from the first row of the local user table, using cus_id, cus_name and phone.
     * It returns null when the table is empty or the query throws. The cursor is closed in finally
     * on every path, the early returns included.
     */
    @Override
    public User existsUser(SQLiteDatabase db) {
        Cursor cursor = null;
        String table = "user";
        String[] columns = new String[] { "myid", "cus_id", "cus_name", "phone" };
        // An empty selection with null args adds no WHERE clause, so every row is returned and
        // only the first is read.
        String selection = "";
        String[] selectionArgs = null;
        try {
            cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                int idIndex = cursor.getColumnIndex(columns[0]);
                int cusIdIndex = cursor.getColumnIndex(columns[1]);
                int nameIndex = cursor.getColumnIndex(columns[2]);
                int phoneIndex = cursor.getColumnIndex(columns[3]);
                // A fresh cursor sits before the first row, so moveToFirst is needed before
                // reading; getCount() > 0 already means a row exists.
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    return null;
                } else {
                    User user = new User();
                    // The cus_id column becomes the User id, matching the value insertUser stores
                    // from getId().
                    user.setId(cursor.getString(cusIdIndex));
                    user.setName(cursor.getString(nameIndex));
                    user.setPhoneNbr(cursor.getString(phoneIndex));
                    return user;
                }
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Stores id, name and phone as a new row of the user table. insertOrThrow raises on a
     * constraint or SQL error instead of returning -1, and that exception is caught and turned
     * into false.
     */
    @Override
    public boolean insertUser(SQLiteDatabase db, User user) {
        try {
            ContentValues values = new ContentValues();
            values.put("cus_id", user.getId());
            values.put("cus_name", user.getName());
            values.put("phone", user.getPhoneNbr());
            db.insertOrThrow("user", null, values);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every row of the user table, because the empty selection adds no WHERE clause.
     * db.delete returns the count removed, so an already empty table still yields true.
     */
    @Override
    public boolean deleteUser(SQLiteDatabase db) {
        String selection = "";
        String[] selectionArgs = null;
        int i = db.delete("user", selection, selectionArgs);
        return (i >= 0);
    }
}
