/*
 * Shows account details for the user whose id AppData holds. onCreate sends one GetUserInfo
 * request with that id and the time zone, registering this activity as the listener.
 * onWebServiceReceive fills six text views from the reply, or shows a toast when the state is not
 * 0.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gtrack3g.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Activity implements WebService.WebServiceListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userinfo);
		
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo.this.finish();
			}
		});
		

    	WebService webService = new WebService(UserInfo.this, 1, (String) getResources().getText(R.string.loading), "GetUserInfo");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("UserID", AppData.GetInstance(UserInfo.this).getUserId());
		property.put("TimeZones",AppData.GetInstance(UserInfo.this).getTimeZone());
		webService.addWebServiceListener(UserInfo.this);
		webService.SyncGet(property);
	
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		// The id argument is not checked, so any result is parsed as JSON. Text that is not
		// JSON only prints a stack trace.
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status=jsonObject.getInt("state");
			// All six keys are read with getString, which throws JSONException when a key is
			// missing, so the views after that key keep their layout text.
			if(status == 0){	
				((TextView)findViewById(R.id.textView_customername)).setText(jsonObject.getString("name"));
				((TextView)findViewById(R.id.textView_username)).setText(jsonObject.getString("loginName"));
				((TextView)findViewById(R.id.textView_contact)).setText(jsonObject.getString("contact"));
				((TextView)findViewById(R.id.textView_contactphone)).setText(jsonObject.getString("phone"));
				((TextView)findViewById(R.id.textView_email)).setText(jsonObject.getString("email"));
				((TextView)findViewById(R.id.textView_address)).setText(jsonObject.getString("address"));
			}else {
				// Every non-zero state gets the same generic error toast, with no distinction
				// between codes.
				Toast.makeText(UserInfo.this, R.string.getdataerror, 3000).show();
			}		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
