/*
 * Manages service areas. It fetches them from the server, caches them in the location_range SQLite
 * table, reads them back, and tests whether a map point falls inside any of them. Each area
 * carries four corner strings in "lat,lng" form, and isPolygonContainsPoint turns them into a
 * quadrilateral. The database methods work on an SQLiteDatabase supplied by the caller and do not
 * close it.
 */
package com.obmerex.easycar.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.dao.ServiceRangeDao;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.ServiceRange;
import com.ky.android.library.http.HttpParam;
import com.ky.android.library.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceRangeDaoImpl implements ServiceRangeDao{
	 private final String TAG = ServiceRangeDaoImpl.class.getSimpleName();
	
	
	@Override
	public Response<List<ServiceRange>> queryRange(EpApplication ecf,
			SearchParam param) {
		Response<List<ServiceRange>> rs = new Response<List<ServiceRange>>();
		rs.setCode("1");
		rs.setMessage("查询服务范围失败");
		try{
			String href = HttpParam.httpPostParamsToXml("EW_GET_GOS", param.toListMap());
			String response = HttpUtil.httpGet(ecf, "GBK", href, false);
			if(null != response && !response.equals("")) {
				JSONObject jsonRoot = new JSONObject(response);
				String rscode = jsonRoot.getString("result_code");
				
				if("0".equals(rscode)) {
					jsonRoot = jsonRoot.optJSONObject("params");
					JSONArray jsonTables = jsonRoot.optJSONArray("tables");
					jsonRoot = jsonTables.getJSONObject(0);
					JSONArray jsonArray = jsonRoot.optJSONArray("rows");
					// Unlike the red packet and recharge queries, zero rows counts as success with
					// an empty list, so callers can tell "no areas" apart from a failed call.
					if(null != jsonArray && jsonArray.length() > 0) {
						List<ServiceRange> list = new ArrayList<ServiceRange>();
						ServiceRange range = null;
						for(int i=0;i<jsonArray.length();i++) {
							jsonRoot = jsonArray.getJSONObject(i);
							range = new ServiceRange();
							range.setGosName(jsonRoot.getString("gos_name"));
							range.setGosType(jsonRoot.getString("gos_type"));							
							range.setCenterCoordante(jsonRoot.getString("center_coordinate"));
							range.setRadius(jsonRoot.getString("radius"));
							range.setNortheast(jsonRoot.getString("northeast"));
							range.setNorthwest(jsonRoot.getString("northwest"));
							range.setSoutheast(jsonRoot.getString("southeast"));
							range.setSouthwest(jsonRoot.getString("southwest"));
						    
							list.add(range);
						}
						rs.setCode("0");
						rs.setMessage("");
						rs.setObject(list);
					}else {
						rs.setCode("0");
						rs.setMessage("");
						rs.setObject(new ArrayList<ServiceRange>());
					}
				}
			}
		}catch(Exception e) {
			Log.e(TAG, "查询服务范围失败：" + e);
			e.printStackTrace();
		}
		return rs;
	}
	
	@Override
	public List<ServiceRange> queryRangeFromDB(SQLiteDatabase db) {
		List<ServiceRange> serviceRangeList = new ArrayList<ServiceRange>();
		Cursor cursor = null;
		String[] columns ={"gos_name","gos_type","center_coordinate","radius","northeast","northwest","southeast","southwest"};
		// An empty selection with null arguments adds no WHERE clause, so every cached row is
		// returned.
		String selection = "";		
		String[] selectArs = null;
		try {
			cursor= db.query("location_range", columns, selection, selectArs, null,null, null);
			if(cursor !=null && cursor.getCount()>0){
				ServiceRange serviceRange = null;
				// getColumnIndex returns -1 for a missing column, and getString(-1) then throws.
				// The catch then returns only the rows collected before the error.
				int gos_name = cursor.getColumnIndex("gos_name");
				int gos_type = cursor.getColumnIndex("gos_type");
				int center_coordinate = cursor.getColumnIndex("center_coordinate");
				int radius= cursor.getColumnIndex("radius");
				int northeast = cursor.getColumnIndex("northeast");
				int northwest = cursor.getColumnIndex("northwest");
				int southeast = cursor.getColumnIndex("southeast");
				int southwest = cursor.getColumnIndex("southwest");
				for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){					
					serviceRange = new ServiceRange();
					serviceRange.setGosName(cursor.getString(gos_name));
					serviceRange.setGosType(cursor.getString(gos_type));
					serviceRange.setCenterCoordante(cursor.getString(center_coordinate));
					serviceRange.setRadius(cursor.getString(radius));
					serviceRange.setNortheast(cursor.getString(northeast));
					serviceRange.setNorthwest(cursor.getString(northwest));
					serviceRange.setSoutheast(cursor.getString(southeast));
					serviceRange.setSouthwest(cursor.getString(southwest));
					serviceRangeList.add(serviceRange);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// Closing in finally releases the cursor on both the normal path and the exception
			// path.
			if (cursor != null) {
				cursor.close();
			}
		}
		return serviceRangeList;
	}
	@Override
	public boolean insertRange(SQLiteDatabase db, List<ServiceRange> dataList) {
		boolean flag = true;
		// All inserts run in one transaction. insertOrThrow raises on the first failing row, and
		// ending the transaction without setTransactionSuccessful rolls back every row inserted
		// before it, so the method returns false with nothing written. An empty list commits
		// nothing and returns true.
		db.beginTransaction();
		try {
			for (int i = 0; i < dataList.size(); i++) {
				ContentValues cv = new ContentValues();
				ServiceRange serviceRange = dataList.get(i);
				cv.put("gos_name", serviceRange.getGosName());
				cv.put("gos_type", serviceRange.getGosType());
				cv.put("center_coordinate", serviceRange.getCenterCoordante());
				cv.put("radius", serviceRange.getRadius());
				cv.put("northeast", serviceRange.getNortheast());
				cv.put("northwest", serviceRange.getNorthwest());
				cv.put("southeast", serviceRange.getSoutheast());
				cv.put("southwest", serviceRange.getSouthwest());
				
				db.insertOrThrow("location_range", null, cv);
			}
			
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			flag = false ;
			e.printStackTrace();
			db.endTransaction();
		}
		return flag;
		
	}

	@Override
	public boolean deleteRange(SQLiteDatabase db) {
		String wc = "";
		String[] whereArgs=null;
		// An empty where clause deletes every row. The result is true only when at least one row
		// was removed, so clearing an already empty table returns false.
		int result = db.delete("location_range", wc, whereArgs);
		return result>0;
		
	}

	/**
	 * Returns true when the point lies in at least one area, when the list is null or empty, or
	 * when any corner string fails to parse. It returns false only when every area was checked and
	 * none contains the point.
	 */
	@Override
	public boolean isPolygonContainsPoint(List<ServiceRange> rangeList,LatLng mLatLng){
		boolean isInPolygon = true;
		if(rangeList == null){
			return true;
		}
		try {
			for (int i = 0; i < rangeList.size(); i++) {
				// Each corner is split on the comma and read latitude first: "39.9,116.4" gives
				// LatLng(39.9, 116.4). A string without a comma, or a null corner, throws and
				// falls into the catch, which returns true.
				String[] tempNorthwest = rangeList.get(i).getNorthwest().split(",");
				LatLng north_west = new LatLng(
						Double.parseDouble(tempNorthwest[0]),
						Double.parseDouble(tempNorthwest[1]));
				String[] tempSoutheast = rangeList.get(i).getSoutheast().split(",");
				LatLng south_east = new LatLng(
						Double.parseDouble(tempSoutheast[0]),
						Double.parseDouble(tempSoutheast[1]));
				String[] tempSouthwest = rangeList.get(i).getSouthwest().split(",");
				LatLng south_west = new LatLng(
						Double.parseDouble(tempSouthwest[0]),
						Double.parseDouble(tempSouthwest[1]));
				String[] tempNortheast = rangeList.get(i).getNortheast().split(",");
				LatLng north_east = new LatLng(
						Double.parseDouble(tempNortheast[0]),
						Double.parseDouble(tempNortheast[1]));
				// 构建顶点
				List<LatLng> pts = new ArrayList<LatLng>();
				// The order NW, SW, SE, NE walks around the edge of the quadrilateral instead of
				// crossing it, which the polygon test needs.
				pts.add(north_west);
				pts.add(south_west);
				pts.add(south_east);
				pts.add(north_east);
				// 判断点是否在多边形内
				isInPolygon = SpatialRelationUtil.isPolygonContainsPoint(pts,mLatLng);
				// Stops at the first area that contains the point; later areas are not checked.
				if(isInPolygon){
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "判断服务范围失败：", e);
			return true;
		}
		return isInPolygon;
	}

}
