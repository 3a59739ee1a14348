/*
 * Sends order-related requests to the backend and maps each JSON reply into a Response holding an
 * Order, order list, OrderItem, CarPhotos or status string. Each method sends a request named by a
 * fixed string with the SearchParam's map, checks result_code "0", then reads rows from
 * params.tables. It returns a Response that starts out as failure. Success conventions differ by
 * request: some treat a RESULT of "1" as success and others a RESULT of "0". Some methods also
 * keep code "-1" for transport or parse failure, apart from a business "no". Any exception is
 * logged and the preset response is returned. The private parseJsonArray is shared by the list and
 * detail queries and normalizes fee strings.
 */
package com.obmerex.easycar.dao.impl;

import android.text.TextUtils;
import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.IOrderDao;
import com.obmerex.easycar.mode.CarPhotos;
import com.obmerex.easycar.mode.Order;
import com.obmerex.easycar.mode.OrderItem;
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

public class OrderDaoImpl implements IOrderDao {

	private final String TAG = OrderDaoImpl.class.getSimpleName();

	/**
	 * Sets the total row count whenever the reply is read, even if the row list is empty. Code "0"
	 * is set only when the first table has rows, so an empty page comes back as failure with a
	 * total still filled in.
	 */
	@Override
	public Response<List<Order>> queryOrderList(EpApplication app,
			SearchParam searchParam) {
		Response<List<Order>> res = new Response<List<Order>>();
		res.setCode("1");
		res.setMessage("查询订单列表失败");
		String result;
		try {
			result = HttpUtil.httpGet(
					app,
					"GBK",
					HttpParam.httpPostParamsToXml(
							"EW_ORDER_LIST_QUERY",
							searchParam.toListMap()), false);
			if (result != null && !result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				result = jsonObject.getString("result_code");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObject.optJSONObject(
							"params").optJSONArray("tables");
					// The total comes from tables[1].rows[0].TOTAL_NUM and must parse as an
					// integer, or the catch returns failure.
					int count = Integer
							.parseInt(jsonArray.getJSONObject(1)
									.optJSONArray("rows").getJSONObject(0)
									.getString("TOTAL_NUM"));
					res.setTotalRow(count);
					jsonArray = jsonArray.getJSONObject(0).optJSONArray(
							"rows");
					if (jsonArray != null && jsonArray.length() > 0) {
						res.setObject(parseJsonArray(jsonArray));
						res.setCode("0");
						res.setMessage("");
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "查询订单列表失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	/**
	 * Parses every returned row but keeps only the first order. If parseJsonArray drops all rows
	 * for having no STS, the list is empty and the response stays a failure.
	 */
	@Override
	public Response<Order> queryOrderInfo(EpApplication app,
			SearchParam searchParam) {
		Response<Order> res = new Response<Order>();
		res.setCode("1");
		res.setMessage("查询订单信息失败");
		String result;
		try {
			result = HttpUtil.httpGet(
					app,
					"GBK",
					HttpParam.httpPostParamsToXml(
							"EW_GET_ORDER_INFO",
							searchParam.toListMap()), false);
			if (result != null && !result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				result = jsonObject.getString("result_code");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObject.optJSONObject(
							"params").optJSONArray("tables")
							.getJSONObject(0).optJSONArray("rows");
					if (jsonArray != null && jsonArray.length() > 0) {
						List<Order> list = parseJsonArray(jsonArray);
						if (list != null && list.size() > 0) {
							res.setObject(list.get(0));
							res.setCode("0");
							res.setMessage("");
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "查询订单信息失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	/**
	 * Uses three outcomes. RESULT "0" gives code "0" with an Order holding only ORDER_ID and
	 * ORDER_NO. RESULT "1" gives code "1" with the insufficient-balance message. Anything else,
	 * including transport or parse failure, leaves the initial code "-1".
	 */
	@Override
	public Response<Order> handlerOrder(EpApplication app,
			SearchParam searchParam) {
		Response<Order> res = new Response<Order>();
		res.setCode("-1");
		res.setMessage("订单受理失败");
		String result;
		JSONObject jsonObject;
		try {
			result = HttpUtil.httpGet(
					app,
					"GBK",
					HttpParam.httpPostParamsToXml(
							"EW_ACCEPT_ORDER", searchParam.toListMap()), false);
			if (result != null && !result.equals("")) {
				jsonObject = new JSONObject(result);
				result = jsonObject.getString("result_code");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObject.optJSONObject(
							"params").optJSONArray("tables")
							.getJSONObject(0).optJSONArray("rows");
					if (jsonArray != null && jsonArray.length() > 0) {
						jsonObject = jsonArray.optJSONObject(0);
						result = jsonObject.getString("RESULT");
						if ("0".equals(result)) {
							Order order = new Order();
							order.setId(jsonObject.getString("ORDER_ID"));
							order.setOrderNo(jsonObject.getString("ORDER_NO"));
							res.setCode("0");
							res.setMessage("");
							res.setObject(order);
						} else if ("1".equals(result)) {
							res.setCode("1");
							res.setMessage("余额不足无法生成订单");
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "订单受理失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	/**
	 * The cancel succeeds only when the first row's RESULT is "1". Success carries an empty string
	 * as the object, so callers can rely on a non-null object when the code is "0".
	 */
	@Override
	public Response<String> cancelOrder(EpApplication app,
			SearchParam searchParam) {
		Response<String> res = new Response<String>();
		res.setCode("1");
		res.setMessage("撤消订单失败");
		String result;
		JSONObject jsonObject;
		try {
			result = HttpUtil
					.httpGet(
							app,
							"GBK",
							HttpParam.httpPostParamsToXml(
									"EW_CANCEL_ORDER",
									searchParam.toListMap()), false);
			if (result != null && !result.equals("")) {
				jsonObject = new JSONObject(result);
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
							res.setObject("");
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "撤消订单失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Separates a definite "no" from a failed call. RESULT "1" gives code "0" with COMPANY_ID as
	 * the object. Any other RESULT gives code "1". A failed request or an unparseable reply keeps
	 * code "-1".
	 */
	@Override
	public Response<String> isCompanyWashOrder(EpApplication app,
			SearchParam searchParam) {
		Response<String> res = new Response<String>();
		res.setCode("-1");
		res.setMessage("判断是否为后付费用户失败");
		String result;
		JSONObject jsonObject;
		try {
			result = HttpUtil.httpGet(app,"GBK",HttpParam.httpPostParamsToXml("EW_CHECK_COMPANY_WASH", searchParam.toListMap()), false);
			if (result != null && !result.equals("")) {
				jsonObject = new JSONObject(result);
				result = jsonObject.getString("result_code");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObject.optJSONObject(
							"params").optJSONArray("tables")
							.getJSONObject(0).optJSONArray("rows");
					if (jsonArray != null && jsonArray.length() > 0) {
						jsonObject = jsonArray.optJSONObject(0);
						result = jsonObject.getString("RESULT");
						if ("1".equals(result)) {
							result = jsonObject.getString("COMPANY_ID");
							res.setCode("0");
							res.setMessage("是后付费用户");
							res.setObject(result); // 返回公司ID
						}else{
							res.setCode("1");
							res.setMessage("不是后付费用户");
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "判断是否为后付费用户失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	/**
	 * Follows the same three-way scheme as isCompanyWashOrder. On RESULT "1" it returns an
	 * OrderItem with the required PRICE and an optional ITEM_NAME that defaults to "".
	 */
	@Override
	public Response<OrderItem> isFirstWashOrder(EpApplication app,
			SearchParam searchParam) {
		Response<OrderItem> res = new Response<OrderItem>();
		res.setCode("-1");
		res.setMessage("判断是否首次洗车失败");
		String result;
		JSONObject jsonObject;
		try {
			result = HttpUtil.httpGet(app,"GBK",HttpParam.httpPostParamsToXml("EW_CHECK_FIRST_WASH", searchParam.toListMap()), false);
			if (result != null && !result.equals("")) {
				jsonObject = new JSONObject(result);
				result = jsonObject.getString("result_code");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObject.optJSONObject(
							"params").optJSONArray("tables")
							.getJSONObject(0).optJSONArray("rows");
					if (jsonArray != null && jsonArray.length() > 0) {
						jsonObject = jsonArray.optJSONObject(0);
						result = jsonObject.getString("RESULT");
						if ("1".equals(result)) {
							OrderItem item = new OrderItem();
							item.setPrice(jsonObject.getString("PRICE")); 
							item.setItemName(jsonObject.has("ITEM_NAME")?jsonObject.getString("ITEM_NAME"):""); 
							res.setCode("0");
							res.setMessage("");
							res.setObject(item);
						}else{
							res.setCode("1");
							res.setMessage("不是首次洗车");
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "判断是否首次洗车失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Always reports code "0" once a row is read. The message tells whether a promotion applies,
	 * and the OrderItem's original price is "0" when there is none.
	 */
	@Override
	public Response<OrderItem> queryOrderItem(EpApplication app,
			SearchParam searchParam) {
		Response<OrderItem> res = new Response<OrderItem>();
		res.setCode("1");
		res.setMessage("查询洗车项目价格失败");
		String result;
		JSONObject jsonObject;
		try {
			result = HttpUtil
					.httpGet(
							app,
							"GBK",
							HttpParam.httpPostParamsToXml(
									"EW_GET_SERVICE_ITEM_PRICE",
									searchParam.toListMap()), false);

			if (result != null && !result.equals("")) {
				jsonObject = new JSONObject(result);
				result = jsonObject.getString("result_code");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObject.optJSONObject(
							"params").optJSONArray("tables")
							.getJSONObject(0).optJSONArray("rows");
					if (jsonArray != null && jsonArray.length() > 0) {
						jsonObject = jsonArray.optJSONObject(0);
						result = jsonObject.getString("IS_ACTIVITY");
						OrderItem item = new OrderItem();
						// The item id is echoed from the request parameters, with "" if absent,
						// because the reply row is not read for it.
						item.setItemId(searchParam.getParam("ITEM_ID", ""));
						item.setItemName(jsonObject.has("ITEM_NAME")?jsonObject.getString("ITEM_NAME"):""); 
						item.setPrice(jsonObject.getString("PRICE"));
						res.setObject(item);
						if ("0".equals(result)) { // 无优惠
							res.setCode("0");
							res.setMessage("无活动优惠");
							item.setOrgPice("0");
						} else { // 有优惠
							// With a promotion, ORI_PRICE is required. If it is missing, getString
							// throws after the object was attached but before the code changed, so
							// the caller gets code "1" with a partly filled item.
							item.setOrgPice(jsonObject.getString("ORI_PRICE"));
							res.setCode("0");
							res.setMessage("活动优惠");
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "查询洗车项目价格失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	/**
	 * TOTAL_FEE and ITEM_NAME are required and throw when absent, which aborts the whole list.
	 * Every other field falls back to a default: "" for most, "0" for OFFLINE_FEE and "N" for
	 * IS_COMMENT.
	 */
	private List<Order> parseJsonArray(JSONArray array) throws JSONException {
		List<Order> list = new ArrayList<Order>();
		for (int i = 0; i < array.length(); i++) {
			Order order = new Order();
			JSONObject object = array.optJSONObject(i);
			order.setId(object.has("ORDER_ID") ? object.getString("ORDER_ID")
					: "");
			order.setTotalFee(object.getString("TOTAL_FEE")); 
			order.setOfflineFee(object.has("OFFLINE_FEE") ? object.getString("OFFLINE_FEE")
					: "0");
			order.setItemName(object.getString("ITEM_NAME"));
			order.setProcessStaffId(object.has("PROCESS_STAFF_ID")?object.getString("PROCESS_STAFF_ID"):""); 
			order.setProcessStaffName(object.has("PROCESS_STAFF_NAME")?object.getString("PROCESS_STAFF_NAME"):""); 
			order.setParkAddress(object.has("PARK_ADDRESS")?object.getString("PARK_ADDRESS"):""); 
			order.setSts(object.has("STS")?object.getString("STS"):"");
			order.setCreateTime(object.has("CREATE_TIME")?object.getString("CREATE_TIME"):"");
			order.setLinkNbr(object.has("LINK_NBR")?object.getString("LINK_NBR"):"");
			order.setCarNumber(object.has("CAR_NUMBER")?object.getString("CAR_NUMBER"):"");
			order.setHopeBeginTime(object.has("HOPE_BEGIN_TIME")?object.getString("HOPE_BEGIN_TIME"):"");
			order.setHopeEndTime(object.has("HOPE_END_TIME")?object.getString("HOPE_END_TIME"):"");
			order.setHopeTimeDesc(object.has("HOPE_TIME_DESC")?object.getString("HOPE_TIME_DESC"):"");
			order.setIsComment(object.has("IS_COMMENT")?object.getString("IS_COMMENT"):"N");
			order.setConnNbr(object.has("CONN_NBR")?object.getString("CONN_NBR"):"");
			order.setStaffImgUrl(object.has("STAFF_IMG_URL")?object.getString("STAFF_IMG_URL"):"");
			// Rewrites both fees so whole amounts lose their decimal part: "25.00" parses to 25.0,
			// and 25.0 % 1 == 0 gives "25", while "25.5" stays "25.5". An empty fee becomes "0". A
			// parse failure is swallowed, leaving that fee and any later one as received.
			try {
				double price = 0;
				if(TextUtils.isEmpty(order.getTotalFee())){
					price = 0;
				}else{
					price = Double.parseDouble(order.getTotalFee());
				}
				order.setTotalFee(price%1==0?String.valueOf((long)price):String.valueOf(price));
				if(TextUtils.isEmpty(order.getOfflineFee())){
					price = 0;
				}else{
					price = Double.parseDouble(order.getOfflineFee());
				}
				order.setOfflineFee(price%1==0?String.valueOf((long)price):String.valueOf(price));
			} catch (Exception e) {
			}
			// Orders whose STS is empty, including those defaulted to "" above, are dropped, so
			// the list can be shorter than the rows.
			if (!StringUtil.isEmpty(order.getSts())) {
				list.add(order);
			}
		}
		return list;
	}

	/**
	 * Succeeds whenever the tables array is non-empty, even if no photo URLs are found, in which
	 * case both lists are empty.
	 */
	@Override
	public Response<CarPhotos> queryCarPhotos(EpApplication app,
			SearchParam searchParam) {
		Response<CarPhotos> res = new Response<CarPhotos>();
		res.setCode("1");
		res.setMessage("查询车辆图片失败");
		String result;
		JSONObject jsonObject;
		try {
			result = HttpUtil.httpGet(app,"GBK",HttpParam.httpPostParamsToXml("EW_GET_PHOTOS", searchParam.toListMap()), false);
			if (result != null && !result.equals("")) {
				jsonObject = new JSONObject(result);
				result = jsonObject.getString("result_code");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObject.optJSONObject(
							"params").optJSONArray("tables");
					if (jsonArray != null && jsonArray.length() > 0) {
						CarPhotos photos = new CarPhotos();
						List<String> bfList = new ArrayList<String>();
						List<String> afList = new ArrayList<String>();
						// Scans every row of every table. A non-empty before_wash_photo goes to
						// the before list. Otherwise a non-empty after_wash_photo goes to the
						// after list. A row with both contributes only its before photo, and
						// optString yields "" for a missing key, so such rows are skipped.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONArray array = jsonArray.getJSONObject(i).optJSONArray("rows");
							if(array != null && array.length() > 0){
								for(int j=0;j<array.length();j++){
									jsonObject = array.optJSONObject(j);
									if(jsonObject.has("before_wash_photo") && !TextUtils.isEmpty(jsonObject.optString("before_wash_photo"))){
										bfList.add(jsonObject.optString("before_wash_photo"));
									}else if (!TextUtils.isEmpty(jsonObject.optString("after_wash_photo"))) {
										afList.add(jsonObject.optString("after_wash_photo"));
									}
								}
							}
						}
						photos.setBfPhotos(bfList);
						photos.setAfPhotos(afList);
						res.setCode("0");
						res.setMessage("");
						res.setObject(photos);
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "查询车辆图片失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	/**
	 * RESULT "0" means the code was accepted and gives code "0". RESULT "1" keeps code "1" with a
	 * not-found message. Any other RESULT or failure keeps code "1" with the generic failure
	 * message.
	 */
	@Override
	public Response<String> vipCodeCheck(EpApplication app,
			SearchParam searchParam) {
		Response<String> res = new Response<String>();
		res.setCode("1");
		res.setMessage("VIP合作码验证失败");
		String result;
		JSONObject jsonObject;
		try {
			result = HttpUtil.httpGet(app,"GBK",HttpParam.httpPostParamsToXml("EW_CHECK_VIP", searchParam.toListMap()), false);
			if (result != null && !result.equals("")) {
				jsonObject = new JSONObject(result);
				result = jsonObject.getString("result_code");
				if ("0".equals(result)) {
					JSONArray jsonArray = jsonObject.optJSONObject("params").optJSONArray("tables")
							.getJSONObject(0).optJSONArray("rows");
					if (jsonArray != null && jsonArray.length() > 0) {
						result = jsonArray.optJSONObject(0).getString("RESULT");
						if ("0".equals(result)) {
							res.setCode("0");
							res.setMessage("合作码验证成功"); 
						}else if ("1".equals(result)) { 
							res.setCode("1");
							res.setMessage("合作码不存在");
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "VIP合作码验证失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

}
