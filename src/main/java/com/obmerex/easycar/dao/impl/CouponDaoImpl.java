/*
 * Fetches the user's coupons from the remote service and gives a coupon away to another user. Both
 * methods send a service name and the SearchParam map through HttpUtil, parse the JSON reply, and
 * return a Response preset to code "1" with a failure message. Exceptions are logged and leave
 * that preset in place. querCoupons passes the rows of table 0 to parseJsonArray to build Coupon
 * objects.
 */
package com.obmerex.easycar.dao.impl;

import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.ICouponDao;
import com.obmerex.easycar.mode.Coupon;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponDaoImpl implements ICouponDao {
	
	private final String TAG = CouponDaoImpl.class.getSimpleName();

	/**
	 * 查询优惠券列表
	 */
	@Override
	public Response<List<Coupon>> querCoupons(EpApplication app, SearchParam param) {
		Response<List<Coupon>> response = new Response<List<Coupon>>();
		response.setCode("1");
		response.setMessage("查询优惠券列表失败");
		try {
			String returnStr = HttpUtil.httpGet(app, "GBK", HttpParam.httpPostParamsToXml("EW_MY_CARD", param.toListMap()), false);
			if (null != returnStr && !returnStr.equals("")) {
				JSONObject jsonObject = new JSONObject(returnStr);
				String resultCode = jsonObject.getString("result_code");
				if ("0".equals(resultCode)) {
					JSONArray jsonArray = jsonObject.optJSONObject("params").optJSONArray("tables");
					jsonArray = jsonArray.getJSONObject(0).optJSONArray("rows");
					// Success needs at least one coupon row; an empty rows array keeps code "1",
					// so a user with no coupons gets the failure message.
					if (null != jsonArray && jsonArray.length() > 0) {
						response.setObject(parseJsonArray(jsonArray));
						response.setCode("0");
						response.setMessage("");
					}
				}
			}
		} catch(Exception pe) {
			Log.e(TAG, "查询优惠券列表失败：" + pe);
			pe.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 优惠券转赠
	 */
	@Override
	public Response<String> convertCoupons(EpApplication app, SearchParam param) {
		Response<String> response = new Response<String>();
		response.setCode("1");
		response.setMessage("优惠券转赠失败");
		try {
			String returnStr = HttpUtil.httpGet(app, "GBK", HttpParam.httpPostParamsToXml("EW_GIVE_ELECCARD", param.toListMap()), false);
			if (null != returnStr && !returnStr.equals("")) {
				JSONObject jsonObject = new JSONObject(returnStr);
				String resultCode = jsonObject.getString("result_code");
				if ("0".equals(resultCode)) {
					JSONArray jsonArray = jsonObject.optJSONObject("params").optJSONArray("tables");
					jsonArray = jsonArray.getJSONObject(0).optJSONArray("rows");
					if (null != jsonArray && jsonArray.length() > 0) {
						jsonObject = jsonArray.optJSONObject(0);
						resultCode = jsonObject.getString("RESULT");
						// RESULT "0" means the transfer went through; any other RESULT is reported
						// with code "1" as the recipient phone number not existing.
						if ("0".equals(resultCode)) {
							response.setCode("0");
							response.setMessage("转赠成功");
						} else {
							response.setCode("1");
							response.setMessage("赠送电话号不存在");
						}
					}
				}
			}
		} catch(Exception pe) {
			Log.e(TAG, "优惠券转赠失败：" + pe);
			pe.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 从JSONArray中解析优惠券信息
	 */
	private List<Coupon> parseJsonArray(JSONArray jsonArr) throws JSONException {
		List<Coupon> list = new ArrayList<Coupon>();
		Coupon c = null;
		JSONObject jsonObject = null;
		// Every key except ACTIVITY_NAME is required, and a missing one throws JSONException,
		// failing the whole list in querCoupons; ACTIVITY_NAME defaults to an empty string when
		// absent. Values are kept as the strings the service sent.
		for (int i = 0; i < jsonArr.length(); i++) {
			c = new Coupon();
			jsonObject = jsonArr.optJSONObject(i);
			c.setId(jsonObject.getString("CARD_NO"));//优惠券卡单号
			c.setFee(jsonObject.getString("FEE"));//优惠券面值
			c.setValid(jsonObject.getString("IS_VALID"));//优惠券是否有效
			c.setEndDate(jsonObject.getString("END_DATE"));//优惠券到期时间
			c.setCreateTime(jsonObject.getString("CREATE_TIME"));//优惠券创建时间
			c.setActivityName(jsonObject.has("ACTIVITY_NAME") ? jsonObject.getString("ACTIVITY_NAME") : "");//优惠券活动名称
			list.add(c);
		}
		return list;
	}
}
