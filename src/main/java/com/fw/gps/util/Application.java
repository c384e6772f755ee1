/*
 * Keeps a global handle to the running application and a cached copy of the device list JSON
 * array, which is persisted as text through AppData. At startup it installs the crash handler and
 * turns on request logging only for debuggable builds.
 */
package com.fw.gps.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application {
	private static Application mInstance=null;
	public boolean m_bKeyRight=true;

	private static JSONArray _deviceListArray;
	
	public static JSONArray GetDeviceListArray()
	{
		// Parses lazily from the stored text's "arr" member; if parsing fails the cache stays
		// null, null is returned, and the next call tries again.
		if(_deviceListArray==null)
		{
			try {
				_deviceListArray= new JSONObject(AppData.GetInstance(mInstance).getDeviceListArray()).getJSONArray("arr");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		return _deviceListArray;
	}
	
	/**
	 * The in-memory array and the stored text json are set separately, so the caller must pass
	 * matching data.
	 */
	public void SetDeviceListArray(JSONArray arr,String json)
	{
		_deviceListArray=arr;
		AppData.GetInstance(mInstance).setDeviceListArray(json);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Must be assigned before GetDeviceListArray or SetDeviceListArray run, because both pass
		// it to AppData.
		mInstance=this;			//初始化全局变量  
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// WebService reads isLog to decide whether to log request and reply bodies.
		AppData.GetInstance(getApplicationContext()).isLog = isApkDebugable(getApplicationContext());
	}

	public static boolean isApkDebugable(Context context) {
	    boolean b = false;
	    try {
	        ApplicationInfo info= context.getApplicationInfo();
	        // Any exception while reading the flags leaves the answer false.
	        b= (0 != (info.flags &ApplicationInfo.FLAG_DEBUGGABLE));
	    }catch (Exception e) {
	    }
	    return b;
	}

	public static Application getInstance()
	{
		return mInstance;
	}	
}
