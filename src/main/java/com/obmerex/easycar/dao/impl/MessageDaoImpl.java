/*
 * Wraps two customer-message requests to the backend and turns their JSON replies into Response
 * objects. Each public method builds a request from a fixed request name and the SearchParam's
 * map, sends it through HttpUtil.httpGet, and reads the reply's result_code and its params.tables
 * array of row lists. The Response starts with code "1" and a failure message, and is changed to
 * code "0" only when the reply parses as expected. Any exception is logged and the preset failure
 * response is returned, so callers never see an exception.
 */
package com.obmerex.easycar.dao.impl;

import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.IMessageDao;
import com.obmerex.easycar.mode.Message;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageDaoImpl implements IMessageDao {

	private final String TAG = MessageDaoImpl.class.getSimpleName();

	/**
	 * Reads the total from the second table and the message rows from the first. Code "0" is set
	 * once the total is read, before any rows are parsed, so a total of 0 returns success with no
	 * object set. A positive total with an empty or missing first-table row list also returns
	 * success with no object.
	 */
	@Override
	public Response<List<Message>> queryMessageInfo(EpApplication app,
			SearchParam searchParam) {
		Response<List<Message>> res = new Response<List<Message>>();
		res.setCode("1");
		res.setMessage("获取客户消息列表失败");
		String result;
		try {
			result = HttpUtil.httpGet(
					app,
					"GBK",
					HttpParam.httpPostParamsToXml(
							"EW_GET_CUS_MESSAGE",
							searchParam.toListMap()), false);
			if (result != null && !result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				result = jsonObject.getString("result_code");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObject.optJSONObject(
							"params").optJSONArray("tables");
					// Expects tables[1].rows[0].TOTAL_NUM to hold an integer string; a missing
					// table or a non-numeric value throws, and the catch block returns the failure
					// response.
					int count = Integer
							.parseInt(jsonArray.getJSONObject(1)
									.optJSONArray("rows")
									.getJSONObject(0).getString("TOTAL_NUM"));
					res.setCode("0");
					res.setMessage("");
					res.setTotalRow(count);
					if (count > 0) {
						jsonArray = jsonArray.getJSONObject(0).optJSONArray(
								"rows");
						if (jsonArray != null && jsonArray.length() > 0) {
							res.setObject(parseJsonArray(jsonArray));
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "获取客户消息列表失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	/**
	 * Uses the two-argument httpGet overload, unlike the other requests, which pass "GBK" and
	 * false. Success needs result_code "0" and then RESULT "1" in the first row; any other RESULT
	 * leaves code "1".
	 */
	@Override
	public Response<String> updateMessageRead(EpApplication app,
			SearchParam searchParam) {
		Response<String> res = new Response<String>();
		res.setCode("1");
		res.setMessage("消息已读标志失败");
		String result;
		try {
			result = HttpUtil.httpGet(app, HttpParam.httpPostParamsToXml(
					"EW_WRITE_CUS_MESSAGE_READ", searchParam.toListMap()));
			if (result != null && !result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				result = jsonObject.getString("result_code");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObject.optJSONObject(
							"params").optJSONArray("tables")
							.getJSONObject(0).optJSONArray("rows");
					if (jsonArray != null && jsonArray.length() > 0) {
						result = jsonArray.optJSONObject(0).getString("RESULT");
						if ("1".equals(result)) {
							res.setCode("0");
							res.setMessage("");
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "消息已读标志失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	/**
	 * Every row must carry all six keys, because getString throws on a missing key; one incomplete
	 * row aborts the whole list, and the caller falls back to its failure response.
	 */
	private List<Message> parseJsonArray(JSONArray array) throws JSONException {
		List<Message> list = new ArrayList<Message>();
		for (int i = 0; i < array.length(); i++) {
			Message item = new Message();
			JSONObject object = array.optJSONObject(i);
			item.setMessageId(object.getString("MESSAGE_ID"));
			item.setMessageTitle(object.getString("MESSAGE_TITLE"));
			item.setMessageContent(object.getString("MESSAGE_CONTENT"));
			item.setCreateTime(object.getString("CREATE_TIME"));
			item.setIsRead(object.getString("IS_READ"));
			item.setUrl(object.getString("URL"));
			list.add(item);
		}
		return list;
	}
}
