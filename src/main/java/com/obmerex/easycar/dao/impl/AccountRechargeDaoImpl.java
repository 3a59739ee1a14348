/*
 * Submits an account recharge request for the EW_ACCOUNT_PAY service and returns the recharge ID
 * when it succeeds. The call sends the search parameters as XML with GBK encoding and parses the
 * JSON reply. Success needs result_code "0" and then RESULT "0" in the first row of the first
 * table.
 */
package com.obmerex.easycar.dao.impl;

import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.IAccoutRechargeDao;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账户充值
 */
public class AccountRechargeDaoImpl implements IAccoutRechargeDao {
	private final String TAG = AccountRechargeDaoImpl.class.getSimpleName();
	@Override
	public Response<String> accountPay(EpApplication application, SearchParam searchParam) {
		Response<String> res = new Response<String>();
		// Starts as failure with code "1". Only the full success path below changes it, so a blank
		// reply, a non-zero code or any parse exception keeps it.
		res.setCode("1");
		res.setMessage("账户充值失败");
		try {
			String returnMsg = HttpUtil.httpGet(application,"GBK", HttpParam.httpPostParamsToXml("EW_ACCOUNT_PAY",searchParam.toListMap()),false);
			if(returnMsg!=null&&!returnMsg.equals("")){
				JSONObject resultMap=new JSONObject(returnMsg);
				String result=resultMap.getString("result_code");
				if("0".equals(result)){
					// The reply nests its rows as params.tables[0].rows. A missing params or
					// tables key causes a NullPointerException, which the catch below turns into a
					// failed response.
					JSONArray array=resultMap.optJSONObject("params").optJSONArray("tables").getJSONObject(0).optJSONArray("rows");
					if(array!=null&&array.length()>0){
						resultMap=array.optJSONObject(0);
						result=resultMap.getString("RESULT");
						if("0".equals(result)){
							res.setCode("0");
							res.setMessage("");
							res.setObject(resultMap.getString("RECHARGE_ID"));
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "账户充值失败："+pe);
			pe.printStackTrace();
		}
		
		return res;
	}

}
