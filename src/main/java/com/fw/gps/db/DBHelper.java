/*
 * Opens the local "sms.db" SQLite database and creates its two tables, device and send, the first
 * time the file is created. DeviceDBM and SendDBM each build their own helper over this same file.
 */
package com.fw.gps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "sms.db";
	
	/**
	 * onCreate runs only when the database file does not exist yet, so a change to the table
	 * statements reaches only fresh installs.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public DBHelper(Context context){
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// imei is not declared unique; DeviceDBM matches rows by imei, so duplicates are possible
		// and each one is affected by its updates and deletes.
		db.execSQL("CREATE TABLE IF NOT EXISTS device(_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, imei VARCHAR, mobile VARCHAR, devicetype int);");
		db.execSQL("CREATE TABLE IF NOT EXISTS send(_id INTEGER PRIMARY KEY AUTOINCREMENT, imei VARCHAR, time VARCHAR, sendtype INTEGER, command VARCHAR, description VARCHAR);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
