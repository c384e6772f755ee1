/*
 * Shows the names of the devices stored through DeviceDBM and keeps the matching Device objects in
 * a field, so a row's position indexes that list. The helper is opened in onCreate and closed in
 * onDestroy. load() rebuilds the list and adapter on every resume and after every delete, so a
 * device added or edited in SMSDeviceAdd shows up on return.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fw.gps.db.DeviceDBM;
import com.fw.gps.model.Device;
import com.fw.gtrack3g.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices kept on the phone for SMS control: add one, open one, or edit or delete one on a
 * long press. The list is read again on every resume.
 */
public class SMSDeviceList extends Activity {
	private DeviceDBM db;
	/**
	 * Replaced as a whole by each load. Listeners read it at tap time, so positions always match
	 * the adapter set last.
	 */
	private List<Device> list;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smsdevicelist);

		db = new DeviceDBM(this);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View button_add = findViewById(R.id.button_add);
		button_add.setVisibility(View.VISIBLE);
		button_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SMSDeviceList.this, SMSDeviceAdd.class));
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SMSDeviceList.this, SMSDevice.class);
				intent.putExtra("device", list.get(position));
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				String[] items = { getString(R.string.Edit_Device), getString(R.string.delete) };
				new AlertDialog.Builder(SMSDeviceList.this).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 is edit and item 1 is delete, in the order of the items array.
						if (which == 0) {
							Intent intent = new Intent(SMSDeviceList.this, SMSDeviceAdd.class);
							// Editing reuses SMSDeviceAdd, and the "device" extra is what tells it
							// to edit rather than add.
							intent.putExtra("device", list.get(position));
							startActivity(intent);
						} else {
							delete(list.get(position));
						}
					}
				}).show();
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}

	private void delete(final Device device) {
		new AlertDialog.Builder(this).setTitle(R.string.notice).setMessage(R.string.sure_to_delete)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reloads at once, because showing and dismissing a dialog does not run
						// onResume.
						db.delete(device);
						load();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	private void load() {
		list = db.query();
		List<String> names = new ArrayList<String>();
		for (Device device : list)
			names.add(device.name);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed last; nothing may query db after this point.
		db.closeDB();
	}
}
