/*
 * Declares the service range calls: fetch the ranges from the server, read, insert and delete them
 * in a database the caller passes in, and test whether a point lies inside the given ranges.
 */
package com.obmerex.easycar.dao;

import android.database.sqlite.SQLiteDatabase;

import com.baidu.mapapi.model.LatLng;
import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;
import com.obmerex.easycar.mode.ServiceRange;

import java.util.List;

/**
 * 服务范围：服务端的区域，本地 location_range 表，以及点是否在区域内
 */
public interface ServiceRangeDao {

	Response<List<ServiceRange>> queryRange(EpApplication ecf, SearchParam param);

	List<ServiceRange> queryRangeFromDB(SQLiteDatabase db);

	boolean insertRange(SQLiteDatabase db, List<ServiceRange> dataList);

	boolean deleteRange(SQLiteDatabase db);

	boolean isPolygonContainsPoint(List<ServiceRange> rangeList, LatLng mLatLng);
}
