/*
 * Handles a customer's vehicle addresses in two places: remote services reached over HTTP, and a
 * local SQLite table named car_address. The remote methods share one pattern. Each sends the
 * search parameters as XML under a service name with GBK encoding and parses the JSON reply. Each
 * starts from a failure response with code "1" and sets "0" only once the reply checks out. Any
 * exception is logged and the failure response is returned. The local methods map Address fields
 * to table columns and back. Remote lists are parsed into Address objects, which the batch insert
 * can then store locally.
 */
package com.obmerex.easycar.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.IAddressDao;
import com.obmerex.easycar.mode.Address;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressDaoImpl implements IAddressDao {
	private final String TAG = AddressDaoImpl.class.getSimpleName();

	@Override
	public Response<List<Address>> queryAddressInfo(EpApplication application,
			SearchParam searchParam) {
		Response<List<Address>> res = new Response<List<Address>>();
		res.setCode("1");
		res.setMessage("查询车辆地址列表失败");
		try {
			// Sends EW_GET_CUS_ADDRESS. The reply must hold two tables: tables[0] has the address
			// rows and tables[1].rows[0] has the TOTAL_NUM count.
			String returnMsg = HttpUtil.httpGet(application,"GBK",
					HttpParam.httpPostParamsToXml("EW_GET_CUS_ADDRESS",
							searchParam.toListMap()),false);
			if (returnMsg != null && !returnMsg.equals("")) {
				JSONObject resultMap = new JSONObject(returnMsg);
				String result = resultMap.getString("result_code");
				if ("0".equals(result)) {
					JSONArray array = resultMap.optJSONObject("params")
							.optJSONArray("tables");
					// TOTAL_NUM comes back as a string and is parsed here. A non-numeric value
					// throws NumberFormatException, which the catch turns into a failed response.
					// For example, "3" gives total 3, and then the rows of tables[0] are parsed.
					int total = Integer.parseInt(array.getJSONObject(1)
							.optJSONArray("rows").getJSONObject(0)
							.getString("TOTAL_NUM"));
					// Success is set once TOTAL_NUM and the rows parse, so a total of 0 is a
					// success with no list attached.
					res.setTotalRow(total);
					if (total > 0) {
						array = array.getJSONObject(0).optJSONArray("rows");
						if (array != null && array.length() > 0) {
							res.setObject(parseJsonArray(array));
						}
					}
					res.setCode("0");
					res.setMessage("");
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "查询车辆地址列表失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	@Override
	public Response<String> addAddressInfo(EpApplication application,SearchParam searchParam) {
		Response<String> res = new Response<String>();
		res.setCode("1");
		res.setMessage("增加车辆地址失败");
		try {
			String returnMsg = HttpUtil.httpGet(application,"GBK",
					HttpParam.httpPostParamsToXml("EW_ADD_CUS_ADDRESS",
							searchParam.toListMap()),false);
			if (returnMsg != null && !returnMsg.equals("")) {
				JSONObject resultMap = new JSONObject(returnMsg);
				String result = resultMap.getString("result_code");
				if ("0".equals(result)) {
					// Success needs result_code "0" and then RESULT "0" in the first row. Only in
					// that case is the server's new ADDRESS_ID returned as the object.
					JSONArray array = resultMap.optJSONObject("params")
							.optJSONArray("tables").getJSONObject(0)
							.optJSONArray("rows");
					if (array != null && array.length() > 0) {
						resultMap = array.optJSONObject(0);
						result = resultMap.getString("RESULT");
						if ("0".equals(result)) {
							res.setObject(resultMap.getString("ADDRESS_ID"));
							res.setCode("0");
							res.setMessage("");
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "增加车辆地址失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	@Override
	public Response<String> shareAddressInfo(EpApplication application,SearchParam searchParam) {
		Response<String> res = new Response<String>();
		res.setCode("1");
		res.setMessage("分享车辆地址失败");
		try {
			// Only result_code is checked here. The reply's tables are not read, and no object is
			// set on success.
			String returnMsg = HttpUtil.httpGet(application,"GBK", HttpParam.httpPostParamsToXml("EW_SHARE_ADDR",searchParam.toListMap()),false);
			if (returnMsg != null && !returnMsg.equals("")) {
				JSONObject resultMap = new JSONObject(returnMsg);
				String result = resultMap.getString("result_code");
				if ("0".equals(result)) {
					res.setCode("0");
					res.setMessage("");
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "分享车辆地址失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	@Override
	public Response<String> deleteAddressInfo(EpApplication application,SearchParam searchParam) {
		Response<String> res = new Response<String>();
		res.setCode("1");
		res.setMessage("删除车辆地址失败");
		try {
			String returnMsg = HttpUtil.httpGet(application,"GBK",
					HttpParam.httpPostParamsToXml("EW_DEL_CUS_ADDRESS",
							searchParam.toListMap()),false);
			if (returnMsg != null && !returnMsg.equals("")) {
				JSONObject resultMap = new JSONObject(returnMsg);
				String result = resultMap.getString("result_code");
				if ("0".equals(result)) {
					JSONArray array = resultMap.optJSONObject("params")
							.optJSONArray("tables").getJSONObject(0)
							.optJSONArray("rows");
					if (array != null && array.length() > 0) {
						resultMap = array.optJSONObject(0);
						result = resultMap.getString("RESULT");
						// For EW_DEL_CUS_ADDRESS, success is RESULT "1", not the "0" that the add
						// service expects.
						if ("1".equals(result)) {
							res.setCode("0");
							res.setMessage("");
						}
					}
				}
			}
		} catch (Exception pe) {
			Log.e(TAG, "删除车辆地址失败：" + pe);
			pe.printStackTrace();
		}
		return res;
	}

	@Override
	public Response<List<Address>> queryAddressInfoFromDB(
			SQLiteDatabase database) {
		List<Address> list = new ArrayList<Address>();
		Response<List<Address>> res = new Response<List<Address>>();
		res.setCode("1");
		res.setMessage("查询车辆地址列表失败");
		Cursor cursor = null;
		// The fourth entry holds two column names separated by a comma. Because the query joins
		// the column list into one SELECT, it still fetches both longitude and latitude. That is
		// why both have their own column indexes below.
		String[] columns = new String[] { "myid", "address_id", "park_address",
				"park_add_longitude,park_add_latitude", "remark" };
		// An empty selection adds no WHERE clause, so every stored address is read, newest
		// address_id first.
		String selection = "";
		String[] selectionArgs = null;
		String groupBy = null;
		String orderBy = "address_id desc";
		try {
			cursor = database.query("car_address", columns,
					selection, selectionArgs, groupBy, null, orderBy);
			// An empty table leaves code "1", so a caller sees "no local addresses" as a failure,
			// not as an empty list. The myid index is read but not copied into Address.
			if (cursor != null && cursor.getCount() > 0) {
				int id_index_key = cursor.getColumnIndex("myid");
				int address_id_index = cursor.getColumnIndex("address_id");
				int park_address_index = cursor.getColumnIndex("park_address");
				int park_add_longitude_index = cursor
						.getColumnIndex("park_add_longitude");
				int park_add_latitude_index = cursor
						.getColumnIndex("park_add_latitude");
				int remark_index = cursor.getColumnIndex("remark");

				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					Address item = new Address();
					item.setId(cursor.getString(address_id_index));
					item.setParkAddress(cursor.getString(park_address_index));
					item.setParkAddressLatitude(cursor.getString(park_add_latitude_index));
					item.setParkAddressLongitude(cursor.getString(park_add_longitude_index));
					item.setRemark(cursor.getString(remark_index));
					list.add(item);
				}
				res.setCode("0");
				res.setMessage("");
				res.setObject(list);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The cursor is closed in the finally block, so it is released even when reading a
			// column throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return res;
	}

	@Override
	public Response<String> addAddressInfoToDB(SQLiteDatabase database,
			Address item) {
		Response<String> res = new Response<String>();
		res.setCode("1");
		res.setMessage("插入失败");
		try {
			ContentValues values = new ContentValues();
			values.put("address_id", item.getId());
			values.put("park_address", item.getParkAddress());
			values.put("park_add_longitude", item.getParkAddressLongitude());
			values.put("park_add_latitude", item.getParkAddressLatitude());
			values.put("remark", item.getRemark());
			// insertOrThrow raises an exception on a constraint violation instead of returning -1.
			// That exception is caught, and the response keeps its code "1".
			database.insertOrThrow("car_address", null, values);
			res.setCode("0");
			res.setMessage("");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}

	@Override
	public Response<String> addAddressInfoToDB(SQLiteDatabase database,
			List<Address> listSource) {
		Response<String> res = new Response<String>();
		boolean isSucc = true;
		// A null or empty list counts as a failure, and no transaction is opened.
		if (listSource != null && listSource.size() != 0) {
			try {
				database.beginTransaction();// 手动设置开始事务
				ContentValues values = null;
				for (Address item : listSource) {
					values = new ContentValues();
					values.put("address_id", item.getId());
					values.put("park_address", item.getParkAddress());
					values.put("park_add_longitude", item.getParkAddressLongitude());
					values.put("park_add_latitude", item.getParkAddressLatitude());
					values.put("remark", item.getRemark());
					// If any single insert throws, setTransactionSuccessful is skipped.
					// endTransaction then rolls back the rows already inserted in this batch, so
					// the batch is stored in full or not at all.
					database.insertOrThrow("car_address", null, values);
				}
				database.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception ex) {
				isSucc = false;
				ex.printStackTrace();
			} finally {
				// endTransaction must run on every path once beginTransaction has been called.
				// Otherwise the database stays inside an open transaction.
				database.endTransaction();// 处理完成
			}
		} else {
			isSucc = false;
		}
		if (isSucc == true) {
			res.setCode("0");
			res.setMessage("");
		} else {
			res.setCode("1");
			res.setMessage("批量插入失败");
		}
		return res;
	}

	@Override
	public Response<String> deleteAddressInfoFromDB(SQLiteDatabase database,
			String addressId) {
		String whereClause = "";
		String[] whereArgs = null;
		// With a null or empty addressId, whereClause stays empty, and SQLiteDatabase.delete then
		// removes every row in car_address. Callers can use this to clear the whole table.
		if (addressId != null && !addressId.equals("")) {
			whereClause = "address_id=?";
			whereArgs = new String[]{addressId};
		}
		// Unlike the other methods, this delete is not wrapped in try/catch, so any SQLite
		// exception reaches the caller.
		int result = database.delete("car_address", whereClause,
				whereArgs);
		Response<String> res = new Response<String>();
		if (result >= 0) {
			res.setCode("0");
			res.setMessage("");
		} else {
			res.setCode("1");
			res.setMessage("删除失败");
		}
		return res;
	}

	/**
	 * Each row must be a JSON object with all five keys. A missing key makes getString throw
	 * JSONException, and a non-object entry gives a null json and a NullPointerException. Either
	 * one aborts the whole list, and queryAddressInfo then reports failure.
	 */
	private List<Address> parseJsonArray(JSONArray array) throws JSONException {
		List<Address> list = new ArrayList<Address>();
		JSONObject json = null;
		for (int i = 0; i < array.length(); i++) {
			Address address = new Address();
			json = array.optJSONObject(i);
			address.setId(json.getString("ADDRESS_ID"));
			address.setParkAddress(json.getString("PARK_ADDRESS"));
			address.setParkAddressLatitude(json.getString("PARK_ADDR_LATITUDE"));
			address.setParkAddressLongitude(json.getString("PARK_ADDR_LONGITUDE"));
			address.setRemark(json.getString("REMARK"));
			list.add(address);
		}
		return list;
	}
}
