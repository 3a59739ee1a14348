/*
 * Loads the available fee packages from the remote service through HttpUtil and turns each row of
 * the reply's first table into a FeePackage, normalising the two amounts for display. The Response
 * starts at code "1" with a failure message and becomes code "0" only after every row has parsed.
 * Any exception is logged and leaves the failure in place.
 */
package com.obmerex.easycar.dao.impl;

import android.text.TextUtils;
import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.IFeePackageDao;
import com.obmerex.easycar.mode.FeePackage;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeePackageDaoImpl implements IFeePackageDao {
	
	private final String TAG = FeePackageDaoImpl.class.getSimpleName();

	/**
	 * 查询套餐列表
	 */
	@Override
	public Response<List<FeePackage>> queryFeePackageList(EpApplication app, SearchParam param) {
		Response<List<FeePackage>> response = new Response<List<FeePackage>>();
		response.setCode("1");
		response.setMessage("查询获取套餐信息失败");
		try {
			String returnStr = HttpUtil.httpGet(app, "GBK", HttpParam.httpPostParamsToXml("EW_GET_FEE_PACKAGE", param.toListMap()), false);
			if (null != returnStr && !returnStr.equals("")) {
				JSONObject jsonObject = new JSONObject(returnStr);
				String resultCode = jsonObject.getString("result_code");
				if ("0".equals(resultCode)) {
					JSONArray jsonArray = jsonObject.optJSONObject("params").optJSONArray("tables");
					jsonArray = jsonArray.getJSONObject(0).optJSONArray("rows");
					// An empty rows array keeps code "1", so having no packages is reported as a
					// failure.
					if (null != jsonArray && jsonArray.length() > 0) {
						List<FeePackage> list = new ArrayList<FeePackage>();
						FeePackage f = null;
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.optJSONObject(i);
							f = new FeePackage();
							f.setPayFee(jsonObject.getString("PAY_FEE"));//支付金额
							f.setFackFee(jsonObject.getString("FACT_FEE"));//实际消费金额
							f.setContent(jsonObject.getString("CONTENT"));
							f.setFeePackageId(jsonObject.getString("FEE_PACKAGE_ID"));//套餐id
							f.setPackageName(jsonObject.getString("PACKAGE_NAME"));//套餐名称
							// 金额为整数时去掉小数部分
							if (TextUtils.isEmpty(f.getPayFee())) {
								f.setPayFee("0");
							} else {
								try {
									double payFee = Double.parseDouble(f.getPayFee());
									f.setPayFee(payFee % 1 == 0 ? String.valueOf((long)payFee) : String.valueOf(payFee));
								} catch(Exception e) {}
							}
							if (TextUtils.isEmpty(f.getFackFee())) {
								f.setFackFee("0");
							} else {
								try {
									double fackFee = Double.parseDouble(f.getFackFee());
									f.setFackFee(fackFee % 1 == 0 ? String.valueOf((long)fackFee) : String.valueOf(fackFee));
								} catch(Exception e) {}
							}
							list.add(f);
						}
						// The list is attached only after the loop, so a key missing in any row
						// throws before this point and the caller gets no partial list.
						response.setObject(list);
						response.setCode("0");
						response.setMessage("");
					}
				}
			}
		} catch(Exception pe) {
			Log.e(TAG, "查询获取套餐信息失败：" + pe);
			pe.printStackTrace();
		}
		return response;
	}
}
