/*
 * Lists the devices from Application.GetDeviceListArray by their "name" field. A tap saves that
 * device's "id", "name" and "sendCommand" into AppData before broadcasting "com.fw.gps.device".
 * Back never closes the tab directly: it opens a confirm dialog, and confirming stops the Alert
 * service and then kills the process.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.service.Alert;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main's device tab: the devices cached at sign-in, by name. Tapping one selects it and sends the
 * broadcast on which Main shows the Home tab.
 */
public class DeviceList extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicelist);

		// Final so that the click listener reads this same array. Rows are added in array order,
		// so a row's position is its index here.
		final JSONArray devices = Application.GetDeviceListArray();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < devices.length(); i++)
			names.add(devices.optJSONObject(i).optString("name"));
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject item = devices.getJSONObject(position);
					// The three writes run in order, so if "sendCommand" is missing, the id and
					// name are already saved but no broadcast is sent.
					AppData.GetInstance(DeviceList.this).setSelectedDevice(item.getInt("id"));
					AppData.GetInstance(DeviceList.this).setSelectedDeviceName(item.getString("name"));
					AppData.GetInstance(DeviceList.this).setCommand(item.getString("sendCommand"));
					sendBroadcast(new Intent("com.fw.gps.device"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first event of a held Back key opens the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		// Back is always reported as handled, so the activity never finishes on Back by itself.
		// Other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopService(new Intent(DeviceList.this, Alert.class));
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
