/*
 * Shows a vehicle's OBD summary for today and its list of trips for a chosen day. loadData sends
 * the summary request with id 1 and loadTravelData sends the trip request with id 2, and both
 * answers come back through onWebServiceReceive, which branches on that id. A summary answer fills
 * the text views and starts a background thread that counts the shown score upward, posting each
 * step to fractionHandler on the main thread. A trip answer replaces list, which MyListAdapter
 * draws. Tapping a trip opens the history screen with its start and end times, and three buttons
 * open DeviceOBDCheck with a different viewtype.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gtrack3g.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceOBD extends Activity implements WebService.WebServiceListener{
	private List<JSONObject> list;
	private MyListAdapter myListAdapter;
	private ListView listView;
	/**
	 * The running score-count thread, kept so a new summary answer or onPause can interrupt it.
	 */
	private Thread fractionThread = null;
	/**
	 * fractionIndex is the value counted so far and fraction is the target score; the count thread
	 * writes fractionIndex and fractionHandler reads both.
	 */
	private int fractionIndex;
	private int fraction;
	private TextView textView_total_mileage,textView_today_mileage,textView_total_oil,textView_today_fuel,textView_hunderd_fuel,textView_current_fault,textView_Fraction;
	private TextView textView_Data;
	/**
	 * The selected day; it starts at today's midnight, the date picker changes its date, and
	 * loadTravelData overwrites its hour and minute before each trip request.
	 */
	private Date startTime;
	private Calendar startCalendar = Calendar.getInstance();
	private SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Builds the Time parameter of the trip request: date, then 24-hour hour and minute.
	 */
	private SimpleDateFormat sdfdate2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.obd);
		
		list = new LinkedList<JSONObject>();
		listView = (ListView)findViewById(R.id.listView_OBD);
		myListAdapter = new MyListAdapter(this);	
		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		textView_total_mileage = (TextView)findViewById(R.id.textView_total_mileage);
		textView_today_mileage = (TextView)findViewById(R.id.textView_today_mileage);
		textView_total_oil = (TextView)findViewById(R.id.textView_total_oil);
		textView_today_fuel = (TextView)findViewById(R.id.textView_today_fuel);
		textView_hunderd_fuel = (TextView)findViewById(R.id.textView_hunderd_fuel);
		textView_current_fault = (TextView)findViewById(R.id.textView_current_fault);
		textView_Fraction = (TextView)findViewById(R.id.textView_Fraction);
		textView_current_fault.setVisibility(View.GONE);
		
		textView_Data = (TextView)findViewById(R.id.textView_data);
		// Today with the hour, minute and second zeroed, so the date text and the first trip
		// request refer to today.
		startTime = new Date();
		startTime.setHours(0);
		startTime.setMinutes(0);
		startTime.setSeconds(0);
		// Seeds the calendar so the picker first opens on the same day as startTime.
		startCalendar.setTime(startTime);
		textView_Data.setText(sdfdate.format(startTime));
		textView_Data.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(DeviceOBD.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Only year, month and day are replaced, so the calendar keeps its time of
						// day; monthOfYear is zero-based, as Calendar.MONTH expects.
						startCalendar.set(Calendar.YEAR, year);
						startCalendar.set(Calendar.MONTH, monthOfYear);
						startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						startTime = startCalendar.getTime();
						textView_Data.setText(sdfdate.format(startTime));
						// A new date reloads only the trip list, not the summary.
						loadTravelData();
					}
				}
					, startCalendar.get(Calendar.YEAR)
						, startCalendar.get(Calendar.MONTH)
							, startCalendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		// The surrounding row opens the same picker with the same handling as the date text, so a
		// tap on either changes the day.
		findViewById(R.id.relativeLayout_data).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(DeviceOBD.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						startCalendar.set(Calendar.YEAR, year);
						startCalendar.set(Calendar.MONTH, monthOfYear);
						startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						startTime = startCalendar.getTime();
						textView_Data.setText(sdfdate.format(startTime));
						loadTravelData();
					}
				}
					, startCalendar.get(Calendar.YEAR)
						, startCalendar.get(Calendar.MONTH)
							, startCalendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});
		findViewById(R.id.button_Fraction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadData();
			}
		});
		
		findViewById(R.id.button_oil).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				// viewtype picks which key group DeviceOBDCheck shows; here 1, and the mileage and
				// driving buttons send 2 and 3.
				_intent.putExtra("viewtype", 1);
				_intent.setClass(DeviceOBD.this, DeviceOBDCheck.class);
				startActivity(_intent);
			}
		});
		
		findViewById(R.id.button_mileage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.putExtra("viewtype", 2);
				_intent.setClass(DeviceOBD.this, DeviceOBDCheck.class);
				startActivity(_intent);
			}
		});
		
		findViewById(R.id.button_driving).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.putExtra("viewtype", 3);
				_intent.setClass(DeviceOBD.this, DeviceOBDCheck.class);
				startActivity(_intent);
			}
		});
		// Both requests are sent at startup; their answers may arrive in either order because each
		// is told apart by its id.
		loadData();
		loadTravelData();
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {	
				// the single "no result" row has no trip behind it
				if(position >= list.size())
					return;
				Intent _intent = new Intent();
				_intent.setClass(DeviceOBD.this, DeviceHistoryViewG.class);
				try {
					// If a time field is missing, the exception is printed and the history screen
					// still opens with whichever extras were put.
					_intent.putExtra("start",list.get(position).getString("startTime") );
					_intent.putExtra("end", list.get(position).getString("endTime"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startActivity(_intent);
			}
		});
	}
	private void loadData()
	{
		// Id 1 marks the answer as the summary in onWebServiceReceive.
		WebService ws = new WebService(this, 1,(String) this.getResources().getText(R.string.loading),"GetCarTodayOBD");
		HashMap<String, Object> property = new HashMap<String,Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}
	private void loadTravelData()
	{
		WebService ws = new WebService(this, 2,(String) this.getResources().getText(R.string.loading),"GetTrip");
		HashMap<String, Object> property = new HashMap<String,Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		// The current clock's hour and minute are written into the selected day, so a day picked
		// at 14:05 is sent as that date followed by 14:05; this changes startTime itself but not
		// startCalendar.
		startTime.setHours(new Date().getHours());
		startTime.setMinutes(new Date().getMinutes());
		property.put("Time",sdfdate2.format(startTime));
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}
	/**
	 * State 0 fills the views for the given id. State 2002 shows a no-result message for the
	 * summary, or empties the trip list so the placeholder row appears. Any other state shows an
	 * error message. A JSONException is printed, and views already set before it stay set.
	 */
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");
			if(state == 0)
			{
				if(id==1)
				{
					textView_total_mileage.setText(jsonObject.getString("allDistance"));
					textView_today_mileage.setText(jsonObject.getString("todayDistance"));
					textView_total_oil.setText(jsonObject.getString("allOIL"));
					textView_today_fuel.setText(jsonObject.getString("todayOil"));
					textView_hunderd_fuel.setText(jsonObject.getString("Oil100"));		
					
					// The shown score restarts from 0 on every summary answer.
					textView_Fraction.setText("0");
					this.fractionIndex = 0;
					// score arrives as a string and is parsed as a decimal integer.
					this.fraction = Integer.parseInt(jsonObject.getString("score")); 
					// Stops the previous count, which ends at its next sleep, so two threads do
					// not keep stepping fractionIndex.
					if(fractionThread!=null){
						fractionThread.interrupt();
					}
					// counts the shown score up to its value in steps of 10
					fractionThread = new Thread(new Runnable(){
						@Override
						public void run() {
							// With score 85 the index goes 10, 20 … 90 and the loop ends because
							// 90 is not below 85; fractionHandler then shows 85 instead of 90.
							// With score 0 or less the loop never runs and the view stays at 0.
							while(fractionIndex<fraction){
								try {
									fractionIndex += 10;
									// fractionHandler was created with the activity on the main
									// thread, so the text view is updated there and not on this
									// thread.
									fractionHandler.sendEmptyMessage(0);
									Thread.sleep(75);
								} catch (InterruptedException e) {
									e.printStackTrace();
									break;
								}
							}
						}});
					fractionThread.start();
					// The fault line is shown only for a non-empty pid, and hidden again when a
					// reload reports none.
					if(jsonObject.getString("pid").length()>0)
					{
						textView_current_fault.setText(jsonObject.getString("pid"));
						textView_current_fault.setVisibility(View.VISIBLE);
					}
					else
					{
						textView_current_fault.setVisibility(View.GONE);
					}
				}
				else if(id==2)
				{
					// Each trip answer replaces the whole list, and the adapter is then told to
					// redraw.
					JSONArray jsonArray = jsonObject.getJSONArray("arr");
					this.list.clear();
					for(int i=0; i<jsonArray.length(); i++)
					{
						JSONObject item = jsonArray.getJSONObject(i);
						this.list.add(item);
					}
					myListAdapter.notifyDataSetChanged();
				}
			}
			else if(state==2002)
			{
				if(id == 1)
				{
					Toast.makeText(this, R.string.no_result, 3000).show();
				}
				else
				{
					// An emptied list makes getCount report the single no-result row.
					this.list.clear();
					myListAdapter.notifyDataSetChanged();
				}
			}
			else
				Toast.makeText(this, R.string.getdataerror, 3000).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private Handler fractionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Caps the shown value at the score, because the last step of 10 can go past it.
				if(fractionIndex<=fraction)
				{
					textView_Fraction.setText(String.valueOf(fractionIndex));
				}
				else
				{
					textView_Fraction.setText(String.valueOf(fraction));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected void onPause() {
		// Leaving the screen stops the count, and the text keeps whatever value it last reached.
		if(fractionThread!=null){
			fractionThread.interrupt();
		}
		super.onPause();
	}
	
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}
		
		public int getCount() {
			// An empty list still reports one row so that the no-result text shows; onItemClick
			// ignores taps on that row.
			return list.size() > 0 ? list.size() :1;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout _rl;
			// A recycled row is reused as it is, so both branches below set the end-time
			// visibility again.
			if (convertView == null) {
				LayoutInflater factory = LayoutInflater.from(mContext);
				_rl = (RelativeLayout) factory.inflate(R.layout.obd_list_item,
						parent,false);
			} else {
				_rl = (RelativeLayout) convertView;
			}
			
			TextView _startTime = (TextView) _rl.findViewById(R.id.list_item_textView_StartTime);
			TextView _endTIme = (TextView) _rl.findViewById(R.id.list_item_textView_EndTime);
			// Empty versus filled is decided by the list size, not by position, because an empty
			// list has only the one placeholder row.
			if(list.size() >0)
			{
				_endTIme.setVisibility(View.VISIBLE);
				try {
					_startTime.setText(list.get(position).getString("startTime"));
					_endTIme.setText(list.get(position).getString("endTime"));					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else
			{
				_startTime.setText(R.string.no_result);
				_endTIme.setVisibility(View.GONE);
			}		
			return _rl;
		}

	}
}
