/*
 * Typed getters and setters over one private SharedPreferences file named "AppData", each pair
 * bound to a single key. A getter returns a fixed default when its key has never been written.
 * GetInstance hands out one shared object that holds that file, and every setter writes it at once
 * with commit(), so a read straight after a set sees the new value.
 */
package com.fw.gps.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences so they outlive the process. One instance serves
 * the whole process whatever Context it is asked with, worker threads included.
 */
public class AppData {
	private static AppData _object;
	/**
	 * Held only to be compared in GetInstance; it is always the application context, so holding it
	 * keeps no Activity alive.
	 */
	private Context context;
	private SharedPreferences sp;
	/**
	 * Not stored in the preferences: it lasts only as long as this instance, and a fresh instance
	 * starts with it false.
	 */
	public boolean isLog;

	/**
	 * Synchronized, so two threads calling at once cannot each build an instance. The comparison
	 * uses the application context rather than the caller's, so an Activity and a Service asking
	 * in turn get the same object. A new object is made only when the application context itself
	 * differs.
	 */
	public static synchronized AppData GetInstance(Context content) {
		Context app = content.getApplicationContext();
		if (_object == null || _object.context != app)
			_object = new AppData(app);
		return _object;
	}

	private AppData(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
	}

	public String getServer() {
		return sp.getString("Server", "");
	}

	public void setServer(String value) {
		// commit() writes to storage before it returns, on the caller's thread, and every setter
		// below works the same way.
		sp.edit().putString("Server", value).commit();
	}

	public String getServerPath() {
		return sp.getString("ServerPath", "");
	}

	public void setServerPath(String value) {
		sp.edit().putString("ServerPath", value).commit();
	}

	public boolean getLoginRemember() {
		return sp.getBoolean("LoginRemember", false);
	}

	public void setLoginRemember(boolean value) {
		sp.edit().putBoolean("LoginRemember", value).commit();
	}

	public int getLoginType() {
		return sp.getInt("LoginType", 0);
	}

	public void setLoginType(int value) {
		sp.edit().putInt("LoginType", value).commit();
	}

	public String getUserName() {
		return sp.getString("UserName", "");
	}

	public void setUserName(String value) {
		sp.edit().putString("UserName", value).commit();
	}

	public String getUserPass() {
		return sp.getString("UserPass", "");
	}

	public void setUserPass(String value) {
		sp.edit().putString("UserPass", value).commit();
	}

	public int getMapType() {
		return sp.getInt("MapType", 0);
	}

	public void setMapType(int value) {
		sp.edit().putInt("MapType", value).commit();
	}

	public int getUserId() {
		return sp.getInt("UserId", 0);
	}

	public void setUserId(int value) {
		sp.edit().putInt("UserId", value).commit();
	}

	public String getTimeZone() {
		return sp.getString("TimeZone", "");
	}

	public void setTimeZone(String value) {
		sp.edit().putString("TimeZone", value).commit();
	}

	/**
	 * 0, the default, means no device is selected, and Alert only polls when this is above 0.
	 */
	public int getSelectedDevice() {
		return sp.getInt("SelectedDevice", 0);
	}

	public void setSelectedDevice(int value) {
		sp.edit().putInt("SelectedDevice", value).commit();
	}

	public String getSelectedDeviceName() {
		return sp.getString("SelectedDeviceName", "");
	}

	public void setSelectedDeviceName(String value) {
		sp.edit().putString("SelectedDeviceName", value).commit();
	}

	public int getSelectedDeviceModel() {
		return sp.getInt("SelectedDeviceModel", 0);
	}

	public void setSelectedDeviceModel(int value) {
		sp.edit().putInt("SelectedDeviceModel", value).commit();
	}

	public String getCommand() {
		return sp.getString("Command", "");
	}

	public void setCommand(String value) {
		sp.edit().putString("Command", value).commit();
	}

	public boolean getAlarmAlert() {
		return sp.getBoolean("AlarmAlert", false);
	}

	public void setAlarmAlert(boolean value) {
		sp.edit().putBoolean("AlarmAlert", value).commit();
	}

	public boolean getAlertSound() {
		return sp.getBoolean("AlertSound", false);
	}

	public void setAlertSound(boolean value) {
		sp.edit().putBoolean("AlertSound", value).commit();
	}

	public boolean getAlertVibration() {
		return sp.getBoolean("AlertVibration", false);
	}

	public void setAlertVibration(boolean value) {
		sp.edit().putBoolean("AlertVibration", value).commit();
	}

	public String getAlarmSet() {
		// When unset this returns "1111". Alert sends the string unchanged as FilterWarn on each
		// status poll.
		return sp.getString("AlarmSet", "1111");
	}

	public void setAlarmSet(String value) {
		sp.edit().putString("AlarmSet", value).commit();
	}

	public String getAlarmSet2() {
		// Kept and returned as one string; nothing here splits or checks its hyphen-separated
		// parts.
		return sp.getString("AlarmSet2", "0-0-0-1-1-1-1-1-1-1-1");
	}

	public void setAlarmSet2(String value) {
		sp.edit().putString("AlarmSet2", value).commit();
	}

	public String getSMSPass() {
		return sp.getString("SMSPass", "");
	}

	public void setSMSPass(String value) {
		sp.edit().putString("SMSPass", value).commit();
	}

	public String getDeviceListArray() {
		// The default is a JSON object whose "arr" array is empty, so a caller that parses it
		// finds no devices instead of failing on a missing value.
		return sp.getString("DeviceListArray", "{\"arr\":[]}");
	}

	public void setDeviceListArray(String value) {
		sp.edit().putString("DeviceListArray", value).commit();
	}
}
