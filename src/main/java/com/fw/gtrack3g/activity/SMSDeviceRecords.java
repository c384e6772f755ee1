/*
 * Lists the SMS commands recorded for one device, each shown by its localized name and send time.
 * onCreate builds a map from raw command text to display name and attaches the adapter. onResume
 * reloads the device's records from SendDBM by IMEI each time the screen comes forward. The screen
 * requires a "device" extra, because onResume reads its IMEI.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fw.gps.db.SendDBM;
import com.fw.gps.model.Device;
import com.fw.gps.model.Send;
import com.fw.gtrack3g.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SMSDeviceRecords extends Activity {
	/**
	 * Keys are the raw command strings as stored in send records, and values are localized names.
	 * Lookup is exact and case-sensitive, so "SOS" and "sos," are separate entries.
	 */
	private HashMap<String, String> dictCommand;
	private Device device;
	private List<Send> list;
	private ListView listView;
	private MyListAdapter myListAdapter;
	
	SendDBM db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smsdevicerecords);

		db = new SendDBM(this);
		
		// 返回
		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// A stored command with no exact key here gets null from the map, and its name cell shows
		// no text.
		dictCommand = new HashMap<String, String>();
		addDictCommand(R.string.Set_Master_number, "adm");
		addDictCommand(R.string.Delete_Master_number, "adm%@,");
		addDictCommand(R.string.Set_SOS_number, "sos,");
		addDictCommand(R.string.Delete_SOS_number, "sos,,");
		addDictCommand(R.string.Search_SOS_number, "SOS");
		addDictCommand(R.string.Revise_password, "pwd");
		addDictCommand(R.string.ARM, "111");
		addDictCommand(R.string.DimARM, "000");
		addDictCommand(R.string.Oil_on, "666");
		addDictCommand(R.string.Oil_off, "555");
		addDictCommand(R.string.Set_APN, "apn");
		addDictCommand(R.string.Set_Auto_ARM_after_open_and_rest_10_mins, "auto1");
		addDictCommand(R.string.Auto_DisARM_after_closed_and_rest_10_mins, "auto0");
		addDictCommand(R.string.Start_engine_cut_ARM_by_external_power, "pwr1");
		addDictCommand(R.string.Close_engine_cut_ARM_by_external_power, "pwr0");
		addDictCommand(R.string.Shake_alarm_timespan, "tim");
		addDictCommand(R.string.Shake_alarm, "vib");
		addDictCommand(R.string.SOS_alarm, "sos%@");
		addDictCommand(R.string.Set_Move_Alarm, "move");
		addDictCommand(R.string.Disable_Move_Alarm, "move0");
		addDictCommand(R.string.Set_OverSpeed_alarm, "spd");
		addDictCommand(R.string.Disable_OverSpeed_alarm, "spd0");
		addDictCommand(R.string.SMS_GPRS_mode, "gprs");
		addDictCommand(R.string.Real_time_location_query, "123");
		addDictCommand(R.string.Lat_lon_positioning_and_web_links, "where");
		addDictCommand(R.string.Set_auto_continuous_positioningSMS_mode, "t");
		addDictCommand(R.string.Disable_auto_continuous_positioningSMS_mode, "notn");
		addDictCommand(R.string.Set_GEO_Fence, "stockade");
		addDictCommand(R.string.Delete_GEO_Fence, "nostockade");
		addDictCommand(R.string.Listen_and_talk, "222");
		addDictCommand(R.string.Server_setting, "DOMAIN");
		addDictCommand(R.string.Restart, "RST");
		addDictCommand(R.string.Restore_factory_settings, "format");
		addDictCommand(R.string.Language, "LAG");
		addDictCommand(R.string.Timezone, "time");
		addDictCommand(R.string.Set_Sleep_mode, "SLP");
		addDictCommand(R.string.Disable_sleep, "SLP,");
		addDictCommand(R.string.Set_shake_alarm_times, "almcall");
		addDictCommand(R.string.Set_monitor_mode, "201");
		addDictCommand(R.string.Set_positioning_mode, "301");
		addDictCommand(R.string.Check_Current_Status, "STATUS");
		addDictCommand(R.string.Check_network_parameter, "PARAM1");
		addDictCommand(R.string.Check_other_parameter, "PARAM2");
		addDictCommand(R.string.Auto_ARM_time, "acclt");
		addDictCommand(R.string.Auto_DisARM_time, "accrt");
		addDictCommand(R.string.Move_upload_frequency, "run");
		addDictCommand(R.string.Rest_upload_frequency, "stop");
		addDictCommand(R.string.ACC_ON, "accon");
		addDictCommand(R.string.ACC_OFF, "accoff");
		addDictCommand(R.string.close_door, "DC");
		addDictCommand(R.string.open_door, "DO");
		addDictCommand(R.string.GPS_work_hours, "gpswh");
		addDictCommand(R.string.GPS_on, "gpson");
		addDictCommand(R.string.GPS_off, "gpsoff");
		addDictCommand(R.string.upload_interval, "uploadi");
		addDictCommand(R.string.timing_upload, "timingup");
		addDictCommand(R.string.Sleep_Model, "sleep");
		addDictCommand(R.string.vibration_sensitivity, "vibxyz");
		
		// Must be non-null: onResume, which always follows onCreate, reads device.imei.
		device = (Device)getIntent().getSerializableExtra("device");
		
		listView = (ListView) findViewById(R.id.listView);

		// An empty list keeps getCount() at 0 until onResume loads the real records.
		list = new ArrayList<Send>();
		myListAdapter = new MyListAdapter(this);

		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);

	}
	
	/**
	 * The arguments come in reverse order to the map: the resource id becomes the value and the
	 * command string becomes the key. A repeated key keeps only the last name.
	 */
	private void addDictCommand(int value, String key) {
		dictCommand.put(key, getResources().getString(value));
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The field is replaced with a fresh query result rather than modified. This works because
		// the adapter reads the field on every call, not a copy of it.
		list = db.query(device.imei);
		
		// Telling the adapter here redraws the rows after each resume, including when returning
		// from another screen.
		myListAdapter.notifyDataSetChanged();
	}

	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout row;
			// A recycled row is reused as is. Both text views are overwritten below, so no old
			// content remains.
			if (convertView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(mContext);
				row = (RelativeLayout)inflater.inflate(R.layout.message_list_item, parent, false);
			}
			else
			{
				row = (RelativeLayout)convertView;
			}


			TextView commandName = (TextView)row.findViewById(R.id.list_item_textView_Name);
			commandName.setText(dictCommand.get(list.get(position).command));
			
			TextView sendTime = (TextView)row.findViewById(R.id.list_item_textView_Status);
			sendTime.setText(list.get(position).time);
			return row;
		}
	}
}
