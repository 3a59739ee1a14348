/*
 * Fetches a wash staff member's name and star level from the remote service under
 * EW_GET_STAFF_INFO. It uses the same XML request and JSON reply layout as the customer calls: an
 * outer result_code of "0", then params.tables[0].rows[0].
 */
package com.obmerex.easycar.dao.impl;

import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.IWashStaffDao;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.WashStaff;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WashStaffDaoImpl implements IWashStaffDao {

    private final String TAG = WashStaffDaoImpl.class.getSimpleName();

    /**
     * There is no per-row RESULT check: any first row counts as success and yields a WashStaff. A
     * missing key, an empty reply or an outer code other than "0" leaves code "1" with the default
     * message. Exceptions are only logged.
     */
    @Override
    public Response<WashStaff> queryWashStaffInfo(EpApplication app, SearchParam sp) {
        Response<WashStaff> res = new Response<WashStaff>();
        res.setCode("1");
        res.setMessage("取洗车员信息失败");
        try {
            String result = HttpUtil.httpGet(app, "GBK",
                    HttpParam.httpPostParamsToXml("EW_GET_STAFF_INFO", sp.toListMap()), false);
            if (result != null && !result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                String result_code = jsonObject.getString("result_code");
                if ("0".equals(result_code)) {
                    JSONArray rows = jsonObject.optJSONObject("params").optJSONArray("tables")
                            .getJSONObject(0).optJSONArray("rows");
                    if (rows != null && rows.length() > 0) {
                        jsonObject = rows.optJSONObject(0);
                        // Only STAFF_NAME and STAR_LEVEL are copied; getString throws if either is
                        // missing, which the catch turns into failure.
                        WashStaff user = new WashStaff();
                        user.setName(jsonObject.getString("STAFF_NAME"));
                        user.setStarLevel(jsonObject.getString("STAR_LEVEL"));
                        res.setCode("0");
                        res.setMessage("");
                        res.setObject(user);
                    }
                }
            }
        } catch (Exception pe) {
            Log.e(TAG, "取洗车员信息失败：" + pe);
            pe.printStackTrace();
        }
        return res;
    }
}
