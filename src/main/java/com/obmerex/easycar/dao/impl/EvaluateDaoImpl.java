/*
 * Loads a list of comments (Evaluate rows with content, time, phone number and star level) and
 * submits a new one, both through the remote service via HttpUtil. Each method returns a Response
 * preset to code "1" with a failure message, and sets code "0" only when the reply meets its
 * success condition. Exceptions are logged and caught. The list query reads a page of rows from
 * table 0 and the overall count from table 1, and parseJsonArray converts each row.
 */
package com.obmerex.easycar.dao.impl;

import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.IEvaluateDao;
import com.obmerex.easycar.mode.Evaluate;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateDaoImpl implements IEvaluateDao {
	
	private final String TAG = EvaluateDaoImpl.class.getSimpleName();
	
	/**
	 * 查询评价列表
	 */
	@Override
	public Response<List<Evaluate>> queryEvaluateList(EpApplication app, SearchParam param) {
		Response<List<Evaluate>> response = new Response<List<Evaluate>>();
		response.setCode("1");
		response.setMessage("查询评价列表失败");
		try {
			String returnStr = HttpUtil.httpGet(app, "GBK", HttpParam.httpPostParamsToXml("EW_GET_COMMENT", param.toListMap()), false);
			if (null != returnStr && !returnStr.equals("")) {
				JSONObject jsonObject = new JSONObject(returnStr);
				String resultCode = jsonObject.getString("result_code");
				if ("0".equals(resultCode)) {
					JSONArray jsonArray = jsonObject.optJSONObject("params").optJSONArray("tables");
					// Table 1's single row carries TOTAL_NUM, the overall count, which can exceed
					// the rows returned in table 0, e.g. TOTAL_NUM "40" with 10 rows gives
					// totalRow 40 and a 10-item list.
					JSONArray cntArray = jsonArray.getJSONObject(1).optJSONArray("rows");
					int cnt = Integer.parseInt(cntArray.getJSONObject(0).getString("TOTAL_NUM"));
					// Code "0" is set as soon as the count parses, so a count of 0 returns success
					// with totalRow 0 and no list object.
					response.setCode("0");
					response.setMessage("");
					response.setTotalRow(cnt);
					if (cnt > 0) {
						jsonArray = jsonArray.getJSONObject(0).optJSONArray("rows");
						if (null != jsonArray && jsonArray.length() > 0) {
							response.setObject(parseJsonArray(jsonArray));
						}
					}
				}
			}
		} catch(Exception pe) {
			Log.e(TAG, "查询评价列表失败：" + pe);
			pe.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 增加评价
	 */
	@Override
	public Response<String> evaluate(EpApplication app, SearchParam param) {
		Response<String> response = new Response<String>();
		response.setCode("1");
		response.setMessage("增加评价失败");
		try {
			String returnStr = HttpUtil.httpGet(app, "GBK", HttpParam.httpPostParamsToXml("EW_WRITE_COMMENT", param.toListMap()), false);
			if (null != returnStr && !returnStr.equals("")) {
				JSONObject jsonObject = new JSONObject(returnStr);
				String resultCode = jsonObject.getString("result_code");
				if ("0".equals(resultCode)) {
					JSONArray jsonArray = jsonObject.optJSONObject("params").optJSONArray("tables");
					jsonArray = jsonArray.getJSONObject(0).optJSONArray("rows");
					if (null != jsonArray && jsonArray.length() > 0) {
						jsonObject = jsonArray.optJSONObject(0);
						resultCode = jsonObject.getString("RESULT");
						// Submitting succeeds only on RESULT "1"; the object is then the empty
						// string, since the reply carries no id to return.
						if ("1".equals(resultCode)) {
							response.setCode("0");
							response.setMessage("");
							response.setObject("");
						}
					}
				}
			}
		} catch(Exception pe) {
			Log.e(TAG, "增加评价失败：" + pe);
			pe.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 解析jsonArray生成评价列表
	 */
	private List<Evaluate> parseJsonArray(JSONArray jsonArray) throws JSONException {
		List<Evaluate> list = new ArrayList<Evaluate>();
		Evaluate e = null;
		JSONObject jsonObject = null;
		// All four keys are required; a missing one throws JSONException to queryEvaluateList,
		// whose catch logs it and returns the response without a list.
		for (int i = 0; i < jsonArray.length(); i++) {
			e = new Evaluate();
			jsonObject = jsonArray.optJSONObject(i);
			e.setContent(jsonObject.getString("COMMENT_CONTENT"));
			e.setCreateTime(jsonObject.getString("CREATE_TIME"));
			e.setPhoneNbr(jsonObject.getString("PHONE_NBR"));
			e.setStarLevel(jsonObject.getString("STAR_LEVEL"));
			list.add(e);
		}
		return list;
	}
}
