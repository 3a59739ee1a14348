/*
 * Fetches a customer's recharge history from the server and turns it into a Response holding
 * Recharge objects plus a total row count. The Response starts as a failure (code "1" with a
 * failure message). It is switched to success only after the JSON reply has been fully parsed. Any
 * exception along the way is logged and leaves the failure Response in place. The reply must carry
 * at least two tables under params: table 1 holds the total count and table 0 holds the rows.
 */
package com.obmerex.easycar.dao.impl;

import android.text.TextUtils;
import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.IRechargeDao;
import com.obmerex.easycar.mode.Recharge;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;
import com.ky.android.library.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeDaoImpl implements IRechargeDao {
	private final String TAG = RechargeDaoImpl.class.getSimpleName();
	
	@Override
	public Response<List<Recharge>> queryRechargeInfo(EpApplication ecf,
			SearchParam searchParam) {
		Response<List<Recharge>> rs = new Response<List<Recharge>>();
		rs.setCode("1");
		rs.setMessage("获取充值记录失败");
		try {
			String href = HttpParam.httpPostParamsToXml(
					"EW_GET_CUS_RECHARGE", searchParam.toListMap());

			String response = HttpUtil.httpGet(ecf, "GBK", href, false);

			if (null != response && !response.equals("")) {
				JSONObject jsonRoot = new JSONObject(response);
				String rscode = jsonRoot.getString("result_code");

				if ("0".equals(rscode)) {
					jsonRoot = jsonRoot.optJSONObject("params");
					JSONArray jsonTables = jsonRoot.optJSONArray("tables");
					String totalNum = "0";
					// The count comes from TOTAL_NUM in the first row of table 1, and stays "0"
					// when that table has no rows. getJSONObject(1) throws when fewer than two
					// tables come back, which ends in the failure result.
					jsonRoot = jsonTables.getJSONObject(1);
					JSONArray numArray = jsonRoot.optJSONArray("rows");
					if(null != numArray && numArray.length() >  0) {
						jsonRoot = numArray.getJSONObject(0);
						totalNum = jsonRoot.getString("TOTAL_NUM");
					}
					// Rows are read only for a positive numeric count. A count of "0" leaves code
					// "1" and the failure message even though the server answered; a count too
					// large for int makes parseInt throw and also yields failure.
					if(!StringUtil.isEmpty(totalNum) && StringUtil.isNumeric(totalNum) && Integer.parseInt(totalNum) > 0) {
						jsonRoot = jsonTables.getJSONObject(0);
						JSONArray jsonArray = jsonRoot.optJSONArray("rows");
						if(null != jsonArray && jsonArray.length() > 0) {
							List<Recharge> rechargeList = new ArrayList<Recharge>();
							for (int i = 0; i < jsonArray.length(); i++) {
								jsonRoot = jsonArray.optJSONObject(i);
								Recharge recharge = new Recharge();
								recharge.setPayType(jsonRoot.getString("PAY_TYPE"));
								recharge.setPayFee(jsonRoot.getString("PAY_FEE"));
								recharge.setFaceFee(jsonRoot.getString("FACE_FEE"));
								recharge.setSts(jsonRoot.getString("STS"));
								recharge.setCreateTime(jsonRoot.getString("CREATE_TIME"));
								recharge.setFeePackageName(jsonRoot.getString("FEE_PACKAGE_NAME"));
								
								// An empty amount becomes "0". A whole amount drops its decimals:
								// "50.00" parses to 50.0 and is stored as "50", while "12.5" stays
								// "12.5". Text that does not parse is kept as it came, because the
								// exception is swallowed.
								if(TextUtils.isEmpty(recharge.getPayFee())) {
									recharge.setPayFee("0");
								} else {
									try {
										double fee = Double.parseDouble(recharge.getPayFee());
										recharge.setPayFee((fee % 1 == 0) ? String.valueOf((long)fee) : String.valueOf(fee));
									} catch(Exception e) {}
								}
								
								
								if(TextUtils.isEmpty(recharge.getFaceFee())) {
									recharge.setFaceFee("0");
								} else {
									try {
										double fee = Double.parseDouble(recharge.getFaceFee());
										recharge.setFaceFee((fee % 1 == 0) ? String.valueOf((long)fee) : String.valueOf(fee));
									} catch(Exception e) {}
								}
								
								rechargeList.add(recharge);
							}
							rs.setObject(rechargeList);
							// totalRow is taken from TOTAL_NUM, not from the size of the list
							// built here.
							rs.setTotalRow(Integer.parseInt(totalNum));
							rs.setCode("0");
							rs.setMessage("");
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "获取充值记录失败：" + e);
			e.printStackTrace();
		}
		return rs;
	}
}
