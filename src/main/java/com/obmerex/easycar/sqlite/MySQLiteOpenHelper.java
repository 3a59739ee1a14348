/*
 * Opens the app's SQLite database under the fixed name from Constants and creates four tables:
 * car, wash address, user and location range. getInstance hands out a single shared helper.
 * onUpgrade re-runs onCreate, whose "if not exists" clauses leave existing tables and rows as they
 * are, so an upgrade adds missing tables but never changes columns.
 */
package com.obmerex.easycar.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obmerex.easycar.util.Constants;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {
	private MySQLiteOpenHelper(Context context, int version_db) {
		super(context, Constants.DB_NAME, null, version_db);
	}

	/**
	 * The first caller's context and version win; later calls that pass another version still get
	 * this same helper.
	 */
	private static MySQLiteOpenHelper slop = null;

	public static synchronized MySQLiteOpenHelper getInstance(Context context, int version_db) {
		if (slop == null) {
			slop = new MySQLiteOpenHelper(context, version_db);
		}
		return slop;
	}

	// 创建数据库表
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 车辆信息
		db.execSQL("create table if not exists car_basic_info " + "(myid INTEGER PRIMARY KEY AUTOINCREMENT,"+"car_id NTEXT,car_number NTEXT,car_type NTEXT,car_color NTEXT);");
		// 洗车地址
		db.execSQL("create table if not exists car_address" + "(myid INTEGER PRIMARY KEY AUTOINCREMENT,"+"address_id NTEXT,park_address NTEXT,park_add_longitude NTEXT,park_add_latitude NTEXT,remark NTEXT);");
		db.execSQL("create table if not exists user" + "(myid INTEGER PRIMARY KEY AUTOINCREMENT,"+"cus_id NTEXT,cus_name NTEXT,phone NTEXT);");
		db.execSQL("create table if not exists location_range" + "(myid INTEGER PRIMARY KEY AUTOINCREMENT,"+"gos_name NTEXT,gos_type NTEXT,center_coordinate NTEXT,radius NTEXT,northwest NTEXT,southwest NTEXT,northeast NTEXT,southeast NTEXT);");
	}

	// SQLite数据库，数据库版本更改时
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			String message = "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data";
			Log.w("new_db", message);
			onCreate(db);
		}

	}
}
