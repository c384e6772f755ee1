/*
 * Logs commands in the send table and reads them back per device imei. Like DeviceDBM, it holds
 * one writable handle from construction until closeDB.
 */
package com.fw.gps.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fw.gps.model.Send;

import java.util.ArrayList;
import java.util.List;

public class SendDBM {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public SendDBM(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * A single insert wrapped in a transaction; the values follow the column order imei, time,
	 * sendtype, command, description.
	 */
	public void add(Send item) {
		db.beginTransaction();
		try{
			db.execSQL("INSERT INTO send VALUES(null, ?, ?, ?, ? ,?)", new Object[]{item.imei, item.time, item.sendtype, item.command, item.description});
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * Returns the entries for one imei newest first, since a higher _id means a later insert. _id
	 * itself is not copied into the Send objects.
	 */
	public List<Send> query(String imei) {
		ArrayList<Send> list = new ArrayList<Send>();
		Cursor c = db.rawQuery("SELECT * FROM send where imei= ? order by _id desc", new String[]{imei});
		while(c.moveToNext()){
			Send item = new Send();
			item.imei = c.getString(c.getColumnIndex("imei"));
			item.time = c.getString(c.getColumnIndex("time"));
			item.sendtype = c.getInt(c.getColumnIndex("sendtype"));
			item.command = c.getString(c.getColumnIndex("command"));
			item.description = c.getString(c.getColumnIndex("description"));
			list.add(item);
		}
		c.close();
		return list;
	}
	
	public void closeDB(){
		db.close();
	}
}
