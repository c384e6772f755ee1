/*
 * Provides one form for adding an SMS-managed device or editing one passed in through the "device"
 * extra, storing the result through DeviceDBM. When the extra is present the form is pre-filled
 * and the IMEI field is locked. On confirm, every field is validated; then either a new Device is
 * inserted after a duplicate-IMEI check, or the existing one is updated and returned to the caller
 * with RESULT_OK.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.db.DeviceDBM;
import com.fw.gps.model.Device;
import com.fw.gtrack3g.R;

import java.util.ArrayList;

public class SMSDeviceAdd extends Activity {
	EditText editText_DeviceName;
	EditText editText_IMEICode;
	EditText editText_PhoneNumber;
	Spinner spinner_DeviceType;

	DeviceDBM db;
	/**
	 * Null means add mode, non-null means edit mode; it is set from the intent extra near the end
	 * of onCreate.
	 */
	Device device;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smsdevicenew);
		
		db = new DeviceDBM(this);
		
		// 返回
		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// 添加监控对象
		findViewById(R.id.button_Confirm).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 判断是否为空
						if (editText_DeviceName.getText().toString().trim().length()==0) {
							
							Toast.makeText(SMSDeviceAdd.this, R.string.Device_name_cannot_be_empty, 3000).show();
							
						} else if (editText_IMEICode.getText().toString().trim().length()==0) {
							
							Toast.makeText(SMSDeviceAdd.this, R.string.IMEI_code_cannot_be_empty, 3000).show();
							
						} else if (editText_PhoneNumber.getText().toString().trim().length()==0) {
							
							Toast.makeText(SMSDeviceAdd.this, R.string.SIM_No_cannot_be_empty, 3000).show();
							
						} else if (spinner_DeviceType.getSelectedItemPosition()==0) {
							
							// Position 0 is the "Device_Type" prompt item built below, so a real
							// type must be chosen (positions 1 to 4).
							Toast.makeText(SMSDeviceAdd.this, R.string.Please_select_the_device_type, 3000).show();
							
						} else {
							
							if (device == null) {
								
								// 判断是否已经存在
								if (db.exists(editText_IMEICode.getText().toString().trim())) {

									Toast.makeText(SMSDeviceAdd.this, R.string.The_device_is_exists, 3000).show();

									return;
								}
								
								// The device type is stored as the spinner position, and
								// setSelection relies on this same mapping when editing.
								// Reordering the items array changes what stored values mean.
								Device ndevice = new Device(
										editText_DeviceName.getText().toString().trim(), 
										editText_IMEICode.getText().toString().trim(), 
										editText_PhoneNumber.getText().toString().trim(), 
										spinner_DeviceType.getSelectedItemPosition());
								
								ArrayList<Device> list = new ArrayList<Device>();
								list.add(ndevice);
								db.add(list);
							} else {
								// The IMEI is not copied back: it is the record's identity and its
								// field is disabled in edit mode.
								device.name = editText_DeviceName.getText().toString().trim();
								device.mobile = editText_PhoneNumber.getText().toString().trim();
								device.devicetype = spinner_DeviceType.getSelectedItemPosition();
								db.update(device) ;
								
								Intent intent=new Intent();
								intent.putExtra("device", device);
								// Only edit mode returns a result with the updated device. Add
								// mode finishes without setting one.
								SMSDeviceAdd.this.setResult(Activity.RESULT_OK, intent);
							}
							
							finish();
						}
					}
				});
		
		// Assigned after the listeners are attached, which works because the click handler only
		// runs once onCreate has returned.
		editText_DeviceName = (EditText)findViewById(R.id.editText_DeviceName);
		editText_IMEICode = (EditText)findViewById(R.id.editText_IMEICode);
		editText_PhoneNumber = (EditText)findViewById(R.id.editText_PhoneNumber);
		spinner_DeviceType = (Spinner)findViewById(R.id.spinner_DeviceType);

		String[] items = { getResources().getString(R.string.Device_Type), getResources().getString(R.string.Person),
				getResources().getString(R.string.Car), "OBD", getResources().getString(R.string.long_standby_time)};
		ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
		spinner_DeviceType.setAdapter(aa);

		device = (Device)getIntent().getSerializableExtra("device");
		
		if (device!=null)
		{
			((TextView) findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.Edit_Device));
			
			editText_DeviceName.setText(device.name);
			editText_IMEICode.setText(device.imei);
			editText_IMEICode.setEnabled(false);
			editText_PhoneNumber.setText(device.mobile);
			spinner_DeviceType.setSelection(device.devicetype);
		}
	}
}
