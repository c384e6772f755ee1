/*
 * Lets the user pick which alarm kinds are reported and how alerts are signalled, sends that
 * choice to the server, and keeps it locally once the server accepts it. onCreate fills the check
 * boxes from values stored in AppData. onCheckedChanged ties the sound and vibration boxes to the
 * master switch. save posts an eleven-field "1"/"0" string through a WebService "SetWarn" call.
 * onWebServiceReceive writes that string and the related flags back to AppData only when the
 * reply's state is 0.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gtrack3g.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSet extends Activity implements CompoundButton.OnCheckedChangeListener,WebService.WebServiceListener {
	CheckBox checkBox_alarmVibration;
	CheckBox checkBox_alarmOffline;
	CheckBox checkBox_alarmAlert;// 报警总开关
	CheckBox checkBox_alarmSOS;
	CheckBox checkBox_alarmLowPower;
	CheckBox checkBox_alarmDisPower;
	CheckBox checkBox_alarmZoneIn;
	CheckBox checkBox_alarmZoneOut;
	CheckBox checkBox_alertSound;// 声音
	CheckBox checkBox_alertVibration;// 震动
	CheckBox checkBox_alarmExpire;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmset);
		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		
		findViewById(R.id.button_save).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						save();
					}
				});
		
		checkBox_alarmVibration = (CheckBox) findViewById(R.id.checkBox_alarmVibration);
		checkBox_alarmOffline = (CheckBox) findViewById(R.id.checkBox_alarmOffline);
		checkBox_alarmSOS= (CheckBox) findViewById(R.id.checkBox_alarmSOS);
		checkBox_alarmLowPower= (CheckBox) findViewById(R.id.checkBox_alarmLowPower);
		checkBox_alarmDisPower= (CheckBox) findViewById(R.id.checkBox_alarmDisPower);
		checkBox_alarmZoneIn= (CheckBox) findViewById(R.id.checkBox_alarmZoneIn);
		checkBox_alarmZoneOut= (CheckBox) findViewById(R.id.checkBox_alarmZoneOut);
		checkBox_alarmExpire = (CheckBox) findViewById(R.id.checkBox_alarmExpire);
		// The stored value uses the same dash-joined layout that save builds, for example
		// "1-1-0-1-0-1-1-1-0-0-1". It needs at least eleven numeric fields, or the split and parse
		// below throw.
		String alarmSetString = AppData.GetInstance(this).getAlarmSet2();
		String[] alarmSetStringA = alarmSetString.split("-");
		
		// Indices 3 to 10 match save's order: SOS, offline, low power, zone in, zone out, power
		// cut, expiry, vibration alarm. Fields 0 to 2 are skipped because the master, sound and
		// vibration switches are read from their own AppData flags below.
		checkBox_alarmSOS.setChecked(Integer.parseInt(alarmSetStringA[3])==1);
		checkBox_alarmOffline.setChecked(Integer.parseInt(alarmSetStringA[4])==1);
		checkBox_alarmLowPower.setChecked(Integer.parseInt(alarmSetStringA[5])==1);
		checkBox_alarmZoneIn.setChecked(Integer.parseInt(alarmSetStringA[6])==1);
		checkBox_alarmZoneOut.setChecked(Integer.parseInt(alarmSetStringA[7])==1);
		checkBox_alarmDisPower.setChecked(Integer.parseInt(alarmSetStringA[8])==1);
		checkBox_alarmExpire.setChecked(Integer.parseInt(alarmSetStringA[9])==1);
		checkBox_alarmVibration.setChecked(Integer.parseInt(alarmSetStringA[10])==1);
		
		checkBox_alarmAlert = (CheckBox) findViewById(R.id.checkBox_alarmAlert);
		checkBox_alertSound = (CheckBox) findViewById(R.id.checkBox_alertSound);
		checkBox_alertVibration = (CheckBox) findViewById(R.id.checkBox_alertVibration);
		checkBox_alarmAlert.setChecked(AppData.GetInstance(this).getAlarmAlert());
		checkBox_alertSound.setChecked(AppData.GetInstance(this).getAlertSound());
		checkBox_alertVibration.setChecked(AppData.GetInstance(this).getAlertVibration());
		// Applies the master-switch rule once at start-up, because the listeners are attached only
		// afterwards and do not fire for these initial setChecked calls.
		if(!checkBox_alarmAlert.isChecked())
		{
			checkBox_alertSound.setChecked(false);
			checkBox_alertVibration.setChecked(false);
			checkBox_alertSound.setEnabled(false);
			checkBox_alertVibration.setEnabled(false);
		}
		checkBox_alarmAlert.setOnCheckedChangeListener(this);
		checkBox_alertSound.setOnCheckedChangeListener(this);
		checkBox_alertVibration.setOnCheckedChangeListener(this);
	}

	/**
	 * Shared by all three alert boxes, but only the master switch's state decides anything.
	 * Unchecking sound or vibration here fires this method again, and that repeat call takes the
	 * same branch, so it ends there.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if(!checkBox_alarmAlert.isChecked())
		{
			checkBox_alertSound.setChecked(false);
			checkBox_alertVibration.setChecked(false);
			checkBox_alertSound.setEnabled(false);
			checkBox_alertVibration.setEnabled(false);
		}
		else
		{
		    // Re-enabling does not restore the earlier checks, so sound and vibration stay off
		    // until the user ticks them again.
		    checkBox_alertSound.setEnabled(true);
	        checkBox_alertVibration.setEnabled(true);
		}
	}
	
	private void save()
	{
		// The id 1 and the method name "SetWarn" go to WebService. The reply arrives in
		// onWebServiceReceive, because this activity is registered as the listener just before
		// SyncGet.
		WebService ws = new WebService(AlarmSet.this, 1, (String) getResources()
				.getText(R.string.loading), "SetWarn");
		HashMap<String,Object> property = new HashMap<String,Object>();
		// Login type 0 sends the user id; any other login type sends the selected device, and
		// TypeID tells the server which one it is.
		if(AppData.GetInstance(this).getLoginType()==0)
			property.put("ID", AppData.GetInstance(this).getUserId());
		else
			property.put("ID", AppData.GetInstance(this).getSelectedDevice());
		property.put("TypeID", AppData.GetInstance(this).getLoginType());
		// Field order here is the layout onCreate parses by index, so reordering it breaks reading
		// the saved value back.
		property.put("WarnStr", 
				(checkBox_alarmAlert.isChecked()?"1":"0")+"-"+
				(checkBox_alertSound.isChecked()?"1":"0")+"-"+
				(checkBox_alertVibration.isChecked()?"1":"0")+"-"+
				(checkBox_alarmSOS.isChecked()?"1":"0")+"-"+
				(checkBox_alarmOffline.isChecked()?"1":"0")+"-"+
				(checkBox_alarmLowPower.isChecked()?"1":"0")+"-"+
				(checkBox_alarmZoneIn.isChecked()?"1":"0")+"-"+
				(checkBox_alarmZoneOut.isChecked()?"1":"0")+"-"+
				(checkBox_alarmDisPower.isChecked()?"1":"0")+"-"+
				(checkBox_alarmExpire.isChecked()?"1":"0")+"-"+
				(checkBox_alarmVibration.isChecked()?"1":"0")
				);
		ws.addWebServiceListener(AlarmSet.this);
		ws.SyncGet(property);
	}
	public void onWebServiceReceive(String method, int id,
			String result) {
		try {
			JSONObject json = new JSONObject(result);
			int state = json.getInt("state");
			// Only state 0 counts as success. Any other state shows an error toast and leaves
			// AppData unchanged, and a malformed reply is only logged.
			if (state == 0) {
				AppData.GetInstance(this).setAlarmSet2((checkBox_alarmAlert.isChecked()?"1":"0")+"-"+
						(checkBox_alertSound.isChecked()?"1":"0")+"-"+
						(checkBox_alertVibration.isChecked()?"1":"0")+"-"+
						(checkBox_alarmSOS.isChecked()?"1":"0")+"-"+
						(checkBox_alarmOffline.isChecked()?"1":"0")+"-"+
						(checkBox_alarmLowPower.isChecked()?"1":"0")+"-"+
						(checkBox_alarmZoneIn.isChecked()?"1":"0")+"-"+
						(checkBox_alarmZoneOut.isChecked()?"1":"0")+"-"+
						(checkBox_alarmDisPower.isChecked()?"1":"0")+"-"+
						(checkBox_alarmExpire.isChecked()?"1":"0")+"-"+
						(checkBox_alarmVibration.isChecked()?"1":"0")
						);
				// Four-character form with inverted bits: a checked box gives "0". For example,
				// vibration alarm on and offline off gives "0111"; the last two characters are
				// always "1".
				AppData.GetInstance(this).setAlarmSet((checkBox_alarmVibration
						.isChecked() ? "0" : "1")
						+ (checkBox_alarmOffline.isChecked() ? "0" : "1")
						+ "1" + "1");
				AppData.GetInstance(this).setAlarmAlert(checkBox_alarmAlert.isChecked());
				AppData.GetInstance(this).setAlertSound(checkBox_alertSound.isChecked());
				AppData.GetInstance(this).setAlertVibration(checkBox_alertVibration.isChecked());
				Toast.makeText(this, R.string.saveSucess, 3000).show();
			} else {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
