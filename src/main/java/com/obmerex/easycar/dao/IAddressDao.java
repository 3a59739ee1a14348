/*
 * Declares address operations in two groups. Calls that take the application and a parameter
 * object list, add, share and delete addresses on the server. Calls that take an open SQLite
 * database list the local rows, insert one item or a whole list, and delete by address id.
 */
package com.obmerex.easycar.dao;

import android.database.sqlite.SQLiteDatabase;

import com.obmerex.easycar.EpApplication;
import com.obmerex.easycar.mode.Address;
import com.obmerex.easycar.mode.Response;
import com.obmerex.easycar.mode.SearchParam;

import java.util.List;

/**
 * 洗车地址：服务端的地址，以及本地 car_address 表
 */
public interface IAddressDao {

	Response<List<Address>> queryAddressInfo(EpApplication application, SearchParam searchParam);

	Response<String> addAddressInfo(EpApplication application, SearchParam searchParam);

	Response<String> shareAddressInfo(EpApplication application, SearchParam searchParam);

	Response<String> deleteAddressInfo(EpApplication application, SearchParam searchParam);

	Response<List<Address>> queryAddressInfoFromDB(SQLiteDatabase database);

	Response<String> addAddressInfoToDB(SQLiteDatabase database, Address item);

	Response<String> addAddressInfoToDB(SQLiteDatabase database, List<Address> listSource);

	Response<String> deleteAddressInfoFromDB(SQLiteDatabase database, String addressId);
}
