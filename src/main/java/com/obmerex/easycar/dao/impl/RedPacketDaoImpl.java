/*
 * Calls the server for red packet data: the user's packets, packet activities, whether the user
 * already grabbed one, and the outcome of grabbing one. Every public method builds a request from
 * a command code and the SearchParam map, fetches it with HttpUtil.httpGet, and reads rows from
 * the first table under params.tables in the JSON reply. Each method starts from a failure
 * Response and overwrites it only when result_code is "0" and at least one row is present. Any
 * JSON, null or network exception is logged, and the failure Response is returned unchanged.
 */
package com.obmerex.easycar.dao.impl;

import android.text.TextUtils;
import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.IRedPacketDao;
import com.obmerex.easycar.mode.RedPacket;
import com.obmerex.easycar.mode.RedPacketActivity;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;
import com.ky.android.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketDaoImpl implements IRedPacketDao {
    private final String TAG = RedPacketDaoImpl.class.getSimpleName();

    /**
     * An empty row set keeps code "1", so an account with no packets looks the same to callers as
     * a failed call.
     */
    @Override
    public Response<List<RedPacket>> queryRedPackets(EpApplication ecf, SearchParam searchParam) {
        Response<List<RedPacket>> rs = new Response<>();
        rs.setCode("1");
        rs.setMessage("查询红包列表失败");
        try {
            String href = HttpParam.httpPostParamsToXml("EW_MY_REDPACKET", searchParam.toListMap());
            String response = HttpUtil.httpGet(ecf, "GBK", href, false);
            if (null != response && !response.equals("")) {
                JSONObject jsonRoot = new JSONObject(response);
                String rscode = jsonRoot.getString("result_code");

                if ("0".equals(rscode)) {
                    // optJSONObject returns null when params is absent. The next call then throws
                    // and lands in the catch, giving the failure result.
                    jsonRoot = jsonRoot.optJSONObject("params");
                    JSONArray jsonTables = jsonRoot.optJSONArray("tables");
                    jsonRoot = jsonTables.getJSONObject(0);
                    JSONArray jsonArray = jsonRoot.optJSONArray("rows");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        rs.setObject(parseJsonArray(jsonArray));
                        rs.setCode("0");
                        rs.setMessage("");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "查询红包列表失败：" + e);
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Maps each row to a RedPacket. Every field except ACTIVITY_NAME is required: a missing key
     * makes getString throw JSONException, which aborts the whole query rather than skipping the
     * row. A missing ACTIVITY_NAME becomes "". A row that is not a JSON object yields null from
     * optJSONObject and fails on the first getString.
     */
    private List<RedPacket> parseJsonArray(JSONArray jsonArray) throws JSONException {
        List<RedPacket> packetList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            RedPacket redPacket = new RedPacket();
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            redPacket.setId(jsonObject.getString("PACKET_ID"));
            redPacket.setFee(jsonObject.getString("FEE"));
            redPacket.setValid(jsonObject.getString("IS_VALID"));
            redPacket.setEndDate(jsonObject.getString("END_DATE"));
            redPacket.setCreateTime(jsonObject.getString("CREATE_TIME"));
            redPacket.setActivityName(jsonObject.has("ACTIVITY_NAME") ? jsonObject.getString("ACTIVITY_NAME") : "");

            // A FEE of "10.0" becomes "10", "0.5" stays "0.5", an empty FEE becomes "0", and
            // unparsable text is left untouched.
            if(TextUtils.isEmpty(redPacket.getFee())) {
                redPacket.setFee("0");
            } else {
                try {
                    double fee = Double.parseDouble(redPacket.getFee());
                    redPacket.setFee((fee % 1 == 0) ? String.valueOf((long) fee) : String.valueOf(fee));
                } catch(Exception e) {}
            }
            packetList.add(redPacket);
        }
        return packetList;
    }

    /**
     * Unlike queryRedPackets, a row with an empty ACTIVITY_ID is skipped instead of failing the
     * call. A reply with rows can therefore succeed with an empty list.
     */
    @Override
    public Response<List<RedPacketActivity>> queryActivity(EpApplication ecf, SearchParam searchParam) {
        Response<List<RedPacketActivity>> rs = new Response<>();
        rs.setCode("1");
        rs.setMessage("查询红包活动失败");
        try {
            String href = HttpParam.httpPostParamsToXml("EW_GET_RED_PACKET_ACTIVITY", searchParam.toListMap());
            String response = HttpUtil.httpGet(ecf, "GBK", href, false);
            if (null != response && !response.equals("")) {
                JSONObject jsonRoot = new JSONObject(response);
                String rscode = jsonRoot.getString("result_code");

                if ("0".equals(rscode)) {
                    jsonRoot = jsonRoot.optJSONObject("params");
                    JSONArray jsonTables = jsonRoot.optJSONArray("tables");
                    jsonRoot = jsonTables.getJSONObject(0);
                    JSONArray jsonArray = jsonRoot.optJSONArray("rows");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        List<RedPacketActivity> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            RedPacketActivity redPacket = new RedPacketActivity();
                            JSONObject jsonObject = jsonArray.optJSONObject(i);

                            // ACTIVITY_ID must still exist as a key: getString throws when it is
                            // missing, failing the whole call.
                            if(!StringUtil.isEmpty(jsonObject.getString("ACTIVITY_ID"))) {
                                redPacket.setId(jsonObject.getString("ACTIVITY_ID"));
                                redPacket.setFee(jsonObject.getString("FEE"));
                                redPacket.setName(jsonObject.getString("ACTIVITY_NAME"));
                                redPacket.setBeginTime(jsonObject.getString("BEGIN_TIME"));
                                redPacket.setEndTime(jsonObject.getString("END_TIME"));
                                // REMARK is optional and defaults to "".
                                redPacket.setRemark(jsonObject.has("REMARK") ? jsonObject.getString("REMARK") : "");


                                // Same normalisation as for packets: "20.00" becomes "20", empty
                                // becomes "0", and unparsable text is kept.
                                if(TextUtils.isEmpty(redPacket.getFee())) {
                                    redPacket.setFee("0");
                                } else {
                                    try {
                                        double fee = Double.parseDouble(redPacket.getFee());
                                        redPacket.setFee((fee % 1 == 0) ? String.valueOf((long) fee) : String.valueOf(fee));
                                    } catch(Exception e) {}
                                }

                                list.add(redPacket);
                            }
                        }
                        rs.setObject(list);
                        rs.setCode("0");
                        rs.setMessage("");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "查询红包活动失败：" + e);
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Asks the server whether the user already grabbed a packet. The RESULT value of the first row
     * is copied straight into the Response code, and the object is set to "", so callers must read
     * the code. "-1" is the code left in place when the call itself failed.
     */
    @Override
    public Response<String> hasRuned(EpApplication ecf, SearchParam searchParam) {
        Response<String> rs = new Response<String>();
        rs.setCode("-1");
        rs.setMessage("操作失败");
        try {
            String href = HttpParam.httpPostParamsToXml("EW_CHECK_RED_PACKET", searchParam.toListMap());
            String response = HttpUtil.httpGet(ecf, "GBK", href, false);
            if (null != response && !response.equals("")) {
                JSONObject jsonRoot = new JSONObject(response);
                String rscode = jsonRoot.getString("result_code");

                if ("0".equals(rscode)) {
                    jsonRoot = jsonRoot.optJSONObject("params");
                    JSONArray jsonTables = jsonRoot.optJSONArray("tables");
                    jsonRoot = jsonTables.getJSONObject(0);
                    JSONArray jsonArray = jsonRoot.optJSONArray("rows");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        // Only the first row is read; any further rows are ignored.
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        rscode = jsonObject.getString("RESULT");
                        rs.setCode(rscode);
                        rs.setMessage("");
                        rs.setObject("");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "判断是否抢过红包失败：" + e);
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * Grabs a packet and reports the outcome the same way as hasRuned: the first row's RESULT
     * becomes the code. The fallback code here is "2" rather than "-1", so the failure checks for
     * the two methods differ.
     */
    @Override
    public Response<String> runResult(EpApplication ecf, SearchParam searchParam) {
        Response<String> rs = new Response<String>();
        rs.setCode("2");
        rs.setMessage("抢红包失败");
        try {
            String href = HttpParam.httpPostParamsToXml("EW_GET_RED_PACKET", searchParam.toListMap());
            String response = HttpUtil.httpGet(ecf, "GBK", href, false);
            if (null != response && !response.equals("")) {
                JSONObject jsonRoot = new JSONObject(response);
                String rscode = jsonRoot.getString("result_code");

                if ("0".equals(rscode)) {
                    jsonRoot = jsonRoot.optJSONObject("params");
                    JSONArray jsonTables = jsonRoot.optJSONArray("tables");
                    jsonRoot = jsonTables.getJSONObject(0);
                    JSONArray jsonArray = jsonRoot.optJSONArray("rows");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        JSONObject jsonObject = jsonArray.optJSONObject(0);
                        rscode = jsonObject.getString("RESULT");
                        rs.setCode(rscode);
                        rs.setMessage("");
                        rs.setObject("");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "抢红包失败：" + e);
            e.printStackTrace();
        }
        return rs;
    }
}
