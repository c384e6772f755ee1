/*
 * Stores, changes and reads device rows in the device table, keyed in practice by imei. The
 * constructor opens a writable database that stays open until closeDB; every other method uses
 * that one handle.
 */
package com.fw.gps.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fw.gps.model.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceDBM {
	private DBHelper helper;
	private SQLiteDatabase db;
	
	public DeviceDBM(Context context){
		helper = new DBHelper(context);
		db = helper.getWritableDatabase();
	}

	/**
	 * The whole list is written in one transaction, so either all rows are inserted or, if any
	 * insert throws, none are. An empty list commits nothing.
	 */
	public void add(List<Device> list) {
		db.beginTransaction();
		try{
			for(Device item : list){
				// Values are positional: after the null _id they must follow the column order
				// name, imei, mobile, devicetype.
				db.execSQL("INSERT INTO device VALUES(null, ?, ?, ?, ?)", new Object[]{item.name, item.imei, item.mobile, item.devicetype});
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * The imei is the match key and is not itself changed; every row carrying that imei gets the
	 * new name, mobile and devicetype.
	 */
	public void update(Device device) {
		ContentValues cv = new ContentValues();
		cv.put("name", device.name);
		cv.put("mobile", device.mobile);
		cv.put("devicetype", device.devicetype);
		db.update("device", cv, "imei = ?", new String[]{device.imei});
	}
	
	public void delete(Device device){
		Log.i("DBDel", device.imei);
		db.delete("device", "imei = ?", new String[]{device.imei});
	}
	
	/**
	 * Any row with the imei counts.
	 */
	public boolean exists(String imei){
		Cursor c = db.rawQuery("SELECT * FROM device where imei= ?", new String[]{imei});
		if(c.moveToNext()){
			c.close();
			return true;
		}
		c.close();
		return false;
	}

	/**
	 * Builds one Device per row from the full table in storage order; deviceId, model and sendtype
	 * are not stored, so they keep their defaults.
	 */
	public List<Device> query() {
		ArrayList<Device> list = new ArrayList<Device>();
		Cursor c = queryTheCursor();
		while(c.moveToNext()){
			Device device = new Device();
			device._id = c.getInt(c.getColumnIndex("_id"));
			device.name = c.getString(c.getColumnIndex("name"));
			device.devicetype = c.getInt(c.getColumnIndex("devicetype"));
            device.mobile = c.getString(c.getColumnIndex("mobile"));
            device.imei = c.getString(c.getColumnIndex("imei"));
			list.add(device);
		}
		c.close();
		return list;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryTheCursor(){
		return db.rawQuery("SELECT * FROM device", null);
	}
	
	public void closeDB(){
		db.close();
	}
}
