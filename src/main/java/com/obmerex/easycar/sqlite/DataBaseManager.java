package com.obmerex.easycar.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared database for the whole process. Opens are counted: the first openDatabase opens it,
 * and it is closed only when the last caller has called closeDatabase, so screens and background
 * tasks can use it at the same time. Every openDatabase must be paired with closeDatabase.
 */
public class DataBaseManager {

	private static DataBaseManager instance = null;

	private SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	private int openCounter = 0;

	private DataBaseManager(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	/**
	 * Only the first call's helper is kept, as with MySQLiteOpenHelper.getInstance.
	 */
	public static synchronized DataBaseManager getInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DataBaseManager(helper);
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		openCounter++;
		if (openCounter == 1) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		openCounter--;
		if (openCounter == 0) {
			database.close();
			database = null;
		}
	}
}
