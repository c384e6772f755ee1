/*
 * Shows the selected device's details and lets the user edit five of them in place. onCreate hides
 * the edit fields and requests GetDeviceDetail with tag 0; the reply fills both the read-only text
 * views and the edit fields. The save button's first press swaps the text views for edit fields,
 * and a second press sends UpdateDevice with tag 1 and the trimmed field values.
 * onWebServiceReceive tells the two replies apart by that tag. On a completed save it copies the
 * edited values back to the text views and returns to view mode.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.fw.gtrack3g.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends Activity implements WebServiceListener{
	/**
	 * False while the text views are shown; true while the edit fields are shown and the next save
	 * press will submit.
	 */
	private boolean isEdit = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
              
        setContentView(R.layout.deviceinfo);
        
        findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        findViewById(R.id.button_save).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            	// First press: swap to the edit fields and show the save icon. The fields already
            	// hold the values loaded from the server.
            	if(!isEdit){
            		findViewById(R.id.textView_devicecarno).setVisibility(View.GONE);
            		findViewById(R.id.textView_devicename).setVisibility(View.GONE);
            		findViewById(R.id.textView_devicephone).setVisibility(View.GONE);
            		findViewById(R.id.textView_devicecontact).setVisibility(View.GONE);
            		findViewById(R.id.textView_devicecontactphone).setVisibility(View.GONE);
            		
            		findViewById(R.id.editText_devicecarno).setVisibility(View.VISIBLE);
            		findViewById(R.id.editText_devicename).setVisibility(View.VISIBLE);
            		findViewById(R.id.editText_devicephone).setVisibility(View.VISIBLE);
            		findViewById(R.id.editText_devicecontact).setVisibility(View.VISIBLE);
            		findViewById(R.id.editText_devicecontactphone).setVisibility(View.VISIBLE);
            		isEdit = true;
            		findViewById(R.id.button_save).setBackgroundResource(R.drawable.save);
            	}else{
            		// Tag 1 marks this request as the update, so onWebServiceReceive routes its
            		// reply to the save branch.
            		WebService ws = new WebService(DeviceInfo.this, 1, (String) DeviceInfo.this.getResources().getText(R.string.loading), "UpdateDevice");

        			HashMap<String, Object> property = new HashMap<String, Object>();
        			property.put("DeviceID", AppData.GetInstance(DeviceInfo.this).getSelectedDevice());
        			// Values are trimmed before sending; the device id comes from the current
        			// selection, not from a field.
        			property.put("DeviceName", ((EditText)findViewById(R.id.editText_devicename)).getText().toString().trim());
        			property.put("CarNum", ((EditText)findViewById(R.id.editText_devicecarno)).getText().toString().trim());
        			property.put("PhoneNumbe", ((EditText)findViewById(R.id.editText_devicephone)).getText().toString().trim());
        			property.put("CarUserName", ((EditText)findViewById(R.id.editText_devicecontact)).getText().toString().trim());
        			property.put("CellPhone", ((EditText)findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());

        			ws.addWebServiceListener(DeviceInfo.this);
        			ws.SyncGet(property);
                    
        		}
            }
        });
        
        // The edit fields start hidden so the screen opens in view mode, matching isEdit being
        // false.
        findViewById(R.id.editText_devicecarno).setVisibility(View.GONE);
        findViewById(R.id.editText_devicename).setVisibility(View.GONE);
        findViewById(R.id.editText_devicephone).setVisibility(View.GONE);
        findViewById(R.id.editText_devicecontact).setVisibility(View.GONE);
        findViewById(R.id.editText_devicecontactphone).setVisibility(View.GONE);
        
    	// Tag 0 marks the detail load.
    	WebService ws = new WebService(DeviceInfo.this, 0, (String) DeviceInfo.this.getResources().getText(R.string.loading), "GetDeviceDetail");

		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(DeviceInfo.this).getSelectedDevice());
        property.put("TimeZones", AppData.GetInstance(DeviceInfo.this).getTimeZone());

		ws.addWebServiceListener(DeviceInfo.this);
		ws.SyncGet(property);
    }

	@Override
	public void onWebServiceReceive(String cmd, int which, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");
			// which is the tag given to the WebService: 0 for the detail load and 1 for the save.
			if(which == 0){
				// State 0 fills the text views with all eight fields and the edit fields with the
				// five editable ones, so edit mode starts from the current values.
				if(state == 0){
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicename)).setText(jsonObject.getString("name"));
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicesn)).setText(jsonObject.getString("sn"));
					((TextView)DeviceInfo.this.findViewById(R.id.textView_deviceexpreid)).setText(jsonObject.getString("hireExpireTime"));
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicecarno)).setText(jsonObject.getString("carNum"));
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicemodel)).setText(jsonObject.getString("type"));
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicephone)).setText(jsonObject.getString("phone"));	
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicecontact)).setText(jsonObject.getString("userName"));
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicecontactphone)).setText(jsonObject.getString("cellPhone"));
					
					((EditText)DeviceInfo.this.findViewById(R.id.editText_devicename)).setText(jsonObject.getString("name"));
					((EditText)DeviceInfo.this.findViewById(R.id.editText_devicecarno)).setText(jsonObject.getString("carNum"));
					((EditText)DeviceInfo.this.findViewById(R.id.editText_devicephone)).setText(jsonObject.getString("phone"));
					((EditText)DeviceInfo.this.findViewById(R.id.editText_devicecontact)).setText(jsonObject.getString("userName"));
					((EditText)DeviceInfo.this.findViewById(R.id.editText_devicecontactphone)).setText(jsonObject.getString("cellPhone"));
				}else{
                	// On a failed load the views keep their layout defaults and only a toast is
                	// shown.
                	Toast.makeText(DeviceInfo.this, R.string.getdataerror,3000).show();
				}
			}else{
				// 2003 shows the car-number-exists toast and stays in edit mode, so the user can
				// correct the value and press save again.
				if(state == 2003){
                    Toast.makeText(DeviceInfo.this, R.string.carno_exists,3000).show();
				}else if(state == 2005){
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicecarno)).setText(((EditText)findViewById(R.id.editText_devicecarno)).getText().toString().trim());
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicename)).setText(((EditText)findViewById(R.id.editText_devicename)).getText().toString().trim());
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicephone)).setText(((EditText)findViewById(R.id.editText_devicephone)).getText().toString().trim());
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicecontact)).setText(((EditText)findViewById(R.id.editText_devicecontact)).getText().toString().trim());
					((TextView)DeviceInfo.this.findViewById(R.id.textView_devicecontactphone)).setText(((EditText)findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());
	        		// 2005 is handled as a completed save. The trimmed edits are copied into the
	        		// text views above, and here the text views are shown again while the edit
	        		// fields are hidden.
	        		findViewById(R.id.textView_devicecarno).setVisibility(View.VISIBLE);
	        		findViewById(R.id.textView_devicename).setVisibility(View.VISIBLE);
	        		findViewById(R.id.textView_devicephone).setVisibility(View.VISIBLE);
	        		findViewById(R.id.textView_devicecontact).setVisibility(View.VISIBLE);
	        		findViewById(R.id.textView_devicecontactphone).setVisibility(View.VISIBLE);
	        		
	        		findViewById(R.id.editText_devicecarno).setVisibility(View.GONE);
	        		findViewById(R.id.editText_devicename).setVisibility(View.GONE);
	        		findViewById(R.id.editText_devicephone).setVisibility(View.GONE);
	        		findViewById(R.id.editText_devicecontact).setVisibility(View.GONE);
	        		findViewById(R.id.editText_devicecontactphone).setVisibility(View.GONE);
	        		Toast.makeText(DeviceInfo.this, R.string.saveSucess,3000).show();
	        		// Icon and flag go back to view mode, so the next press starts editing again.
	        		findViewById(R.id.button_save).setBackgroundResource(R.drawable.edit);
        			isEdit = false;
                }else{
                    // Any other state keeps edit mode open with the entered values still in the
                    // fields.
                    Toast.makeText(DeviceInfo.this, R.string.savefailed,3000).show();
                }
			}
		} catch (JSONException e) {
			// A reply that is not valid JSON or has no state is only logged; the screen keeps its
			// current mode.
			e.printStackTrace();
		}
	}
}
