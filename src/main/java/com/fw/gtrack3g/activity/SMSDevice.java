/*
 * Reads the Device passed in the "device" extra and titles the screen with its name. Each of the
 * three buttons forwards that same Device to another activity: the records button opens
 * SMSDeviceRecords, and the common and general buttons both open SMSDeviceCommand with a "type"
 * extra.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fw.gps.model.Device;
import com.fw.gtrack3g.R;

/**
 * Command menu of one device (the "device" extra; its sendtype says SMS or server): the common
 * and the general command lists, and the SMS commands sent to it.
 */
public class SMSDevice extends Activity implements View.OnClickListener {
	private Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smsdevice);

		// A caller must pass "device", as SMSDeviceList does, because the next line reads its
		// name.
		device = (Device) getIntent().getSerializableExtra("device");
		((TextView) findViewById(R.id.textView_Title)).setText(device.name);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_common).setOnClickListener(this);
		findViewById(R.id.button_general).setOnClickListener(this);
		findViewById(R.id.button_records).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("device", device);
		// One listener serves all three buttons and tells them apart by view id.
		if (v.getId() == R.id.button_records) {
			intent.setClass(this, SMSDeviceRecords.class);
		} else {
			intent.setClass(this, SMSDeviceCommand.class);
			// Only button_common and button_general reach this branch, so type is 0 for common and
			// 1 for general.
			intent.putExtra("type", v.getId() == R.id.button_common ? 0 : 1);
		}
		startActivity(intent);
	}
}
