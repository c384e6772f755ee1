/*
 * Shows the alarm messages for the logged-in user or the selected device as a paged list, and lets
 * a long press delete one. GetData asks the GetWarnList web method for the page in pageIndex, 30
 * rows at a time, and onWebServiceReceive appends the parsed rows to list, which the adapter
 * renders. Scrolling to the last row while idle loads the next page, and the load flag keeps a
 * second request from starting before a reply arrives. A delete is sent with request id 1, and the
 * same callback then removes the row remembered in selectItem. Back offers the same exit prompt as
 * the tab host, and its confirm button also stops the Alert service.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Alarm;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.service.Alert;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends Activity implements WebServiceListener{
	/**
	 * 1-based page number sent as PageNo. pageCount stays 0 until the first list reply, so no
	 * extra page loads before then.
	 */
	private int pageIndex=1;
	private int pageCount;
	private List<Alarm> list;
	private MyListAdapter myListAdapter;
	private ListView listView;
	/**
	 * One past the last visible row; for example, first row 22 with 8 rows showing gives 30.
	 */
	private int lastVisibleIndex;
	/**
	 * Position of the row a delete was asked for, or -1 when none is pending.
	 */
	private int selectItem = -1;
	/**
	 * True from the moment a list request is sent until any reply, list or delete, comes back.
	 */
	private boolean load=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);
		list=new LinkedList<Alarm>();
		listView=(ListView)findViewById(R.id.listView);
		myListAdapter=new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						// Loads the next page only when scrolling has stopped, the last row is on
						// screen, more pages exist and no request is outstanding. For example, 30
						// rows, lastVisibleIndex 30 and pageCount 3 fetch page 2.
						if (lastVisibleIndex == myListAdapter.getCount()&&pageIndex<pageCount&&!load) {
							pageIndex++;
							GetData();
						}
						break;
				}
			}
		});
		findViewById(R.id.button_refresh).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh empties the list, forgets a row waiting for its delete reply and restarts
				// at page 1.
				list.clear();
				selectItem = -1;
				myListAdapter.notifyDataSetChanged();
				pageIndex=1;
				GetData();
			}
		});
		listView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,int position, long arg3)
			{
				// Remembered so that the confirm button and the later reply know which row to act
				// on.
				selectItem = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(Message.this).setTitle(R.string.notice).setMessage(R.string.sure_to_delete)
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = builder.create();
				dialog.setButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Request id 1 routes the reply to the delete branch of
						// onWebServiceReceive; list requests use 0.
						WebService ws = new WebService(Message.this, 1, true, "ClearExceptionMessageByID");
						HashMap<String, Object> property = new HashMap<String, Object>();
						// Login type 0 sends the user id and any other type sends the selected
						// device, the same rule GetData uses.
						if(AppData.GetInstance(Message.this).getLoginType()==0){
							property.put("ID", AppData.GetInstance(Message.this).getUserId());
						}else{
							property.put("ID", AppData.GetInstance(Message.this).getSelectedDevice());
						}
						property.put("TypeID", AppData.GetInstance(Message.this).getLoginType());
						// The alarm's server id, not its list position, identifies the message to
						// clear.
						property.put("ExceptionID", list.get(selectItem).id);
						ws.addWebServiceListener(Message.this);
						ws.SyncGet(property);
						dialog.dismiss();
					}

				});
				dialog.setButton2(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
				dialog.show();
				return false;
			}
		});
		GetData();
	}
	/**
	 * Sets load before sending, so the scroll listener cannot start a second request while this
	 * one runs. Rows are appended and never replaced, so a caller that wants a fresh list must
	 * clear it first, as Refresh does.
	 */
	private void GetData(){
		load=true;
		WebService ws = new WebService(this, 0, true, "GetWarnList");
		HashMap<String, Object> property = new HashMap<String, Object>();
		if(AppData.GetInstance(this).getLoginType()==0){
			property.put("ID", AppData.GetInstance(this).getUserId());
		}else{
			property.put("ID", AppData.GetInstance(this).getSelectedDevice());
		}
		property.put("PageNo", pageIndex);
		// Page size; it must stay equal to the 30 used to compute pageCount from resSize.
		property.put("PageCount", 30);
		property.put("TypeID", AppData.GetInstance(this).getLoginType());
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("Language",getResources().getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		// Cleared for every reply, including delete replies and failures, so paging can resume.
		load=false;
		if(id==0){
			try {
				JSONObject jsonObject=new JSONObject(result);
				int state=jsonObject.getInt("state");
				if(state==0){
					JSONArray jsonArray=jsonObject.getJSONArray("arr");
					// Ceiling division: resSize 61 gives (61 + 29) / 30 = 3 pages, resSize 60
					// gives 2, and resSize 0 gives 0.
					pageCount=(jsonObject.getInt("resSize")+30-1)/30;
					int arrayLength=jsonArray.length();
					for(int i=0;i<arrayLength;i++){
						JSONObject item=jsonArray.getJSONObject(i);
						Alarm alarm=new Alarm();
						alarm.id=item.getInt("id");
						alarm.time=item.getString("createDate");
						alarm.reTime=item.getString("deviceDate");
						alarm.deviceName=item.getString("name");
						alarm.alarmType=item.getString("warn");
						list.add(alarm);
					}
					myListAdapter.notifyDataSetChanged();
				}else if(state==2002){
					Toast.makeText(this, R.string.no_result, 3000).show();
				}else{
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Rows parsed before the failing item are already in list, so the adapter is
				// refreshed to show them.
				myListAdapter.notifyDataSetChanged();
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		}else{
			// A delete reply with state 0 removes the row at selectItem, unless a refresh has
			// emptied the list since.
			try {
				if(new JSONObject(result).getInt("state")==0 && selectItem>=0){
					list.remove(selectItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			selectItem = -1;
			myListAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Reads list directly, so every change to list must be followed by notifyDataSetChanged for
	 * the ListView to match.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context  mContext;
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
			RelativeLayout _rl;
			// Reuses a recycled row when the ListView offers one. Colors are therefore set on
			// every call, because a recycled row keeps the colors of the alarm it last showed.
			if (convertView == null) {
				_rl = (RelativeLayout)(LayoutInflater.from(mContext).inflate(R.layout.message_list_item, parent, false));
			}else{
				_rl = (RelativeLayout)convertView;
			}
			TextView deviceName=(TextView)_rl.findViewById(R.id.list_item_textView_Name);
			deviceName.setText(list.get(position).deviceName);
			// Read alarms are drawn in grey (0x606060) and unread ones in black, and the same
			// choice is repeated for all three text fields.
			if (list.get(position).read) {
				deviceName.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			}else{
				deviceName.setTextColor(Color.BLACK);
			}
			TextView alarmType=(TextView)_rl.findViewById(R.id.list_item_textView_Status);
			alarmType.setText(list.get(position).alarmType);
			if (list.get(position).read) {
				alarmType.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			}else{
				alarmType.setTextColor(Color.BLACK);
			}
			TextView time=(TextView)_rl.findViewById(R.id.list_item_textView_SendTime);
			time.setText(list.get(position).time);
			if (list.get(position).read) {
				time.setTextColor(Color.rgb(0x60, 0x60, 0x60));
			}else{
				time.setTextColor(Color.BLACK);
			}
			return _rl;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){      
		// Only the first Back press (repeat count 0) opens the prompt. Back is always consumed,
		// while other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			dialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	protected void dialog() { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage(R.string.sure_to_exit); 
		builder.setTitle(R.string.notice); 
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
				// Stops the Alert service first, then kills the process.
				Intent sIntent = new Intent(Message.this, Alert.class); 
				stopService(sIntent); 
				android.os.Process.killProcess(android.os.Process.myPid());
			} 
		}); 
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			} 
		}); 

		builder.create().show(); 
	} 
}
