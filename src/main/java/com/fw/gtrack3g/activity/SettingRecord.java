/*
 * Shows a paged list of command records for the device held in AppData, lets the user send one of
 * four preset commands, and waits for the device's reply. onCreate enables each command button
 * from a dash-separated flag string, asks for device details and loads page one. Every server
 * reply comes back through onWebServiceReceive, which appends list pages, starts reply polling
 * after a send, or builds the Device that the two other-command buttons pass to SMSDevice. The
 * list, page counters and load flag are shared by the scroll listener, the refresh button and the
 * reply handler. Polling runs through Handler messages, with a Timer as a 50 s backstop that
 * dismisses the waiting dialog.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Device;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gtrack3g.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the commands sent to the selected device, sends the four fixed commands, and polls for the
 * device's answer. The int passed to each WebService matches the id branches in
 * onWebServiceReceive: 0 for the command list, 1 for a sent command, 2 for GetResponse and 100 for
 * device details.
 */
public class SettingRecord extends Activity implements WebService.WebServiceListener {

	private ListView 							listView;//定义ListView对象

	/**
	 * One past the index of the last row on screen, as set by onScroll; it equals the adapter
	 * count only when the last row is visible, which is the trigger for loading the next page.
	 */
	private int 								lastVisibleIndex;
	private MyListAdapter						myListAdapter;
	/**
	 * Rows from every page fetched so far, in arrival order; each load of page 1 is preceded by
	 * clearing it, and later pages are appended.
	 */
	private List<JSONObject> 					list;
	/**
	 * 1-based page number sent as PageNo; the scroll listener raises it only while it is below
	 * pageCount.
	 */
	private int									pageIndex=1;
	/**
	 * Set only from a status-0 command list reply and stays 0 before that, so scrolling cannot
	 * request a second page until the first reply has arrived.
	 */
	private int 								pageCount;//总页数
	private int 								selectItem=-1;
	/**
	 * True from each GetData call until any server reply arrives, whatever its id; it stops the
	 * scroll listener from requesting a page while one is pending.
	 */
	private boolean 							load=false;
	/**
	 * Waiting dialog shown after a command is accepted; it is null whenever no dialog is up, which
	 * the Timer task checks before showing its timeout toast.
	 */
	private ProgressDialog 						loadingProgressDialog;
	/**
	 * Id returned by SendCommandByAPP and sent as CommandID by every GetResponse poll.
	 */
	private int									commandId;
	private	Button								button_setfence,button_removefence,button_oilon,button_oiloff;
	/**
	 * Model number from GetDeviceDetail, used only to pick device.devicetype.
	 */
	private int									deviceModel;
	/**
	 * Null until a GetDeviceDetail reply with state 0; the two other-command buttons do nothing
	 * while it is null.
	 */
	Device 										device;
	/**
	 * Backstop timer for the current command; a new send cancels the previous one, and its task
	 * sets this back to null when it fires.
	 */
	Timer 										timer;
	
	
	/**
	 * Shows the non-cancelable waiting dialog. The Handler is built without a Looper argument, so
	 * it runs on the thread that constructed the activity, and messages sent from the Timer thread
	 * are handled there too.
	 */
	private Handler 							loadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				
				loadingProgressDialog = new ProgressDialog(SettingRecord.this);
				loadingProgressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	};
	
	/**
	 * Dismisses and clears the waiting dialog; a later message finds it null and does nothing, so
	 * the timer and the reply paths can each send one.
	 */
	private Handler 							loadingDialogDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				
				if (loadingProgressDialog!=null) {
					loadingProgressDialog.dismiss();		
					loadingProgressDialog = null;
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	};
	
	/**
	 * Number of GetResponse queries made for the current command; it is reset to 1 on each
	 * accepted send and capped at 3 in the id 2 branch.
	 */
	private int getResponseTimes;
	/**
	 * Each message issues one GetResponse query for commandId with id 2, so its reply reaches the
	 * id 2 branch, which decides whether to post another.
	 */
	private Handler 							getResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				
				WebService webService=new WebService(SettingRecord.this, 2, false, "GetResponse");
				HashMap<String, Object> properties = new HashMap<String, Object>();
				properties.put("CommandID", commandId);
				properties.put("TimeZones",AppData.GetInstance(SettingRecord.this).getTimeZone());
				webService.addWebServiceListener(SettingRecord.this);
				webService.SyncGet(properties);
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	};
	
	/**
	 * Reloads the list from page 1 after a command is answered, so the new response text and
	 * status show in its row.
	 */
	private Handler 							getListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				
				list.clear();
				pageIndex=1;
				
				GetData();
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingrecord);
		
		list = new LinkedList<JSONObject>();
		
		// The adapter reads the shared list directly; after the list changes, notifyDataSetChanged
		// must be called for the rows to update.
		listView = (ListView) this.findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);
        listView.setAdapter(myListAdapter);
        listView.setCacheColorHint(Color.TRANSPARENT);// 停止滚动后显示的颜色
        listView.setTextFilterEnabled(true);// 允许过滤
        
        // 用于在滚动时加载更多数据
        listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		    	lastVisibleIndex = firstVisibleItem + visibleItemCount;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					//手指一滑动完再执行
			        if (lastVisibleIndex == myListAdapter.getCount()&& pageIndex < pageCount && !load) {
			        	pageIndex++;
				        GetData();
			        }
					break;
				}
			}
        	
        });
		
		findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Clears before reloading because the id 0 branch only appends.
				list.clear();
				pageIndex=1;
				GetData();
			}
		});
		
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingRecord.this.finish();
			}
		});
		
		button_setfence = (Button)findViewById(R.id.button_setfence);
		button_removefence = (Button)findViewById(R.id.button_removefence);
		button_oilon = (Button)findViewById(R.id.button_oilon);
		button_oiloff = (Button)findViewById(R.id.button_oiloff);
		// All four start disabled and are enabled only by the stored command flags below, so an
		// empty or short flag string leaves every command button off.
		button_setfence.setEnabled(false);
		button_removefence.setEnabled(false);
		button_oilon.setEnabled(false);
		button_oiloff.setEnabled(false);
		
		if(AppData.GetInstance(SettingRecord.this).getCommand().length()>0){
			// Example: "1-0-1-0" enables oil-off and set-fence only, since parts are read in the
			// order oil-off, oil-on, set-fence, remove-fence. Each of the first four parts must
			// parse as an integer or Integer.parseInt throws out of onCreate; parts after the
			// fourth are ignored.
			String[] tempcommandstr = AppData.GetInstance(SettingRecord.this).getCommand().split("-");
			if(tempcommandstr.length>=4){
				if(Integer.parseInt(tempcommandstr[0])==1){					
					button_oiloff.setEnabled(true);
				}
				if(Integer.parseInt(tempcommandstr[1])==1){					
					button_oilon.setEnabled(true);
				}
				if(Integer.parseInt(tempcommandstr[2])==1){					
					button_setfence.setEnabled(true);
				}
				if(Integer.parseInt(tempcommandstr[3])==1){					
					button_removefence.setEnabled(true);
				}
			}
		}
		
		// The four command buttons build the same SendCommandByAPP request with id 1 and Model 0,
		// differing only in CommandType: SF here, then CF, HFY and DY below.
		button_setfence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebService webService = new WebService(SettingRecord.this, 1, getResources().getString(R.string.command_sending), "SendCommandByAPP");
				HashMap<String, Object> properties = new HashMap<String, Object>();
				properties.put("SN", "");
				properties.put("Paramter","");
				properties.put("DeviceID", AppData.GetInstance(SettingRecord.this).getSelectedDevice());
				properties.put("Model",0);
				properties.put("CommandType","SF");
				webService.addWebServiceListener(SettingRecord.this);
				webService.SyncGet(properties);	
			}
		});
		
		button_removefence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebService webService = new WebService(SettingRecord.this, 1, getResources().getString(R.string.command_sending), "SendCommandByAPP");
				HashMap<String, Object> properties = new HashMap<String, Object>();
				properties.put("SN", "");
				properties.put("Paramter", "");
				properties.put("DeviceID", AppData.GetInstance(SettingRecord.this).getSelectedDevice());
				properties.put("CommandType","CF");
				properties.put("Model",0);
				webService.addWebServiceListener(SettingRecord.this);
				webService.SyncGet(properties);				
			}
		});
		
		button_oilon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebService webService = new WebService(SettingRecord.this, 1, getResources().getString(R.string.command_sending), "SendCommandByAPP");
				HashMap<String, Object> properties = new HashMap<String, Object>();
				properties.put("SN", "");
				properties.put("Paramter","");
				properties.put("DeviceID", AppData.GetInstance(SettingRecord.this).getSelectedDevice());
				properties.put("CommandType","HFY");
				properties.put("Model",0);
				webService.addWebServiceListener(SettingRecord.this);
				webService.SyncGet(properties);					
			}
		});
		
		button_oiloff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebService webService = new WebService(SettingRecord.this, 1, getResources().getString(R.string.command_sending), "SendCommandByAPP");
				HashMap<String, Object> properties = new HashMap<String, Object>();
				properties.put("SN", "");
				properties.put("Paramter", "");
				properties.put("DeviceID", AppData.GetInstance(SettingRecord.this).getSelectedDevice());
				properties.put("CommandType","DY");
				properties.put("Model",0);
				webService.addWebServiceListener(SettingRecord.this);
				webService.SyncGet(properties);				
			}
		});
		
		//get device info
		WebService webService = new WebService(SettingRecord.this, 100, (String) getResources().getText(R.string.loading) , "GetDeviceDetail");
		HashMap<String, Object> propertiesGetDeviceDetail = new HashMap<String, Object>();
		propertiesGetDeviceDetail.put("DeviceID", AppData.GetInstance(SettingRecord.this).getSelectedDevice());
		propertiesGetDeviceDetail.put("TimeZones",AppData.GetInstance(SettingRecord.this).getTimeZone());
		webService.addWebServiceListener(SettingRecord.this);
		// Requests device details with id 100; the reply fills device, which both other-command
		// buttons need.
		webService.SyncGet(propertiesGetDeviceDetail);
		
		GetData();
		
		findViewById(R.id.button_other_command_http).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// device is assigned only when GetDeviceDetail returns state 0, so until then a
				// tap does nothing.
				if (device == null)
					return;
				device.sendtype = 1;
				Intent _intent = new Intent();
				_intent.setClass(SettingRecord.this, SMSDevice.class);
				_intent.putExtra("device", device);
				SettingRecord.this.startActivity(_intent);
				
			}
		});
		
		findViewById(R.id.button_other_command_sms).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(device == null)
					return;
				// An SMS send needs a phone number, so an empty mobile shows a toast instead of
				// opening SMSDevice.
				if(device.mobile.length()==0){
					Toast.makeText(SettingRecord.this, R.string.Phone_Number_Null, 3000).show();
				}else{
					// Apart from the mobile check, this differs from the HTTP button only in
					// setting sendtype to 0 instead of 1 on the shared device object.
					device.sendtype = 0;
					Intent _intent = new Intent();
					_intent.setClass(SettingRecord.this, SMSDevice.class);
					_intent.putExtra("device", device);
					SettingRecord.this.startActivity(_intent);
				}
			}
		});
		
	}

	/**
	 * Requests page pageIndex of the command list with id 0, and the reply appends to list.
	 * Callers set pageIndex themselves and clear list first when asking for page 1.
	 */
	private void GetData() {		
		load=true;

        WebService webService;
        webService = new WebService(SettingRecord.this, 0 , true, "GetCommandList");
        HashMap<String, Object> properties = new HashMap<String, Object>();
        
        properties.put("SN", "");
        properties.put("DeviceID", AppData.GetInstance(SettingRecord.this).getSelectedDevice());
        properties.put("PageNo", pageIndex);
		// Page size 30; pageCount in onWebServiceReceive assumes the same value.
		properties.put("PageCount", 30);
		properties.put("TimeZones",AppData.GetInstance(SettingRecord.this).getTimeZone());
		properties.put("Language",getResources().getConfiguration().locale.getLanguage());
        
        webService.addWebServiceListener(SettingRecord.this);
        webService.SyncGet(properties);
	}
	
	/**
	 * Renders list rows; getItem and getItemId both return the position, so code that needs the
	 * JSON record reads list directly.
	 */
	private class MyListAdapter extends BaseAdapter {  
		  
        private Context mContext;  
  
        public MyListAdapter(Context context) {  
            this.mContext = context;  
        }  
  
        public int getCount() {  
            return list.size();  
        }  
  
        public Object getItem(int position) {  
            return position;  
        }  
  
        public long getItemId(int position) {  
            return position;  
        }  
  
        @SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {   			
  
        	final RelativeLayout _rl;
        	// Inflates a row only when there is no recycled view; a reused row has every text
        	// field set again below, and the command view's visibility is reset each time.
        	if(convertView == null){
	        	_rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.settingrecord_list_item, parent, false);
        	}else{
        		_rl = (RelativeLayout) convertView;
        	}
        	
        	TextView item_name = (TextView) _rl.findViewById(R.id.list_item_textView_Name);
        	TextView item_status = (TextView) _rl.findViewById(R.id.list_item_textView_Status);
        	TextView item_st = (TextView) _rl.findViewById(R.id.list_item_textView_SendTime);
        	TextView item_rt = (TextView) _rl.findViewById(R.id.list_item_textView_ReTime);
        	TextView item_c = (TextView) _rl.findViewById(R.id.list_item_textView_Command);

        	
        	try {
				item_name.setText(list.get(position).getString("commandName"));
				item_st.setText(getResources().getString(R.string.sendtime)+":"+list.get(position).getString("sendDate"));
				if(list.get(position).getString("responseDate").length()>0){
					item_rt.setText(getResources().getString(R.string.responsetime) + ":"+list.get(position).getString("responseDate"));
				}else{
					item_rt.setText("");
				}
				// Status precedence: isResponse 1 wins over isSend 1, and any other combination
				// shows the waiting-to-send text.
				if(list.get(position).getInt("isResponse")==1){
				item_status.setText(R.string.commandsendsuccess);
				}else if(list.get(position).getInt("isSend")==1){
					item_status.setText(R.string.commandsending);
				}else{
					item_status.setText(R.string.commandwaitsend);
				}
				// Rows without response text hide the command view with GONE so it takes no space.
				if(list.get(position).getString("responseText").length()>0){
					item_c.setVisibility(View.VISIBLE);
					item_c.setText(list.get(position).getString("responseText"));
				}else{
					item_c.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	return _rl;  
        }  
    } 

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		// Cleared for every reply id, not only list pages, so a command or detail reply arriving
		// during a page load also re-enables scroll loading.
		load=false;
		if(id==0){	
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status=jsonObject.getInt("state");
				if(status==0){
					// 获得commandArr数组
					JSONArray jsonArray = jsonObject.getJSONArray("commandArr");
					// Rounds up at 30 rows per page: resSize 61 gives (61+29)/30 = 3 pages,
					// resSize 30 gives 1 and resSize 0 gives 0.
					pageCount=(jsonObject.getInt("resSize")+29)/30;

					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {

						// 获得每个list_items对象
						JSONObject itemObject = jsonArray.getJSONObject(i);
						// Appended without duplicate checks; correct paging relies on callers
						// clearing the list before page 1.
						list.add(itemObject);
					}
					myListAdapter.notifyDataSetChanged();
				}else if(status == 2002){
					Toast.makeText(this, R.string.no_result, 3000).show();
				}else {
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}		
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}else if(id == 1){
			// Codes -1 to -5 end the send with a toast; any other result is taken as the new
			// command's id and starts the wait for the device.
			if(result.equals("-1")){//设备不存在
				Toast.makeText(SettingRecord.this, R.string.device_notexist, 3000).show();
			}else if(result.equals("-2")){//设备不在线
				Toast.makeText(SettingRecord.this, R.string.device_offline, 3000).show();			
			}else if(result.equals("-3")){//系统错误
				Toast.makeText(SettingRecord.this, R.string.command_send_failed, 3000).show();
			}else if(result.equals("-4")){//设备不支持该命令
				Toast.makeText(SettingRecord.this, R.string.command_invalid, 3000).show();
			}else if(result.equals("-5")){//已保存
				Toast.makeText(SettingRecord.this, R.string.command_save, 3000).show();
			}else{//已发送，等待设备响应
				// The dialog is shown by message, and any previous timer is cancelled first so
				// only the newest command's 50 s backstop can fire.
				loadingDialogHandler.sendEmptyMessage(0);
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				// Runs on the Timer's own thread, where Looper.prepare lets a Toast be created;
				// the toast and dismiss happen only if the dialog is still up, meaning no poll
				// result has closed it first.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Looper.prepare();
						if (loadingProgressDialog != null) {
							Toast.makeText(SettingRecord.this, R.string.commandsendtimeout, 3000).show();
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						timer = null;
						Looper.loop();
					}
				}, 1000 * 50);
				// The first query counts as 1, so the poll below allows 3 queries in all, about 5
				// s apart, before reporting a timeout. The first one waits 5 s for the device.
				getResponseTimes=1;
				// A result outside -1 to -5 must be an integer string, or parseInt throws
				// NumberFormatException here.
				commandId = Integer.parseInt(result);
				getResponseHandler.sendEmptyMessageDelayed(0, 5000);

			}
		}else if(id == 2){
			try {
				JSONObject jsonObject = new JSONObject(result);
				int status=jsonObject.getInt("state");
				if(status == 0){
					// isResponse 0 means the device has not answered yet. Each retry queries again
					// through the handler 5 s later.
					if(jsonObject.getInt("isResponse")==0){//最多查看3次
						// When the third query is still unanswered, the timeout is reported here
						// at about 15 s, well before the 50 s timer, which is cancelled so it
						// cannot show a second toast.
						if(getResponseTimes<3){
							getResponseTimes++;
							getResponseHandler.sendEmptyMessageDelayed(0, 5000);
						}else{
							Toast.makeText(SettingRecord.this, R.string.commandsendtimeout, 3000).show();	
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
					}else{
						// Answered: besides closing the dialog, the list is reloaded from page 1
						// so the response shows in its row.
						Toast.makeText(SettingRecord.this, R.string.commandsendsuccess, 3000).show();		
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						loadingDialogDismissHandler.sendEmptyMessage(0);
						getListHandler.sendEmptyMessage(0);

					}
				}else if(status == 2002){
					// Every non-zero state also ends the wait: the timer is cancelled and the
					// dialog dismissed, and no further poll is posted.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.no_result, 3000).show();
				}else {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}		
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(id == 100){
			try 
			{
				JSONObject jsonObject = new JSONObject(result);
				int status=jsonObject.getInt("state");
				if(status==0)
				{
					// model arrives as a string and must hold an integer; a parse failure is a
					// NumberFormatException, not the JSONException caught below.
					deviceModel = Integer.parseInt(jsonObject.getString("model"));
					device = new Device();
					// Maps model 71, 72 and 123 to devicetype 2, 3 and 4, and any other model to
					// 1. Example: model "72" gives devicetype 3.
					if(deviceModel==71){
						device.devicetype  = 2;
					}else if(deviceModel==72){
						device.devicetype  = 3;
					}else if(deviceModel==123){
						device.devicetype  = 4;
					}else{
						device.devicetype  = 1;
					}
					device.name = jsonObject.getString("name");
					device.model = jsonObject.getString("model");
					device.mobile  = jsonObject.getString("phone");
					device.imei = jsonObject.getString("sn");
					// id is also read as a string and parsed to an int, with the same integer
					// precondition as model.
					device.deviceId = Integer.parseInt(jsonObject.getString("id"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
	}
	
}
