/*
 * Lists detailed OBD readings for the selected device, limited to one group of fields chosen by
 * the caller's viewtype. onCreate sends a single detail request, and the answer reaches
 * onWebServiceReceive, which offers each field to AddList in a fixed order. AddList drops keys
 * outside the current group, then turns the kept ones into OBDP rows with a localized title and a
 * value with its unit appended. MyListAdapter draws those rows as name and value pairs.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.OBDP;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gtrack3g.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOBDCheck extends Activity implements WebService.WebServiceListener{
	private List<OBDP> list;
	private MyListAdapter myListAdapter;
	private ListView listView;
	/**
	 * Read from the intent, with 0 when it is absent. Values 0 to 3 choose a key group in AddList,
	 * and any other value lets every field through, including isNormal and pidInfo, which are in
	 * no group.
	 */
	int viewtype;
	/**
	 * These four arrays are the key groups for viewtype 0, 1, 2 and 3.
	 */
	private String []listOnkey = {"dpdy","sw","zs","gzdjl","dy","yjjgz","wjjgz","ryyw"};
	private String []listOil = {"dshyl","pjyh","zhyl","dchyl","bglyh"};
	private String []listMileage = {"zlc","dclc","xslc"};
	private String []listDriving = {"rqdsj","dcjssj","dcdssj","cs","zdcs","jscs","fdjqd"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.obd_check);
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		viewtype = getIntent().getIntExtra("viewtype", 0);
		list = new LinkedList<OBDP>();
		listView = (ListView)findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);	
		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		
		// Only one request is made, so list is filled once and never cleared.
		WebService ws = new WebService (this, 1,(String) this.getResources().getText(R.string.loading), "GetCarNewOBDDetail");
		HashMap<String, Object> property = new HashMap<String,Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
		
	} 
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");
			if(state == 0)
			{
				// The call order sets the row order. Since AddList filters before reading, a
				// missing key outside the current group causes no error; a missing key inside it
				// throws and stops the later rows.
				AddList(jsonObject, "isNormal",R.string.obd_isnormal,"");
				AddList(jsonObject, "pidInfo",R.string.obd_fault_information,"");
				AddList(jsonObject, "dpdy",R.string.obd_battery_voltage,"V");
				AddList(jsonObject, "sw",R.string.obd_water,"\ufffd\ufffdC");
				AddList(jsonObject, "zs",R.string.obd_engine_speed,"");
				AddList(jsonObject, "cs",R.string.obd_speed,"km/h");
				AddList(jsonObject, "zdcs",R.string.obd_max_speed,"km/h");
				AddList(jsonObject, "jscs",R.string.obd_hard_acceleration_times,"");
				AddList(jsonObject, "fdjqd",R.string.obd_engine_running_time,"s");
				AddList(jsonObject, "gzdjl",R.string.obd_driving_distance_after_fault_lights,"");
				AddList(jsonObject, "ryyw",R.string.obd_fuel_level,"%");
				AddList(jsonObject, "dy",R.string.obd_control_module_voltage,"V");
				AddList(jsonObject, "dshyl",R.string.obd_single_idle_fuel_consumption,"ML");
				AddList(jsonObject, "pjyh",R.string.obd_average_fuel_consumption,"L");
				AddList(jsonObject, "zhyl",R.string.obd_total_fuel_consumption,"L");
				AddList(jsonObject, "dchyl",R.string.obd_one_way_fuel_consumption,"ML");
				AddList(jsonObject, "zlc",R.string.obd_total_mileage,"km");
				AddList(jsonObject, "dclc",R.string.obd_single_mileage,"km");
				AddList(jsonObject, "xslc",R.string.obd_mileage_after_install,"km");
				AddList(jsonObject, "rqdsj",R.string.obd_hot_start_time,"s");
				AddList(jsonObject, "bglyh",R.string.obd_hunderd_fuel_under_the_current_speed,"(l/100km)");
				AddList(jsonObject, "dcjssj",R.string.obd_singel_driving_time,"s");
				AddList(jsonObject, "dcdssj",R.string.obd_singel_idle_time,"s");
				AddList(jsonObject, "yjjgz",R.string.obd_resolved_failure_code,"");
				AddList(jsonObject, "wjjgz",R.string.obd_Unresolved_failure_code,"");				
				// The list is refreshed once, after every row has been added. If a JSONException
				// is thrown part way, the catch refreshes it with the rows added so far.
				myListAdapter.notifyDataSetChanged();
			}
			else
			{
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Shows the rows already added before the failing field, along with the error message.
			myListAdapter.notifyDataSetChanged();
			Toast.makeText(this, R.string.getdataerror, 3000).show();
		}
	}
	
	/**
	 * A linear scan with an exact, case-sensitive match.
	 */
	private boolean isExists(String []list,String key)
	{
		for(int i=0; i<list.length; i++)
		{
			if(list[i].equals(key))
				return true;
		}
		return false;
	}
	/**
	 * title is a string resource id. Unit is appended to the raw value and is ignored for
	 * isNormal.
	 */
	private void AddList(JSONObject item,String key,int title,String Unit) throws JSONException
	{
		// The switch has no default, so for a viewtype outside 0 to 3 no key is skipped.
		switch (this.viewtype)
		{
			case 0:
				if(!isExists(listOnkey, key))
					return;	
				break;
			case 1:
				if(!isExists(listOil, key))
					return;	
				break;
			case 2:
				if(!isExists(listMileage, key))
					return;	
				break;
			case 3:
				if(!isExists(listDriving, key))
					return;	
				break;
		}
		
		OBDP obd = new OBDP();
		obd.key = key;
		obd.title = this.getResources().getString(title);
		if(key.equals("isNormal"))
		{
			// A value of exactly "1" shows the normal text; anything else, including "0" or an
			// empty string, shows the abnormal text.
			if(item.getString(key).equals("1"))
				obd.value = this.getResources().getString(R.string.obd_normal);
			else
				obd.value = this.getResources().getString(R.string.obd_abnormal);
		}
		else
		{
			// Value and unit are joined with no space, so "12.5" with "V" becomes "12.5V".
			obd.value = item.getString(key)+Unit;
		}
		list.add(obd);
	}
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}
		@Override
		public int getCount() {
			// No placeholder row is used, so an empty or failed answer leaves the list blank.
			return  list.size();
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
			RelativeLayout _rl;
			// A recycled row keeps its layout and only gets its two texts replaced.
			if (convertView == null) {
				LayoutInflater factory = LayoutInflater.from(mContext);
				_rl = (RelativeLayout) factory.inflate(R.layout.obd_check_list_item,
						parent,false);
			} else {
				_rl = (RelativeLayout) convertView;
			}		
			TextView v = (TextView) _rl.findViewById(R.id.list_item_textView_Name);
			v.setText(list.get(position).title);	
			v = (TextView) _rl.findViewById(R.id.list_item_textView_Value);
			v.setText(list.get(position).value);	
			return _rl;
		}

	}
	
}
