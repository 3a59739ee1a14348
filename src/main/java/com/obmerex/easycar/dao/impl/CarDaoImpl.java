/*
 * Reads and writes the user's cars in two places: a remote service reached through HttpUtil, and a
 * local SQLite table car_basic_info. Each method starts from a Response preset to code "1" with a
 * failure message. It switches to code "0" with an empty message only once its success condition
 * holds, so callers test the code rather than catch exceptions. Network methods send a service
 * name plus the SearchParam map, read result_code from the JSON reply, then look inside
 * params.tables, where parseJsonArray turns rows into Car objects. The database methods use the
 * caller's open SQLiteDatabase and never close it.
 */
package com.obmerex.easycar.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.ICarDao;
import com.obmerex.easycar.mode.Car;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarDaoImpl implements ICarDao {
	
	private final String TAG = CarDaoImpl.class.getSimpleName();

	/**
	 * 查询车辆信息列表
	 */
	@Override
	public Response<List<Car>> queryCarInfo(EpApplication app, SearchParam param) {
		Response<List<Car>> response = new Response<List<Car>>();
		response.setCode("1");
		response.setMessage("查询车辆信息列表失败");
		try {
			// The service name EW_GET_CUS_CAR and the search fields are packed by
			// HttpParam.httpPostParamsToXml and sent with the GBK charset; a null or empty reply
			// skips parsing and returns the preset failure.
			String returnStr = HttpUtil.httpGet(app, "GBK", HttpParam.httpPostParamsToXml("EW_GET_CUS_CAR", param.toListMap()), false);
			if (null != returnStr && !returnStr.equals("")) {
				JSONObject jsonObject = new JSONObject(returnStr);
				String resultCode = jsonObject.getString("result_code");
				if ("0".equals(resultCode)) {
					// The reply carries two tables: table 0 holds this request's car rows and
					// table 1 a single row whose TOTAL_NUM is the overall count, e.g. TOTAL_NUM
					// "12" with 5 rows gives totalRow 12 and a 5-item list. A missing table or key
					// throws, and the catch below turns that into the failure response.
					JSONArray jsonArray = jsonObject.optJSONObject("params").optJSONArray("tables");
					JSONArray cntArray = jsonArray.getJSONObject(1).optJSONArray("rows");
					int cnt = Integer.parseInt(cntArray.getJSONObject(0).getString("TOTAL_NUM"));
					// Success is set once the count and the rows parse, so a total of 0 returns
					// code "0" with no list object.
					response.setTotalRow(cnt);
					if (cnt > 0) {
						jsonArray = jsonArray.getJSONObject(0).optJSONArray("rows");
						if (null != jsonArray && jsonArray.length() > 0) {
							response.setObject(parseJsonArray(jsonArray));
						}
					}
					response.setCode("0");
					response.setMessage("");
				}
			}
		} catch(Exception pe) {
			Log.e(TAG, "查询车辆信息列表失败：" + pe);
			pe.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 增加车辆信息
	 */
	@Override
	public Response<String> addCarInfo(EpApplication app, SearchParam param) {
		Response<String> response = new Response<String>();
		response.setCode("1");
		response.setMessage("增加车辆信息失败");
		try {
			// Adding succeeds only when result_code is "0" and the first row of table 0 has RESULT
			// "0"; that row's CAR_ID is then returned as the response object.
			String returnStr = HttpUtil.httpGet(app, "GBK", HttpParam.httpPostParamsToXml("EW_ADD_CUS_CAR", param.toListMap()), false);
			if (null != returnStr && !returnStr.equals("")) {
				JSONObject jsonObject = new JSONObject(returnStr);
				String resultCode = jsonObject.getString("result_code");
				if ("0".equals(resultCode)) {
					JSONArray jsonArray = jsonObject.optJSONObject("params").optJSONArray("tables");
					jsonArray = jsonArray.getJSONObject(0).optJSONArray("rows");
					if (null != jsonArray && jsonArray.length() > 0) {
						jsonObject = jsonArray.optJSONObject(0);
						resultCode = jsonObject.getString("RESULT");
						if ("0".equals(resultCode)) {
							response.setObject(jsonObject.getString("CAR_ID"));
							response.setCode("0");
							response.setMessage("");
						}
					}
				}
			}
		} catch(Exception pe) {
			Log.e(TAG, "增加车辆信息失败：" + pe);
			pe.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 删除车辆信息
	 */
	@Override
	public Response<String> deleteCarInfo(EpApplication app, SearchParam param) {
		Response<String> response = new Response<String>();
		response.setCode("1");
		response.setMessage("删除车辆信息失败");
		try {
			String returnStr = HttpUtil.httpGet(app, "GBK", HttpParam.httpPostParamsToXml("EW_DEL_CUS_CAR", param.toListMap()), false);
			if (null != returnStr && !returnStr.equals("")) {
				JSONObject jsonObject = new JSONObject(returnStr);
				String resultCode = jsonObject.getString("result_code");
				if ("0".equals(resultCode)) {
					JSONArray jsonArray = jsonObject.optJSONObject("params").optJSONArray("tables");
					jsonArray = jsonArray.getJSONObject(0).optJSONArray("rows");
					if (null != jsonArray && jsonArray.length() > 0) {
						jsonObject = jsonArray.optJSONObject(0);
						resultCode = jsonObject.getString("RESULT");
						// For deletion the service reports success as RESULT "1", whereas the add
						// call expects "0"; any other value keeps code "1".
						if ("1".equals(resultCode)) {
							response.setCode("0");
							response.setMessage("");
						}
					}
				}
			}
		} catch(Exception pe) {
			Log.e(TAG, "删除车辆信息失败：" + pe);
			pe.printStackTrace();
		}
		return response;
	}
	
	/**
	 * 从数据库查询车辆基本信息列表
	 */
	@Override
	public Response<List<Car>> queryCarInfoFromDB(SQLiteDatabase database) {
		List<Car> list = new ArrayList<Car>();
		Cursor cursor = null;
		Response<List<Car>> response = new Response<List<Car>>();
		response.setCode("1");
		response.setMessage("查询车辆信息列表失败");
		try {
			// An empty selection with null arguments reads every row of car_basic_info, sorted by
			// car_id descending.
			String[] columns = {"myid", "car_id", "car_number", "car_type,car_color"};
			String selection = "";
			String[] selectionArgs = null;
			String orderBy = "car_id desc";
			cursor = database.query("car_basic_info", columns, selection, selectionArgs, null, null, orderBy);
			// An empty table leaves the preset code "1", so callers get the failure message and no
			// list rather than an empty list.
			if (null != cursor && cursor.getCount() > 0) {
				int myidIndex = cursor.getColumnIndex("myid");
				int carIdIndex = cursor.getColumnIndex("car_id");
				int carNumberIndex = cursor.getColumnIndex("car_number");
				int carTypeIndex = cursor.getColumnIndex("car_type");
				int carColorIndex = cursor.getColumnIndex("car_color");
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					Car item = new Car();
					item.setId(cursor.getString(carIdIndex));
					item.setCard(cursor.getString(carNumberIndex));
					item.setType(cursor.getString(carTypeIndex));
					item.setColor(cursor.getString(carColorIndex));
					list.add(item);
					cursor.moveToNext();
				}
				response.setCode("0");
				response.setMessage("");
				response.setObject(list);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception inside the loop.
			if (null != cursor){
				cursor.close();
			}
		}
		return response;
	}
	
	/**
	 * 车辆信息插入到数据库中
	 */
	@Override
	public Response<String> addCarInfoToDB(SQLiteDatabase database, Car car) {
		Response<String> response = new Response<String>();
		response.setCode("1");
		response.setMessage("插入失败");
		try {
			ContentValues values = new ContentValues();
			// This field-to-column mapping (id to car_id, card to car_number, type to car_type,
			// color to car_color) must match what queryCarInfoFromDB reads back.
			values.put("car_id", car.getId());
			values.put("car_number", car.getCard());
			values.put("car_type", car.getType());
			values.put("car_color", car.getColor());
			database.insertOrThrow("car_basic_info", null, values);
			// Code "0" means the row was written: insertOrThrow throws when it cannot be.
			response.setCode("0");
			response.setMessage("");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 批量车辆信息插入到数据库中
	 */
	@Override
	public Response<String> addCarInfoToDB(SQLiteDatabase database, List<Car> list) {
		Response<String> response = new Response<String>();
		boolean flag = true;
		// A null or empty list never opens a transaction and returns code "1" with the batch
		// failure message.
		if (null == list || list.size() == 0) {
			flag = false;
		} else {
			try {
				// All inserts share one transaction: setTransactionSuccessful is reached only if
				// every insertOrThrow returns, so if the second of three cars fails,
				// endTransaction rolls back the first and none are kept.
				database.beginTransaction();
				Car c = null;
				ContentValues values = null;
				Iterator<Car> iterator = list.iterator();
				while(iterator.hasNext()) {
					c = iterator.next();
					values = new ContentValues();
					values.put("car_id", c.getId());
					values.put("car_number", c.getCard());
					values.put("car_type", c.getType());
					values.put("car_color", c.getColor());
					database.insertOrThrow("car_basic_info", null, values);
				}
				database.setTransactionSuccessful();
			} catch(Exception e) {
				flag = false;
				e.printStackTrace();
			} finally {
				// endTransaction runs in finally so the transaction is closed on both paths; it
				// commits only when it was marked successful above.
				database.endTransaction();
			}
		}
		if (flag) {
			response.setCode("0");
			response.setMessage("");
		} else {
			response.setCode("1");
			response.setMessage("批量插入失败");
		}
		return response;
	}
	
	/**
	 * 从数据库中删除车辆基本信息
	 */
	@Override
	public Response<String> deleteCarInfoFromDB(SQLiteDatabase database, String carId) {
		String whereClause = "";
		String[] whereArgs = null;
		// With a null or empty carId the where clause stays empty, and SQLiteDatabase.delete then
		// removes every row of car_basic_info.
		if (null != carId && !carId.equals("")) {
			whereClause = "car_id=?";
			whereArgs = new String[]{carId};
		}
		int d = database.delete("car_basic_info", whereClause, whereArgs);
		Response<String> response = new Response<String>();
		// delete returns the number of rows removed, so an id that is not present (0 rows) still
		// yields code "0".
		if (d >= 0) {
			response.setCode("0");
			response.setMessage("");
		} else {
			response.setCode("1");
			response.setMessage("删除失败");
		}
		return response;
	}
	
	/**
	 * 从JSONArray中解析车辆基本信息
	 */
	private List<Car> parseJsonArray(JSONArray jsonArr) throws JSONException {
		List<Car> list = new ArrayList<Car>();
		Car car = null;
		JSONObject jsonObject = null;
		// Each element must be an object with CAR_ID, CAR_NUMBER, CAR_TYPE, CAR_COLOR and
		// CAR_MODEL; a missing key throws JSONException up to queryCarInfo, which then returns its
		// failure response with no partial list.
		for (int i = 0; i < jsonArr.length(); i++) {
			car = new Car();
			jsonObject = jsonArr.optJSONObject(i);
			car.setId(jsonObject.getString("CAR_ID"));
			car.setCard(jsonObject.getString("CAR_NUMBER"));//车牌号
			car.setType(jsonObject.getString("CAR_TYPE"));
			car.setColor(jsonObject.getString("CAR_COLOR"));
			String carModel = jsonObject.getString("CAR_MODEL");//车型
			// An empty CAR_MODEL is stored as model id "0"; the name maps "0" to 轿车, "1" to SUV,
			// "2" to MPV and anything else, including the empty string, to 轿车, e.g. "2" gives id
			// "2" and name MPV.
			car.setModelId(carModel.equals("") ? "0" : carModel);
			car.setModelName(carModel.equals("0") ? "轿车" : carModel.equals("1") ? "SUV" : carModel.equals("2") ? "MPV" : "轿车");
			list.add(car);
		}
		return list;
	}
}
