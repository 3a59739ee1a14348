/*
 * Declares car operations in the same two groups as the address DAO: server calls that take the
 * application and parameters, and local database calls that list cars, add one or many and delete
 * by car id.
 */
package com.obmerex.easycar.dao;

import android.database.sqlite.SQLiteDatabase;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.Car;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;

import java.util.List;

/**
 * 车辆信息：服务端的车辆，以及本地 car_basic_info 表
 */
public interface ICarDao {

	Response<List<Car>> queryCarInfo(EpApplication app, SearchParam param);

	Response<String> addCarInfo(EpApplication app, SearchParam param);

	Response<String> deleteCarInfo(EpApplication app, SearchParam param);

	Response<List<Car>> queryCarInfoFromDB(SQLiteDatabase database);

	Response<String> addCarInfoToDB(SQLiteDatabase database, Car car);

	Response<String> addCarInfoToDB(SQLiteDatabase database, List<Car> list);

	Response<String> deleteCarInfoFromDB(SQLiteDatabase database, String carId);
}
