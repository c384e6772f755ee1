/*
 * Shows the command list for one tracker and sends the chosen command, either as a text message to
 * the device's phone number or through a web service, depending on the device's sendtype
 * (sendCommand uses the web service only for 1). onCreate fills two maps keyed by short command
 * codes: one gives display labels and one gives web-service command types. It then picks the
 * visible codes from the intent's "type" extra and the device's devicetype and sendtype. A row tap
 * opens showAlertDialog, whose per-code dialog gathers parameters and builds either an SMS body or
 * a type plus parameter string for sendCommand. SMS outcomes arrive through two broadcast
 * receivers, and web-service outcomes through onWebServiceReceive, which polls GetResponse a
 * bounded number of times under a 50-second timer; the progress dialog, timer and poll counter are
 * fields shared by both paths.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.db.SendDBM;
import com.fw.gps.model.Device;
import com.fw.gps.model.Send;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gtrack3g.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own WebService listener, so the send request and each GetResponse poll both report
 * back to onWebServiceReceive, which tells them apart by the numeric id given when each WebService
 * is built (1 for sending, 2 for polling).
 */
public class SMSDeviceCommand extends Activity implements WebService.WebServiceListener{

	/**
	 * Local store for sent-command records; it is written only by SMSReceiver, and only after an
	 * SMS send broadcast reports RESULT_OK.
	 */
	private SendDBM logDB;
	/**
	 * Timestamp pattern for those records: four-digit year, slash-separated date and 24-hour time
	 * to the second. SimpleDateFormat keeps internal state, and this instance is used from the
	 * receiver callback on the main thread.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	
	/**
	 * Choice lists for the list-picker dialogs. For language and SOS the picked index goes into
	 * the command (language adds one), while for time zone the entry text itself is sent.
	 */
	private String [] languageList;
	/**
	 * Time zone entries are sent verbatim, so index 0 yields "-12" and index 12 yields "0";
	 * reordering the array changes what each pick sends.
	 */
	private String [] timeZoneList;
	private String [] modeList;
	private String [] sosList;

	private Device device;
	private ListView listView;
	/**
	 * Visible command codes in row order. The adapter, every dialog and the send receiver index
	 * this list by position, and it is only filled in onCreate.
	 */
	private List<String> listCommand;
	/**
	 * Command code to display label, used for row text and dialog titles. A later put for the same
	 * code replaces the earlier label.
	 */
	private HashMap<String ,String> dictCommand;
	/**
	 * Command code to web-service command type. Some types carry extra fields after '|' that the
	 * default dialog splits off as the parameter; several codes share a type, e.g. "adm" and
	 * "adm%@," both map to "S7101".
	 */
	private HashMap<String ,String> httpCommand;
	/**
	 * Body of the most recent SMS sent; copied into the log record when the send broadcast reports
	 * success.
	 */
	private String lastSmsBody;
	/**
	 * Row of the most recent tap, set before its dialog opens; the send receiver reads it to log
	 * which code was sent.
	 */
	private int tappedPosition;
	/**
	 * Start time for the timingup command. It is created when that dialog opens and updated by the
	 * TimePicker listener, and only its hour and minute are read.
	 */
	private Calendar mDate;
	private MyListAdapter myListAdapter;
	
	/**
	 * Fallback timeout for the web-service response wait; cancelled when polling ends and replaced
	 * on each new successful send.
	 */
	private Timer timer;
	/**
	 * Id returned by the SendCommandByAPP request, passed to every GetResponse poll for that
	 * command.
	 */
	private int commandId;
	/**
	 * Number of GetResponse polls made for the current command; set to 1 before the first poll and
	 * compared against 3 to stop polling.
	 */
	private int getResponseTimes;
	/**
	 * Non-cancelable spinner shared by both send paths. Null means no wait is in progress, which
	 * the timeout task checks before reporting a timeout.
	 */
	private ProgressDialog loadingProgressDialog;
	
	/**
	 * Custom broadcast actions used for the SMS sent and delivered callbacks; the same strings
	 * feed the PendingIntents in sendCommand and the receiver filters in onCreate, so they must
	 * stay in step.
	 */
	private static String ACTION_SMS_SEND = "lab.sodino.sms.send";
	private static String ACTION_SMS_DELIVERY = "lab.sodino.sms.delivery";
	/**
	 * Two receiver instances of the same class, one per action, registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;
	
	/**
	 * Created during construction on the main thread, so its messages run there. Each message
	 * builds a fresh wait dialog and stores it in loadingProgressDialog.
	 */
	private Handler loadingDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				
				super.handleMessage(msg);
				loadingProgressDialog = new ProgressDialog(SMSDeviceCommand.this);
				loadingProgressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Dismisses and clears the shared dialog on the main thread. The timeout task posts here from
	 * its timer thread, so the dialog itself is only touched on the main thread.
	 */
	private Handler loadingDialogDismissHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				
				super.handleMessage(msg);
				// The null check makes a second dismiss message harmless, e.g. one from the
				// timeout task after the last poll has already closed the dialog.
				if(loadingProgressDialog != null)
				{
					loadingProgressDialog.dismiss();
					loadingProgressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * Each message sends one GetResponse request for commandId with the user's time zone. The
	 * reply reaches onWebServiceReceive, where the polling decision is made.
	 */
	private Handler getResponseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// Id 2 routes this reply to the GetResponse branch of onWebServiceReceive rather
				// than the send branch.
				WebService ws = new WebService(SMSDeviceCommand.this,2,false,"GetResponse");

				HashMap<String,Object> property = new HashMap<String,Object>();
				property.put("CommandID", commandId);
				property.put("TimeZones", AppData.GetInstance(SMSDeviceCommand.this).getTimeZone());
				ws.addWebServiceListener(SMSDeviceCommand.this);
				ws.SyncGet(property);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	
    /**
     * Builds the label and web-service maps, selects the visible codes, wires the list and
     * registers the SMS receivers. Requires a serializable "device" extra; its devicetype,
     * sendtype and, when present, numeric model drive which rows appear.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.smsdevicelist);  
    	
    	logDB = new SendDBM(this);
        listCommand = new ArrayList<String>();
        dictCommand = new HashMap<String ,String>();
        httpCommand = new HashMap<String ,String>();
		timeZoneList = new String[]{"-12","-11","-10","-9","-8","-7","-6","-5","-4","-3","-2","-1","0","1","2","3","4","5","6","7","8","9","10","11","12"};
		languageList = new String[]{getResources().getString(R.string.English),getResources().getString(R.string.Chinese)};
		modeList = new String[]{getResources().getString(R.string.SMS_Mode),getResources().getString(R.string.GPRS_Mode)};
		sosList = new String[]{getResources().getString(R.string.Close),getResources().getString(R.string.SMS),getResources().getString(R.string.Call),getResources().getString(R.string.First_SMS_and_then_call)};
		// The device extra is dereferenced on the next line, so starting this activity without it
		// ends in a NullPointerException.
		device =  (Device)getIntent().getSerializableExtra("device");

		System.out.println(device.devicetype+"-----");
		// Every code that can appear in listCommand gets a label here, because the adapter and
		// dialog titles look labels up by code.
		addDictCommand(R.string.Set_Master_number,"adm");
		// Codes such as "adm%@," and "sos%@" are matched literally as keys; showAlertDialog builds
		// its own message text for them instead of filling in the "%@".
		addDictCommand(R.string.Delete_Master_number,"adm%@,");
		addDictCommand(R.string.Set_SOS_number,"sos,");
		addDictCommand(R.string.Delete_SOS_number,"sos,,");
		addDictCommand(R.string.Search_SOS_number,"SOS");
		addDictCommand(R.string.Revise_password,"pwd");
		addDictCommand(R.string.reg,"pw,");
		addDictCommand(R.string.close_door,"DC");
		addDictCommand(R.string.open_door,"DO");
		addDictCommand(R.string.ARM,"111");
		addDictCommand(R.string.DimARM,"000");
		addDictCommand(R.string.Oil_on,"666");
		addDictCommand(R.string.Oil_off,"555");
		addDictCommand(R.string.Set_APN,"apn");
		addDictCommand(R.string.Set_Auto_ARM_after_open_and_rest_10_mins,"auto1");
		addDictCommand(R.string.Auto_DisARM_after_closed_and_rest_10_mins,"auto0");
		addDictCommand(R.string.Start_engine_cut_ARM_by_external_power,"pwr1");
		addDictCommand(R.string.Close_engine_cut_ARM_by_external_power,"pwr0");
		addDictCommand(R.string.Shake_alarm_timespan,"tim");
		addDictCommand(R.string.Shake_alarm,"vib");
		addDictCommand(R.string.SOS_alarm,"sos%@");
		addDictCommand(R.string.Set_Move_Alarm,"move");
		addDictCommand(R.string.Disable_Move_Alarm,"move0");
		addDictCommand(R.string.Set_OverSpeed_alarm,"spd");
		addDictCommand(R.string.Disable_OverSpeed_alarm,"spd0");
		addDictCommand(R.string.SMS_GPRS_mode,"gprs");
		addDictCommand(R.string.Real_time_location_query,"123");
		addDictCommand(R.string.Lat_lon_positioning_and_web_links,"where");
		addDictCommand(R.string.Set_auto_continuous_positioningSMS_mode,"t");
		addDictCommand(R.string.Disable_auto_continuous_positioningSMS_mode,"notn");
		addDictCommand(R.string.Set_GEO_Fence,"stockade");
		addDictCommand(R.string.Delete_GEO_Fence,"nostockade");
		addDictCommand(R.string.Listen_and_talk,"222");
		addDictCommand(R.string.Server_setting,"DOMAIN");
		addDictCommand(R.string.Restart,"RST");
		addDictCommand(R.string.Restore_factory_settings,"format");
		addDictCommand(R.string.Language,"LAG");
		addDictCommand(R.string.Timezone,"time");
		addDictCommand(R.string.Set_Sleep_mode,"SLP");
		addDictCommand(R.string.Disable_sleep,"SLP,");
		addDictCommand(R.string.Set_shake_alarm_times,"almcall");
		addDictCommand(R.string.Set_monitor_mode,"201");
		addDictCommand(R.string.Set_positioning_mode,"301");
		addDictCommand(R.string.Check_Current_Status,"STATUS");
		addDictCommand(R.string.Check_network_parameter,"PARAM1");
		addDictCommand(R.string.Check_other_parameter,"PARAM2");
		addDictCommand(R.string.Auto_ARM_time,"acclt");
		addDictCommand(R.string.Auto_DisARM_time,"accrt");
		addDictCommand(R.string.Move_upload_frequency,"run");
		addDictCommand(R.string.Rest_upload_frequency,"stop");
		addDictCommand(R.string.ACC_ON,"accon");
		addDictCommand(R.string.ACC_OFF,"accoff");
		addDictCommand(R.string.GPS_work_hours,"gpswh");
		addDictCommand(R.string.GPS_on,"gpson");
		addDictCommand(R.string.GPS_off,"gpsoff");
		addDictCommand(R.string.upload_interval,"uploadi");
		addDictCommand(R.string.timing_upload,"timingup");
		addDictCommand(R.string.Sleep_Model,"sleep");
		addDictCommand(R.string.vibration_sensitivity,"vibxyz");

		// addHttpCommand takes the type first and the code second, the reverse of the map's key
		// order. Codes with no entry here, e.g. "123", "where", "DC", have no web-service type.
		addHttpCommand("S7101","adm");
		addHttpCommand("S7101","adm%@,");
		addHttpCommand("S7102","sos,");
		// "S7102||" splits on '|' to just ["S7102"] because String.split drops trailing empty
		// strings. Deleting the SOS number therefore sends type S7102 with an empty parameter.
		addHttpCommand("S7102||","sos,,");
		addHttpCommand("S7103","pwd");
		addHttpCommand("SCF0","111");
		addHttpCommand("SCF1","000");
		addHttpCommand("S200","666");
		addHttpCommand("S201","555");
		addHttpCommand("S7106111","auto1");
		addHttpCommand("S7106000","auto0");
		addHttpCommand("S7107111","pwr1");
		addHttpCommand("S7107000","pwr0");
		addHttpCommand("S7108","tim");
		addHttpCommand("S7109","vib");
		addHttpCommand("S7109SOS","sos%@");
		addHttpCommand("S7110","move");
		// "S7110|0" splits into type "S7110" and parameter "0"; "spd0" and "nostockade" work the
		// same way, with "0" and "---".
		addHttpCommand("S7110|0","move0");
		addHttpCommand("S7111","spd");
		addHttpCommand("S7111|0","spd0");
		addHttpCommand("S7112","gprs");
		addHttpCommand("S21","stockade");
		addHttpCommand("S21|---","nostockade");
		addHttpCommand("R8","222");
		addHttpCommand("R1","RST");
		addHttpCommand("S7113","format");
		addHttpCommand("S7114","LAG");
		addHttpCommand("S7115","time");
		addHttpCommand("S7116","SLP");
		// Both sleep codes share S7116. The SLP dialog sends password-mode-interval and the "SLP,"
		// dialog sends only the password.
		addHttpCommand("S7116","SLP,");
		addHttpCommand("S71171","201");
		addHttpCommand("S71170","301");
		addHttpCommand("S7118","PARAM1");
		addHttpCommand("S7119","PARAM2");
		addHttpCommand("S7120","acclt");
		addHttpCommand("S7121","accrt");
		addHttpCommand("S7122","run");
		addHttpCommand("S7123","stop");
		addHttpCommand("S7124","accon");
		addHttpCommand("S7125","accoff");
		addHttpCommand("330S711","gpswh");
		addHttpCommand("330S712","gpson");
		addHttpCommand("330S713","gpsoff");
		addHttpCommand("330S714","uploadi");
		addHttpCommand("330S715","timingup");
		// "sleep" maps to "S71", and its dialog appends a mode suffix to this type before sending.
		addHttpCommand("S71","sleep");
		addHttpCommand("S71ZDLMD","vibxyz");


		// The "type" extra picks the common list (0 or absent) or the general list (any other
		// value); the title and the list selection below use the same test.
		if(getIntent().getIntExtra("type",0) == 0)
			((TextView)this.findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.Common));
		else
			((TextView)this.findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.General));

		// Rows come from fixed per-devicetype lists, and within a devicetype the SMS variant
		// (sendtype other than 1) often has extra codes. A devicetype outside 1 to 4 leaves the
		// list empty.
		if(getIntent().getIntExtra("type",0) == 0)
		{
			if(device.devicetype == 1)
			{	
				if(device.sendtype == 1)
				{
					String [] list = {"adm","adm%@,","sos,","sos,,","move","move0","spd","spd0","run"};
					for(String str : list)
	            		listCommand.add(str);
				}
				else
				{
					String [] list = {"adm","adm%@,","sos,","sos,,","SOS","move","move0","spd","spd0","123","where","SLP","SLP,","run"};
					for(String str : list)
	            		listCommand.add(str);
				}
				
				// model is only consulted for devicetype 1, and it must parse as an int, or
				// Integer.parseInt throws NumberFormatException.
				if(device.model != null)
				{
					int model = Integer.parseInt(device.model);
					// Models in this set get the "sleep" row. The next test adds "vibxyz" for the
					// same models plus 65, 62 and 71.
					if(model == 114 || model == 63 || model == 124 || model == 125 || model == 113 || model == 111 || model == 110 || model == 103 || model == 102 || model == 122)
						listCommand.add("sleep");
					if(model == 114 || model == 63 || model == 124 || model == 125 || model == 113 || model == 111 || model == 110 || model == 103 || model == 102 || model == 122 || model ==65 || model ==62 || model == 71)
						listCommand.add("vibxyz");
				}
				
				// Registering "run" again replaces the label set earlier. Devicetype 1 rows
				// therefore show the upload_frequency text, while the other types keep
				// Move_upload_frequency.
				addDictCommand(R.string.upload_frequency,"run");
			}
			else if(device.devicetype == 2)
			{
				if(device.sendtype == 1)
				{
					String [] list = {"adm","adm%@,","SOS","sos,","sos,,","111","000","666","555","vib","move","move0","run","stop"};
					for(String str : list)
	            		listCommand.add(str);
				}
				else
				{
					String [] list = {"adm","adm%@,","SOS","sos,","sos,,","SOS","123","where","111","000","666","555","vib","move","move0","run","stop","SLP","SLP,"};
					for(String str : list)
	            		listCommand.add(str);
				}
			}	
			else if(device.devicetype == 3)
			{
				// Devicetype 3 uses the same list for both send types; codes that only have an SMS
				// form are stripped afterwards by the removal loop.
				if(device.sendtype == 1)
				{
					String [] list = {"adm","adm%@,","sos,","sos,,","SOS","111","000","666","555","vib","move","move0","spd","spd0","123","where","stockade","nostockade","run","stop","accon","accoff","DC","DO"};
					for(String str : list)
	            		listCommand.add(str);
				}
				else
				{
					String [] list = {"adm","adm%@,","sos,","sos,,","SOS","111","000","666","555","vib","move","move0","spd","spd0","123","where","stockade","nostockade","run","stop","accon","accoff","DC","DO"};
					for(String str : list)
	            		listCommand.add(str);
				}
			}
			else if(device.devicetype == 4)
			{
				// Devicetype 4 also uses one list for both send types, in the common and the
				// general section alike.
				if(device.sendtype == 1)
				{
					String [] list = {"adm","adm%@,","gpswh","gpson","gpsoff","uploadi","timingup","format"};
					for(String str : list)
	            		listCommand.add(str);
				}
				else
				{
					String [] list = {"adm","adm%@,","gpswh","gpson","gpsoff","uploadi","timingup","format"};
					for(String str : list)
	            		listCommand.add(str);
				}
			}
		}
		else
		{
			if(device.devicetype == 1)
			{
				if(device.sendtype == 1)
				{
					String [] list = {"pwd","sos%@","222","RST","format","LAG","time","201","301"};
					for(String str : list)
	            		listCommand.add(str);
				}
				else
				{
					String [] list = {"pwd","apn","sos%@","gprs","t","notn","222","RST","format","LAG","time","201","301","PARAM1","PARAM2"};
					for(String str : list)
	            		listCommand.add(str);
				}
			}
			else if(device.devicetype == 2)
			{
				if(device.sendtype == 1)
				{
					String [] list = {"sos%@","auto1","auto0","pwr1","pwr0","spd","spd0","tim","222","LAG","time","RST","format"};
					for(String str : list)
	            		listCommand.add(str);
				}
				else
				{
					String [] list = {"apn","sos%@","auto1","auto0","pwr1","pwr0","spd","spd0","tim","222","LAG","time","RST","format","PARAM1","PARAM2"};
					for(String str : list)
	            		listCommand.add(str);
				}
			}
			else if(device.devicetype == 3)
			{
				// In the general section devicetype 3 has a single list with no sendtype split.
				String [] list = {"pwd","auto1","auto0","pwr1","pwr0","tim","sos%@","gprs","222","RST","format","LAG","time","almcall","201","301","STATUS","PARAM1","PARAM2","acclt","accrt"};
				for(String str : list)
            		listCommand.add(str);
			}
			else if(device.devicetype == 4)
			{
				if(device.sendtype == 1)
				{
					String [] list = {"adm","adm%@,","gpswh","gpson","gpsoff","uploadi","timingup","format"};
					for(String str : list)
	            		listCommand.add(str);
				}
				else
				{
					String [] list = {"adm","adm%@,","gpswh","gpson","gpsoff","uploadi","timingup","format"};
					for(String str : list)
	            		listCommand.add(str);
				}
			}
		}

		// For web-service devices of types other than 1 and 4, codes that only have an SMS form
		// are removed. List.remove(Object) drops the first match and ignores codes not present;
		// e.g. devicetype 3 common loses SOS, 123, where, DC and DO, going from 24 rows to 19.
		if(device.devicetype != 1 && device.devicetype != 4)
		{
			if(device.sendtype == 1)
			{
				String [] list = {"SOS","123","where","t","notn","DOMAIN","almcall","STATUS","gprs","DC","DO"};
				for(String str : list)
					listCommand.remove(str);
			}
		}

		// The back button just finishes the activity; onDestroy then unregisters the receivers.
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				finish();
            }
        });
		
		listView = (ListView) this.findViewById(R.id.listView);
 		
 		// The adapter reads listCommand and dictCommand directly, so both are filled before
 		// setAdapter.
 		myListAdapter  = new MyListAdapter(this);
 		listView.setAdapter(myListAdapter);

		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> arg0, View arg1,final int position, long arg3) {
				// Stored for the send receiver's log; the dialog receives the position directly.
				tappedPosition = position;
				showAlertDialog(position);
     		}
        });
		// 注册广播接收器
	    sendReceiver = new SMSReceiver();
	    // Registered before any send can happen. On the SMS path only these receivers dismiss the
	    // progress dialog that sendCommand opens.
	    IntentFilter sendFilter = new IntentFilter(ACTION_SMS_SEND);
	    this.registerReceiver(sendReceiver, sendFilter);
	    
	    deliveryReceiver = new SMSReceiver();
	    IntentFilter deliveryFilter = new IntentFilter(ACTION_SMS_DELIVERY);
	    this.registerReceiver(deliveryReceiver, deliveryFilter);
	}
    
    /**
     * Each branch builds its own input views and, on confirm, validates the fields and calls
     * sendCommand. An empty required field reopens the same dialog through a recursive call,
     * discarding what was typed. Branches guarded by a sendtype test, such as "222" with 1 or "t"
     * with 0, fall through to the default confirm-only branch when the test fails.
     */
    private void showAlertDialog(final int position)
    {
		String commandType = listCommand.get(position);
		
		//adm:Set master number
		//adm%@:Delete master number
		//sos,:Set sos number
		//sos,,:Delete sos number
		if(commandType.equals("adm"))
		{
			// On the web path only the phone number is needed and goes to S7101; the SMS form also
			// asks for the device password.
			if(this.device.sendtype == 1)
			{		
				final EditText input1 = new EditText(this);
				input1.setHint(R.string.Phone_Number);
				input1.setFocusable(true);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);	
				builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
		   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
		   	   		@Override
					public void onClick(DialogInterface dialog, int which) {
		   	   			String phoneNumber = input1.getText().toString();
		   	   			// An empty number reopens a fresh dialog instead of sending.
		   	   			if(phoneNumber.length() == 0)
		   	   				showAlertDialog(position);
		   	   			else
		   	   			{
		   	   				// The lookup yields "S7101", so the request carries type S7101 with
		   	   				// the number as the parameter.
		   	   				String commandType = httpCommand.get(listCommand.get(position));
		   	   				sendCommand(commandType,phoneNumber);
		   	   			}
		   	   		}
				});
				builder.create();
				builder.show();
			}
			else
			{
				// Password and number are stacked in one vertical layout because setView takes a
				// single view.
				LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				
				final EditText input1 = new EditText(this);
				final EditText input2 = new EditText(this);
				input1.setHint(R.string.Device_Password);
				input1.setFocusable(true);
				input2.setHint(R.string.Phone_Number);
				input2.setFocusable(true);
				linearLayout.addView(input1);
				linearLayout.addView(input2);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);	
				builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
		   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
	                 @Override
					public void onClick(DialogInterface dialog, int i) {     
	                	 dialog.dismiss();
	                 }}
				).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
		   	   		@Override
					public void onClick(DialogInterface dialog, int which) {
		   	   			String password = input1.getText().toString();
		   	   			String phoneNumber = input2.getText().toString();
		   	   			if(password.length() == 0)
		   	   				showAlertDialog(position);
		   	   			else if(phoneNumber.length() == 0)
		   	   				showAlertDialog(position);
		   	   			else
		   	   			{
		   	   				// The SMS body is code, password, comma, number: password 123456 and
		   	   				// number 5550100 give "adm123456,5550100". Passing null as the type is
		   	   				// fine here, since this branch only runs when sendtype is not 1 and
		   	   				// sendCommand ignores the type on the SMS path.
		   	   				sendCommand(null,listCommand.get(position)+password+","+phoneNumber);
		   	   			}
		   	   		}
				});
				builder.create();
				builder.show();
			}
		}
		//pw,:Register
		else if(commandType.equals("pw,"))
		{
			// The registration dialog asks for the device password and the device phone number,
			// both required.
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			input1.setHint(R.string.Device_Password);
			input1.setFocusable(true);
			input2.setHint(R.string.devicephone);
			input2.setFocusable(true);
			linearLayout.addView(input1);
			linearLayout.addView(input2);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
				public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String password = input1.getText().toString();
	   	   			String phoneNumber = input2.getText().toString();
	   	   			if(password.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else if(phoneNumber.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				// The body is "pw," + password + ",zx," + number, e.g.
	   	   				// "pw,123456,zx,5550100".
	   	   				sendCommand(null,listCommand.get(position)+password+",zx,"+phoneNumber);
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//222:Listen  and Talk
		else if(commandType.equals("222") && this.device.sendtype == 1)
		{
			// Only web-service devices get this phone prompt; for SMS devices "222" reaches the
			// default branch and sends the bare code.
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String phoneNumber = input1.getText().toString();
	   	   			if(phoneNumber.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   			  	String commandType = httpCommand.get(listCommand.get(position));
	   	   				sendCommand(commandType,phoneNumber);
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//sos,:Set sos number
		else if(commandType.equals("sos,"))
		{
			// Neither number is checked here, so blank fields are sent as empty segments.
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setFocusable(true);
			input2.setHint(R.string.Phone_Number);
			input2.setFocusable(true);
			linearLayout.addView(input1);
			linearLayout.addView(input2);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String phoneNumber1 = input1.getText().toString();
	   	   			String phoneNumber2 = input2.getText().toString();
	   	   			
	   	   			// SMS body "sos," + first + "," + second; the web form joins the two numbers
	   	   			// with '-' for S7102, e.g. "5550100-5550111".
	   	   			if(device.sendtype == 0)
	   	   			{
	   	   				sendCommand(null,listCommand.get(position)+phoneNumber1+","+phoneNumber2);
	   	   			}
	   	   			else
	   	   			{
	   	   			  	String commandType = httpCommand.get(listCommand.get(position));
   	   					String command = phoneNumber1+"-"+phoneNumber2;
   	   					sendCommand(commandType,command);
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//pwd:Revise password
		else if(commandType.equals("pwd"))
		{
			// Old and new passwords are both required.
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			input1.setHint(R.string.Device_Password);
			input1.setFocusable(true);
			input2.setHint(R.string.New_Password);
			input2.setFocusable(true);
			linearLayout.addView(input1);
			linearLayout.addView(input2);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			String str2 = input2.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else if(str2.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
		   	   			// SMS body is "pwd" + old + "," + new; the web parameter is "old-new" for
		   	   			// S7103.
		   	   			if(device.sendtype == 0)
		   	   			{
		   	   				sendCommand(null,listCommand.get(position)+str1+","+str2);
		   	   			}
		   	   			else
		   	   			{
		   	   			  	String commandType = httpCommand.get(listCommand.get(position));
	   	   					String command = str1+"-"+str2;
	   	   					sendCommand(commandType,command);
		   	   			}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//t:Set Auto Continuous Positioning
		else if(commandType.equals("t") && this.device.sendtype == 0)
		{
			// The "t" dialog is reached only by SMS devices. Each value is capped at 3 characters
			// so padLeft can fit it.
			LinearLayout linearLayout = new LinearLayout(this);  
			linearLayout.setOrientation(LinearLayout.VERTICAL);	  
			
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			input1.setHint(R.string.Positioning_interval_seconds);
			input1.setFocusable(true);
			input2.setHint(R.string.Positioning_times_times);
			input2.setFocusable(true);
			linearLayout.addView(input1);
			linearLayout.addView(input2);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			String str2 = input2.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else if(str2.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else if(str1.length() > 3 || str2.length() > 3)
	   	   				Toast.makeText(SMSDeviceCommand.this, R.string.exceed_limit, 3000).show();
	   	   			else
	   	   			{
	   	   				// Interval and count are zero-padded to 3 bytes: 30 s and 5 times gives
	   	   				// "t030s005n".
	   	   				sendCommand(null,listCommand.get(position)+padLeft(str1,3)+"s"+padLeft(str2,3)+"n");
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//DOMAIN:Server setting
		else if(commandType.equals("DOMAIN") && this.device.sendtype == 0)
		{
			// Also SMS-only. The body is "DOMAIN=" followed by host, a colon and port.
			LinearLayout linearLayout = new LinearLayout(this);  
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			input1.setHint(R.string.IP_or_Domain);
			input1.setFocusable(true);
			input2.setHint(R.string.Port);
			input2.setFocusable(true);
			linearLayout.addView(input1);
			linearLayout.addView(input2);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			String str2 = input2.getText().toString();
	   	   		
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else if(str2.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				sendCommand(null,listCommand.get(position)+"="+str1+":"+str2);
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//adm%@:Delete master number
		else if(commandType.equals("adm%@,") && this.device.sendtype != 1)
		{
			// For devices other than web-service ones, deleting the master number sends "adm" +
			// password + ",". Web devices reach the default branch instead, where "adm%@," maps to
			// S7101 without '|' and so sends an empty parameter.
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Device_Password);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				sendCommand(null,"adm"+str1+",");
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//555:Oil off
		//666:Oil on
		//format:Restore factory settings
		else if(commandType.equals("555") || commandType.equals("666") || commandType.equals("format"))
		{
			// Oil and factory-reset commands need a password matched against the stored SMS
			// password before anything is sent.
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Login_Password);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			// With a stored SMS password "abc", only "abc" passes; with none stored, only
	   	   			// "123456" passes. Any mismatch reopens the dialog.
	   	   			String password = input1.getText().toString();
	   	   			String smsPass = AppData.GetInstance(SMSDeviceCommand.this).getSMSPass();
	   	   			// Without a stored SMS password only the default one is accepted
	   	   			if(password.length() == 0 || !(((smsPass == null || smsPass.length() == 0) && password.equals("123456")) || password.equals(smsPass)))
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				// SMS sends the bare code, e.g. "555"; the web path sends the mapped type
	   	   				// with an empty parameter.
	   	   				if(device.sendtype == 0)
	   	   					sendCommand(null,listCommand.get(position));
	   	   				else
	   	   					sendCommand(httpCommand.get(listCommand.get(position)),"");
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//tim:Set alarm Timespan
		else if(commandType.equals("tim"))
		{
			// tim, move and almcall share one shape: the SMS body is the code plus the value
			// ("tim5"), and the web parameter is the value alone.
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Time_1_30_minute);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				if(device.sendtype == 0)
	   	   				{
	   	   					sendCommand(null,listCommand.get(position)+str1);
	   	   				}
	   	   				else
	   	   				{
	   	   				  	String commandType = httpCommand.get(listCommand.get(position));
   	   						sendCommand(commandType,str1);
	   	   				}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//move:Set Move alarm distance
		else if(commandType.equals("move"))
		{
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Move_Distancem);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				if(device.sendtype == 0)
	   	   				{
	   	   					sendCommand(null,listCommand.get(position)+str1);
	   	   				}
	   	   				else
	   	   				{
	   	   				  	String commandType = httpCommand.get(listCommand.get(position));
   	   						sendCommand(commandType,str1);
	   	   				}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//sos%@:SOS alarm
		else if(commandType.equals("sos%@"))
		{
			// The list picker sends the index of the chosen entry in sosList order (0 to 3), so
			// "Call" at index 2 becomes "sos2" by SMS or parameter "2" on the web.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setItems(sosList, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	if(device.sendtype == 0)
		   	   				sendCommand(null,"sos"+String.valueOf(which));
	   	   			else
	   	   			{
	   	   			  	String commandType = httpCommand.get(listCommand.get(position));
   	   					String command = String.valueOf(which);
   	   					sendCommand(commandType,command);
	   	   			}
			    }
			}).setNegativeButton(getString(R.string.cancel),null);
			builder.create();
			builder.show();
		}
		//spd:Overspeed alarm
		else if(commandType.equals("spd"))
		{
			// SMS values longer than 3 characters are refused with a toast because padLeft cannot
			// fit them; web values have no length limit.
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Speedkmh);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else if(str1.length() > 3 && device.sendtype == 0)
	   	   				Toast.makeText(SMSDeviceCommand.this, R.string.exceed_limit, 3000).show();
	   	   			else
	   	   			{
	   	   				if(device.sendtype == 0)
	   	   				{
	   	   					// Zero-padded to 3 characters: 80 becomes "spd080" and 5 becomes
	   	   					// "spd005".
	   	   					sendCommand(null,listCommand.get(position)+padLeft(str1,3));
	   	   				}
	   	   				else
	   	   				{
	   	   			  		String commandType = httpCommand.get(listCommand.get(position));
   	   						sendCommand(commandType,str1);
	   	   				}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//gprs:SMS/GPRS Mode
		else if(commandType.equals("gprs"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			// Index 0 (SMS mode) gives "gprs0" and index 1 (GPRS mode) gives "gprs1".
			builder.setTitle(dictCommand.get(listCommand.get(position))).setItems(modeList, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	if(device.sendtype == 0)
		   	   				sendCommand(null,"gprs"+String.valueOf(which));
	   	   			else
	   	   			{
	   	   			  	String commandType = httpCommand.get(listCommand.get(position));
   	   					String command = String.valueOf(which);
   	   					sendCommand(commandType,command);
	   	   			}
			    }
			}).setNegativeButton(getString(R.string.cancel),null);
			builder.create();
			builder.show();
		}
		
		//LAG:Set language
		else if(commandType.equals("LAG"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setItems(languageList, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// Language numbers start at 1, so English (index 0) sends "LAG1" and Chinese
			    	// sends "LAG2".
			    	if(device.sendtype == 0)
		   	   				sendCommand(null,"LAG"+String.valueOf(which+1));
	   	   			else
	   	   			{
	   	   			  	String commandType = httpCommand.get(listCommand.get(position));
   	   					String command = String.valueOf(which+1);
   	   					sendCommand(commandType,command);
	   	   			}
			    }
			}).setNegativeButton(getString(R.string.cancel),null);
			builder.create();
			builder.show();
		}
		//time:Set time zone
		else if(commandType.equals("time"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setItems(timeZoneList, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// The offset string itself is sent, with a comma only in the SMS form: index 0
			    	// gives "time,-12" and index 20 gives "time,8".
			    	if(device.sendtype == 0)
		   	   				sendCommand(null,"time,"+timeZoneList[which]);
	   	   			else
	   	   			{
	   	   			  	String commandType = httpCommand.get(listCommand.get(position));
   	   					String command = timeZoneList[which];
   	   					sendCommand(commandType,command);
	   	   			}
			    }
			}).setNegativeButton(getString(R.string.cancel),null);
			builder.create();
			builder.show();
		}
	
		//almcall:Set alarm Call
		else if(commandType.equals("almcall"))
		{
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Call_Times);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				// The call count is appended directly, e.g. 3 gives "almcall3".
	   	   				if(device.sendtype == 0)
	   	   				{
	   	   					sendCommand(null,listCommand.get(position)+str1);
	   	   				}
	   	   				else
	   	   				{
	   	   				  	String commandType = httpCommand.get(listCommand.get(position));
   	   						sendCommand(commandType,str1);
	   	   				}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//acclt: Auto ARM Time
		else if(commandType.equals("acclt"))
		{
			// acclt, accrt, run and stop share one shape: the SMS body is code, comma, value
			// ("run,30"), and the web parameter is the value alone.
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Time0_3600seconds);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				if(device.sendtype == 0)
	   	   				{
	   	   					sendCommand(null,listCommand.get(position)+","+str1);
	   	   				}
	   	   				else
	   	   				{
	   	   				  	String commandType = httpCommand.get(listCommand.get(position));
   	   						sendCommand(commandType,str1);
	   	   				}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//accrt: Auto DisARM Time
		else if(commandType.equals("accrt"))
		{
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Time0_3600seconds);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				if(device.sendtype == 0)
	   	   				{
	   	   					sendCommand(null,listCommand.get(position)+","+str1);
	   	   				}
	   	   				else
	   	   				{
	   	   				  	String commandType = httpCommand.get(listCommand.get(position));
   	   						sendCommand(commandType,str1);
	   	   				}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//run:Move upload frequency
		else if(commandType.equals("run"))
		{
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Time0_3600seconds);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				if(device.sendtype == 0)
	   	   				{
	   	   					sendCommand(null,listCommand.get(position)+","+str1);
	   	   				}
	   	   				else
	   	   				{
	   	   				  	String commandType = httpCommand.get(listCommand.get(position));
   	   						sendCommand(commandType,str1);
	   	   				}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//stop:Rest upload frequency
		else if(commandType.equals("stop"))
		{
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Time0_3600seconds);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				if(device.sendtype == 0)
	   	   				{
	   	   					sendCommand(null,listCommand.get(position)+","+str1);
	   	   				}
	   	   				else
	   	   				{
	   	   				  	String commandType = httpCommand.get(listCommand.get(position));
   	   						sendCommand(commandType,str1);
	   	   				}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//SLP,:Disable sleep
		else if(commandType.equals("SLP,"))
		{
			// The SMS body is "sleep" + password + " off", so password 123456 gives "sleep123456
			// off"; the web form sends only the password under S7116.
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Device_Password);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				if(device.sendtype == 0)
	   	   				{
	   	   					sendCommand(null,"sleep"+str1+" off");
	   	   				}
	   	   				else
	   	   				{
	   	   				  	String commandType = httpCommand.get(listCommand.get(position));
   	   						sendCommand(commandType,str1);
	   	   				}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//DC:Close Door
		//DO:Open Door		
		else if(commandType.equals("DC") || commandType.equals("DO"))
		{
			// DC and DO always build an SMS body of code plus password, with no web type. They
			// appear only in devicetype 3 lists, and the removal loop drops them there when
			// sendtype is 1.
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Device_Password);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(input1)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				sendCommand(null,listCommand.get(position)+str1);
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//apn:Set APN
		else if(commandType.equals("apn"))
		{
			// APN is sent by SMS; username and password are optional.
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			final EditText input3 = new EditText(this);
			input1.setHint(R.string.Apn);
			input1.setFocusable(true);
			input2.setHint(R.string.Username);
			input2.setFocusable(true);
			input3.setHint(R.string.password);
			input3.setFocusable(true);
			linearLayout.addView(input1);
			linearLayout.addView(input2);
			linearLayout.addView(input3);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			String str2 = input2.getText().toString();
	   	   			String str3 = input3.getText().toString();
	   	   			
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				// With both blank the body is "apn,name". If either is filled, all three
	   	   				// are sent, e.g. "apn,name,user," when only the username is given.
	   	   				if(str2.length() == 0 && str3.length() == 0)
	   	   					sendCommand(null,listCommand.get(position)+","+str1);
	   	   				else
	   	   					sendCommand(null,listCommand.get(position)+","+str1+","+str2+","+str3);
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//SLP:Set Sleep Mode
		else if(commandType.equals("SLP"))
		{
			// Spinner row 0 is a prompt. For devicetype 2 the only real choice is vibration at row
			// 1; for other types row 1 is time and row 2 is vibration.
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			final Spinner input3 = new Spinner(this);
			input1.setHint(R.string.password);
			input1.setFocusable(true);
			input2.setHint(R.string.Sleep_interval_minutes_hour);
			input2.setFocusable(true);
			
			ArrayAdapter<String> aa;
			// The adapter shape here must match the mapping in the confirm handler, which treats
			// devicetype 2 differently.
			if(device.devicetype == 2)
			{
				String [] sleep = new String[]{getResources().getString(R.string.Sleep_Mode_Select),getResources().getString(R.string.Sleep_Model_Vibration)};
				aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sleep);
			}
			else
			{
				String [] sleep = new String[]{getResources().getString(R.string.Sleep_Mode_Select),getResources().getString(R.string.Sleep_Model_Time),getResources().getString(R.string.Sleep_Model_Vibration)};
				aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sleep);
			}
			
			input3.setAdapter(aa);
			
			linearLayout.addView(input1);
			linearLayout.addView(input3);
			linearLayout.addView(input2);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			String str2 = input2.getText().toString();
	   	   			
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else if(input3.getSelectedItemPosition() == 0)
	   	   			{
	   	   				showAlertDialog(position);
	   	   			}
	   	   			else
	   	   			{
	   	   				// A blank interval defaults to 5.
	   	   				if(str2.length() == 0)
	   	   					str2 = "5";
	   	   				
	   	   				String str3 = "";
	   	   				
	   	   				// Devicetype 2 always sends "shock" because its one real option is
	   	   				// vibration; other types map row 1 to "time" and row 2 to "shock".
	   	   				if(device.devicetype == 2)
	   	   				{
	   	   					str3 = "shock";
	   	   				}
	   	   				else
	   	   				{
	   	   					switch(input3.getSelectedItemPosition())
	   	   					{
	   	   						case 1:
	   	   							str3 = "time";
	   	   							break;
	   	   						case 2:
	   	   							str3 = "shock";
	   	   							break;
	   	   						default:
	   	   							// Row 0 was already rejected above, so this only returns
	   	   							// without sending.
	   	   							return;
	   	   					}
	   	   				}
	   	   				
	   	   				// Password 123456, time mode and a blank interval give SMS "sleep123456
	   	   				// time5" or web parameter "123456-time-5" for S7116.
	   	   				if(device.sendtype == 0)
		   	   			{
	   	   					sendCommand(null,"sleep"+str1+" "+str3+str2);
		   	   			}
		   	   			else
		   	   			{
		   	   			  	String commandType = httpCommand.get(listCommand.get(position));
	   	   					String command = str1+"-"+str3+"-"+str2;
	   	   					sendCommand(commandType,command);
		   	   			}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//sleep:Set Sleep Mode
		else if(commandType.equals("sleep"))
		{
			// No password field here; the SMS body uses the fixed password "123456", e.g.
			// "sleep123456 shock".
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final Spinner input3 = new Spinner(this);
			String [] sleep = new String[]{getResources().getString(R.string.Sleep_Mode_Select),getResources().getString(R.string.Sleep_Model_Time),getResources().getString(R.string.Sleep_Model_Vibration)};
			
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sleep);
			input3.setAdapter(aa);
			
			linearLayout.addView(input3);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			 if(input3.getSelectedItemPosition() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				String str3 = "";
	   	   				if(device.sendtype == 0)
	   	   				{
	   	   					switch(input3.getSelectedItemPosition())
	   	   					{
	   	   						case 1:
	   	   							str3 = "time";
	   	   							break;
	   	   						case 2:
	   	   							str3 = "shock";
	   	   							break;
	   	   						default:
	   	   							return;
	   	   					}
	   	   					
	   	   					sendCommand(null,"sleep"+"123456"+" "+str3);
		   	   			}
		   	   			else
		   	   			{
		   	   				// The web form appends a suffix to the mapped type: row 1 gives
		   	   				// "S71SJXM" and row 2 gives "S71ZDXM", each sent with an empty
		   	   				// parameter.
		   	   				switch(input3.getSelectedItemPosition())
	   	   					{
	   	   						case 1:
	   	   							str3 = "SJXM";
	   	   							break;
	   	   						case 2:
	   	   							str3 = "ZDXM";
	   	   							break;
	   	   						default:
	   	   							return;
	   	   					}
	   	   				
		   	   			  	
	   	   					sendCommand(httpCommand.get(listCommand.get(position))+str3,"");
		   	   			}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		//vib:Set Vibration Sensitivity
		else if(commandType.equals("vib"))
		{
			// The spinner picks the alarm mode by index (0 to 3, starting at Close) and the text
			// field holds the sensitivity; only the sensitivity is checked for emptiness.
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input2 = new EditText(this);
			final Spinner input1 = new Spinner(this);
			
			input2.setHint(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);
			input2.setFocusable(true);
			
			String [] alarmModes = new String[]{getResources().getString(R.string.Close),getResources().getString(R.string.SMS),getResources().getString(R.string.Call),getResources().getString(R.string.First_SMS_and_then_call)};
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, alarmModes);
			input1.setAdapter(aa);
			
			linearLayout.addView(input1);
			linearLayout.addView(input2);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str2 = input2.getText().toString();
	   	   			if(str2.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				if(device.sendtype == 0)
		   	   			{
	   	   					// Mode "Call" (index 2) with sensitivity 5 gives "vib2,5" by SMS, or
	   	   					// "2-5" for S7109 on the web.
	   	   					sendCommand(null,"vib"+String.valueOf(input1.getSelectedItemPosition())+","+str2);
		   	   			}
		   	   			else
		   	   			{
		   	   			  	String commandType = httpCommand.get(listCommand.get(position));
	   	   					String command = String.valueOf(input1.getSelectedItemPosition())+"-"+str2;
	   	   					sendCommand(commandType,command);
		   	   			}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}

		//stockade:Set GEO Fence
		else if(commandType.equals("stockade"))
		{
			// All four corner values are required.
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			final EditText input3 = new EditText(this);
			final EditText input4 = new EditText(this);
			input1.setHint(R.string.Lat_1);
			input1.setFocusable(true);
			input2.setHint(R.string.Lng_1);
			input2.setFocusable(true);
			input3.setHint(R.string.Lat_2);
			input3.setFocusable(true);
			input4.setHint(R.string.Lng_2);
			input4.setFocusable(true);
			linearLayout.addView(input1);
			linearLayout.addView(input2);
			linearLayout.addView(input3);
			linearLayout.addView(input4);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			String str2 = input2.getText().toString();
	   	   			String str3 = input3.getText().toString();
	   	   			String str4 = input4.getText().toString();
	   	   			
	   	   			if(str1.length() == 0 || str2.length() == 0 || str3.length() == 0 || str4.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				if(device.sendtype == 0)
		   	   			{
	   	   					// SMS body "stockade " + lat1 + "," + lng1 + ";" + lat2 + "," + lng2;
	   	   					// the web form joins the four values with '-' for S21.
	   	   					sendCommand(null,listCommand.get(position)+" "+str1+","+str2+";"+str3+","+str4);
		   	   			}
		   	   			else
		   	   			{
		   	   			  	String commandType = httpCommand.get(listCommand.get(position));
	   	   					String command = str1+"-"+str2+"-"+str3+"-"+str4;
	   	   					sendCommand(commandType,command);
		   	   			}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//gpswh:GPS work hours
		else if(commandType.equals("gpswh"))
		{
			// The phone keypad still allows non-digit characters, which is why the confirm handler
			// checks the text against a digits-only pattern before the range test.
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.time_5_360_minute);
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);

			linearLayout.addView(input1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();

	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
		   	   		else
		   	   		{
		   	   			// Valid range 5..360; a non-numeric entry counts as out of range.
		   	   			int value = str1.matches("\\d{1,9}") ? Integer.valueOf(str1) : -1;
		   	   			if(value >= 5 && value <= 360)
		   	   			{
		   	   				if(device.sendtype == 0)
			   	   			{
		   	   					// Padded to 3 digits for SMS: 5 gives "dw005", 45 gives "dw045",
		   	   					// and 360 stays "dw360". The web form sends the unpadded value.
		   	   					if(value < 10)
		   	   						str1 = "00"+str1;
		   	   					else if(value < 100)
		   	   						str1 = "0"+str1;
		   	   					
		   	   					sendCommand(null,"dw"+str1);
				   	   		}
				   	   		else
				   	   		{
				   	   		  	String commandType = httpCommand.get(listCommand.get(position));
			   	   				sendCommand(commandType,str1);
				   	   		}
		   	   			}
		   	   			else
		   	   				Toast.makeText(SMSDeviceCommand.this, R.string.exceed_limit, 3000).show();
		   	   		}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//gpson:GPS open
		else if(commandType.equals("gpson"))
		{
			// An empty layout gives a plain confirmation. The SMS body is the fixed "dw999"; the
			// web path sends the gpson type with an empty parameter.
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {			   	   	
		   	   		if(device.sendtype == 0)
		   	   		{
		   	   			sendCommand(null,"dw999");
		   	   		}
		   	   		else
		   	   		{
		   	   		  	String commandType = httpCommand.get(listCommand.get(position));
	   	   				sendCommand(commandType,"");
		   	   		}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//gpsoff:GPS off
		else if(commandType.equals("gpsoff"))
		{
			// Same shape as gpson; the SMS body is the fixed "dw005".
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {			   	   	
		   	   		if(device.sendtype == 0)
		   	   		{
		   	   			sendCommand(null,"dw005");
		   	   		}
		   	   		else
		   	   		{
		   	   		  	String commandType = httpCommand.get(listCommand.get(position));
	   	   				sendCommand(commandType,"");
		   	   		}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		
		//uploadi:upload  interval
		else if(commandType.equals("uploadi"))
		{
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.time_2_48_hour);
			input1.setFocusable(true);
			linearLayout.addView(input1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				int value = str1.matches("\\d{1,9}") ? Integer.valueOf(str1) : -1;
	   	   				// Valid range 2 to 48, with a non-numeric entry parsed as -1 and so
	   	   				// refused.
	   	   				if(value >= 2 && value <= 48)
	   	   				{
	   	   					if(device.sendtype == 0)
			   	   			{
	   	   						// Two-digit padding for SMS: 8 gives "dw005,08" and 24 gives
	   	   						// "dw005,24".
	   	   						if(value < 10)
	   	   							str1 = "0"+str1;
		   	   				
	   	   						sendCommand(null,"dw005,"+str1);
			   	   			}
			   	   			else
			   	   			{
			   	   			  	String commandType = httpCommand.get(listCommand.get(position));
		   	   					sendCommand(commandType,str1);
			   	   			}
	   	   				}
	   	   				else
	   	   					Toast.makeText(SMSDeviceCommand.this, R.string.exceed_limit, 3000).show();
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		else if(commandType.equals("timingup"))
		{
			LinearLayout linearLayout = new LinearLayout(this);  
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			// Interval field in one row and start-time picker in another, each with a white label.
			LinearLayout ll1 = new LinearLayout(this);
			ll1.setOrientation(LinearLayout.HORIZONTAL);
			TextView tv1 = new TextView(this);
			tv1.setText(getResources().getString(R.string.upload_interval)+":");
			tv1.setTextColor(Color.WHITE);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.time_2_24_hour);
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			ll1.addView(tv1);
			ll1.addView(input1);
			
			LinearLayout ll2 = new LinearLayout(this);
			ll2.setOrientation(LinearLayout.HORIZONTAL);
			TextView tv2 = new TextView(this);
			tv2.setText(getResources().getString(R.string.begin)+":");
			tv2.setTextColor(Color.WHITE);
	    	TimePicker mTimePicker = new TimePicker(this);
			mTimePicker.setIs24HourView(true);//设置24小时制
	    	// mDate starts as the current moment one day ahead, but only hour and minute are read
	    	// later, so the day shift never reaches the command. If the picker is left untouched,
	    	// the hour and minute are those of the moment the dialog opened.
	    	mDate = Calendar.getInstance();
			mDate.add(Calendar.DAY_OF_YEAR, 1);
	    	mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){  
	  	      @Override  
	  	      public void onTimeChanged(TimePicker view, int hourOfDay, int minute) 
	  	      {  
	  	    	  mDate.set(Calendar.HOUR_OF_DAY,hourOfDay);
	  	    	  mDate.set(Calendar.MINUTE,minute);
	  	      }  
	    	}); 
	    	ll2.addView(tv2);
		    ll2.addView(mTimePicker);
		    ll2.setGravity(Gravity.CENTER_VERTICAL);
			
			linearLayout.addView(ll1);
			linearLayout.addView(ll2);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			
	   	   			if(str1.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
	   	   				int value = str1.matches("\\d{1,9}") ? Integer.valueOf(str1) : -1;
	   	   				
	   	   				// Range 2 to 24; a non-numeric entry is parsed as -1 and refused here.
	   	   				if(value < 2 || value > 24)
	   	   				{
	   	   					Toast.makeText(SMSDeviceCommand.this, R.string.exceed_limit, 3000).show(); 
	   	   					return;
	   	   				}
	   	   				
	   	   				String strHOUR = String.valueOf(mDate.get(Calendar.HOUR_OF_DAY));  
	   	   				String strMINUTE = String.valueOf(mDate.get(Calendar.MINUTE));
	   	   				
	   	   				// Hour and minute are padded to two digits: 8:05 gives "0805" for SMS and
	   	   				// "08:05" for the web.
	   	   				if(strHOUR.length() == 1)
	   	   					strHOUR = "0"+strHOUR;
	   	   				if(strMINUTE.length() == 1)
	   	   					strMINUTE = "0"+strMINUTE;
	   	   				
	   	   				if(device.sendtype == 0)
		   	   			{
		   	   				if(value < 10)
	   	   						str1 = "0"+str1;
		   	   				
		   	   				// Interval 6 starting at 08:05 sends "dw005,06,0805"; the web form
		   	   				// sends "6-08:05" with the interval unpadded.
		   	   				sendCommand(null,"dw005,"+str1+","+strHOUR+strMINUTE);
		   	   			}
		   	   			else
		   	   			{
		   	   				sendCommand(httpCommand.get(listCommand.get(position)),str1+"-"+strHOUR+":"+strMINUTE);
		   	   			}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		else if(commandType.equals("vibxyz"))
		{
			// One row per axis, each with a label and a numeric field, on a white background.
			LinearLayout linearLayout = new LinearLayout(this);  
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setBackgroundColor(Color.WHITE);
			
			LinearLayout linearLayoutLine1 = new LinearLayout(this);  
			linearLayoutLine1.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.addView(linearLayoutLine1);
			
			LinearLayout linearLayoutLine2 = new LinearLayout(this);  
			linearLayoutLine2.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.addView(linearLayoutLine2);
			
			LinearLayout linearLayoutLine3 = new LinearLayout(this);  
			linearLayoutLine3.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.addView(linearLayoutLine3);
			
			// Both parameter sets use weight 1 and a 20-pixel left margin, so label and field
			// share each row's spare width equally.
			LinearLayout.LayoutParams  lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			lp1.setMargins(20, 0, 0, 0);
			
			LinearLayout.LayoutParams  lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			lp2.setMargins(20, 0, 0, 0);
			
			TextView textView_x = new TextView(this);
			textView_x.setText("X:");
			linearLayoutLine1.addView(textView_x,lp1);
			
			TextView textView_y = new TextView(this);
			textView_y.setText("Y:");
			linearLayoutLine2.addView(textView_y,lp1);
			
			TextView textView_z = new TextView(this);
			textView_z.setText("Z:");
			linearLayoutLine3.addView(textView_z,lp1);
			
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayoutLine1.addView(input1,lp2);
			
			final EditText input2 = new EditText(this);
			input2.setHint(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);
			input2.setFocusable(true);
			input2.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayoutLine2.addView(input2,lp2);
			
			final EditText input3 = new EditText(this);
			input3.setHint(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);
			input3.setFocusable(true);
			input3.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayoutLine3.addView(input3,lp2);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setView(linearLayout)
	   	   	.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener(){     
                 @Override
					public void onClick(DialogInterface dialog, int i) {     
                	 dialog.dismiss();
                 }}
			).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
	   	   		@Override
				public void onClick(DialogInterface dialog, int which) {
	   	   			String str1 = input1.getText().toString();
	   	   			String str2 = input2.getText().toString();
	   	   			String str3 = input3.getText().toString();
	   	   			
	   	   			if(str1.length() == 0 || str2.length() == 0 || str3.length() == 0)
	   	   				showAlertDialog(position);
	   	   			else
	   	   			{
		   	   			// The SMS body uses the fixed password "123456" and a literal 0 field: X
		   	   			// 3, Y 4, Z 5 give "vibxyz123456,0,3,4,5". The web path sends "3,4,5",
		   	   			// comma-separated unlike the other web parameters, to S71ZDLMD.
		   	   			if(device.sendtype == 0)
			   	   		{
		   	   				sendCommand(null,"vibxyz123456,0,"+input1.getText().toString()+","+input2.getText().toString()+","+input3.getText().toString());
			   	   		}
			   	   		else
			   	   		{
			   	   			sendCommand(httpCommand.get(listCommand.get(position)),input1.getText().toString()+","+input2.getText().toString()+","+input3.getText().toString());
			   	   		}
	   	   			}
	   	   		}
			});
			builder.create();
			builder.show();
		}
		else
		{
			// Default branch for codes without their own dialog, or whose sendtype guard failed:
			// confirmation only.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);	
			builder.setTitle(dictCommand.get(listCommand.get(position))).setMessage(R.string.Are_you_sure_to_send_the_command)
	   	   	.setNegativeButton(getString(R.string.cancel),null).setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(device.sendtype == 0)
		   	   		{
		   	   				// SMS sends the code itself as the body, e.g. "123" or "RST"; the
		   	   				// empty type is ignored on that path.
		   	   				sendCommand("",listCommand.get(position));
		   	   		}
		   	   		else
		   	   		{
		   	   		  	String commandType = httpCommand.get(listCommand.get(position));
		   	   		  	String command = "";
		   	   		  	// Types containing '|' are split: "S7110|0" gives "S7110" and "0",
		   	   		  	// "S21|---" gives "S21" and "---", and "S7102||" gives "S7102" and ""
		   	   		  	// because trailing empties are dropped. A third field would be joined to
		   	   		  	// the second with '-'.
		   	   		  	if(commandType.indexOf("|") > -1)
		   	   		  	{
			   	   		  	String [] commandList = commandType.split("\\|");
			   	   		  	commandType = commandList[0];
			   	   		  	
			   	   		  	if(commandList.length == 1)
			   	   		  		command = "";
			   	   		  	else if(commandList.length == 2)
			   	   		  		command = commandList[1];
			   	   		  	else
			   	   		  		command = commandList[1]+"-"+commandList[2];
		   	   		  	}
		   	   		  	
		   	   				sendCommand(commandType,command);
		   	   		}
				}
			});
			builder.create();
			builder.show();
		}
    }
    
    /**
     * Right-aligns s in a zero-filled byte array: ("30", 3) gives "030". It works on
     * platform-default bytes, so s must encode to at most length bytes, otherwise System.arraycopy
     * throws IndexOutOfBoundsException; its callers check the string length first.
     */
    public static String padLeft(String s, int length) 
    {
    	byte[] bs = new byte[length];
        byte[] ss = s.getBytes();
        Arrays.fill(bs, (byte) '0');
        System.arraycopy(ss, 0, bs, length - ss.length, ss.length);
        return new String(bs);
    }
    
    /**
     * With sendtype 1 it posts SendCommandByAPP and leaves the outcome to onWebServiceReceive. Any
     * other sendtype texts command to device.mobile and waits for the receivers. commandType is
     * used only on the web path.
     */
    private void sendCommand(String commandType,String command)
    {
    	if(device.sendtype == 1)
		{
    		// Id 1 routes the reply to the send branch of onWebServiceReceive; the command_sending
    		// text is passed along to the WebService.
    		WebService ws = new WebService(SMSDeviceCommand.this,1,getResources().getString(R.string.command_sending),"SendCommandByAPP");

			HashMap<String,Object> property = new HashMap<String,Object>();
			property.put("SN", device.imei);
			property.put("DeviceID", device.deviceId);
			property.put("CommandType", commandType);
			property.put("Model", device.model);
			property.put("Paramter", command);
			ws.addWebServiceListener(SMSDeviceCommand.this);
			ws.SyncGet(property);
		}
    	else
    	{
    		String smsAddress = device.mobile;
    		String smsBody = command;
    		// Kept for the log record that SMSReceiver writes when the send succeeds.
    		lastSmsBody = command;
			SmsManager smsMag = SmsManager.getDefault();

	        Intent sendIntent = new Intent(ACTION_SMS_SEND);
	        // Both PendingIntents use request code 0 and a fixed action, so every send reports on
	        // the same two broadcasts.
	        PendingIntent sendPI = PendingIntent.getBroadcast(this, 0, sendIntent, 0);

	        Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
	        PendingIntent deliveryPI = PendingIntent.getBroadcast(this, 0, deliveryIntent, 0);

	        // The outcome arrives later through the two PendingIntents; the delivery one fires
	        // only when the network reports delivery.
	        smsMag.sendTextMessage(smsAddress, null, smsBody, sendPI, deliveryPI);
	        
	        // The dialog opens after the message is handed off; SMSReceiver dismisses it on the
	        // first sent or delivered broadcast.
	        loadingProgressDialog = new ProgressDialog(this);
			loadingProgressDialog.setMessage(getResources().getString(R.string.command_sending));
			loadingProgressDialog.setCancelable(false);
			loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingProgressDialog.show();
    	}
    }
    
	/**
	 * Both registrations use this class, and the action name decides which switch runs. Registered
	 * without a handler, so onReceive runs on the main thread.
	 */
	public class SMSReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String actionName = intent.getAction();
            // The result code set by the SMS system for the PendingIntent, e.g. Activity.RESULT_OK
            // or one of the SmsManager error codes.
            int resultCode = getResultCode();
            
            // The dialog closes on any broadcast, whatever the result code, so a code not listed
            // below still ends the wait, just without a toast.
            if(loadingProgressDialog != null)
			{
				loadingProgressDialog.dismiss();
				loadingProgressDialog = null;
			}
            
            if (actionName.equals(ACTION_SMS_SEND)) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                    	Toast.makeText(SMSDeviceCommand.this, R.string.Command_send_ok, 3000).show();
                    	
                    	// Only successful sends are logged. The record holds the device IMEI and
                    	// send type, the local time in sdf format, the code from listCommand and
                    	// the full body from lastSmsBody.
                    	Send log = new Send();
						log.imei = device.imei;
						log.time = sdf.format(new Date());
						log.sendtype = device.sendtype;
						// The log uses tappedPosition, the last tapped row. If another row was tapped
						// before this broadcast arrives, the logged code is that row's.
						log.command = listCommand.get(tappedPosition);
						log.description = lastSmsBody;
						Toast.makeText(SMSDeviceCommand.this, R.string.Command_send_ok, 3000).show();
						
						logDB.add(log);
                    	break;
                    // These four failure codes share one failure toast; other codes match no case.
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                    	
                    	Toast.makeText(SMSDeviceCommand.this, R.string.Command_send_failed, 3000).show();
                    	
                        break;
                }
            } else if (actionName.equals(ACTION_SMS_DELIVERY)) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                         break;
                    // A delivery result of RESULT_ERROR_RADIO_OFF is reported as a failure. Other non-OK
                    // delivery codes are ignored.
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    	Toast.makeText(SMSDeviceCommand.this, R.string.Command_send_failed, 3000).show();
                    	
                        break;
                }
            }
		}
	}
	
    /**
     * Looks up the string resource and stores it under the code, replacing any earlier label for
     * that code.
     */
    private void addDictCommand(int id,String commandCode)
    {
    	dictCommand.put(commandCode, getResources().getString(id));
    }
    
    /**
     * The code is the key and the type the value, so codes sharing a type are fine, but a repeated
     * code keeps only its last type.
     */
    private void addHttpCommand(String commandType,String commandCode)
    {
    	httpCommand.put(commandCode, commandType);
    }
    
    /**
     * Builds one row per visible code, labelled from dictCommand; it reads the activity's list
     * fields directly instead of holding its own data.
     */
    private class MyListAdapter extends BaseAdapter
    {	
    	private Context mContext;
     
     	public MyListAdapter (Context c)
   		{
     		mContext = c;
    	}     
     	
		@Override
		public int getCount() {

			return listCommand.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the code; code in this activity reads listCommand
			// by position instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			RelativeLayout _rl;
	        // Recycled rows are reused as they are; only the label text is set again.
	        if (convertView == null) {
	               
	        	LayoutInflater inflater = LayoutInflater.from(mContext);   
	        	_rl = (RelativeLayout)inflater.inflate(R.layout.smsdevicecommand_list_item, parent,false);  
	        } else {
	               _rl = (RelativeLayout) convertView;
	        }  
	        
	        
	        TextView  commandName =(TextView)_rl.findViewById(R.id.list_item_textView_Name);
	        commandName.setText(dictCommand.get(listCommand.get(position)));
	        
			return _rl;
		}
    	

    }

	/**
	 * Id 1 is the SendCommandByAPP reply: -1 to -5 map to toasts, and anything else is the new
	 * command id that starts polling. Id 2 is a GetResponse reply in JSON, checked for state and
	 * isResponse to decide whether to poll again or stop.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		
		if(id == 1)
		{
			if(result.equals("-1"))
			{
				Toast.makeText(SMSDeviceCommand.this, R.string.device_notexist, 3000).show();
			}
			else if(result.equals("-2"))
			{
				Toast.makeText(SMSDeviceCommand.this, R.string.device_offline, 3000).show();
			}
			else if(result.equals("-3"))
			{
				Toast.makeText(SMSDeviceCommand.this, R.string.command_send_failed, 3000).show();
			}
			else if(result.equals("-4"))
			{
				Toast.makeText(SMSDeviceCommand.this, R.string.command_invalid, 3000).show();
			}
			else if(result.equals("-5"))
			{
				Toast.makeText(SMSDeviceCommand.this, R.string.command_saved, 3000).show();
			}
			else
			{
				// Success path: open the wait dialog through the main-thread handler, start a
				// 50-second timeout, wait 5 seconds, then send the first poll.
				loadingDialogHandler.sendEmptyMessage(0);
				
				// A timer left from an earlier command is cancelled so its timeout cannot close
				// the new wait.
				if(timer != null)
				{
					timer.cancel();
					timer.purge();
				}
				
				timer = new Timer();
				timer.schedule(new TimerTask(){
					@Override
					public void run()
					{
						// Toast.makeText needs a Looper on the calling thread, so the timer thread
						// prepares one; Looper.loop then keeps that thread processing its
						// messages.
						Looper.prepare();
						// A null dialog means polling already finished and closed it, so no
						// timeout toast is shown.
						if(loadingProgressDialog != null)
						{
							Toast.makeText(SMSDeviceCommand.this, R.string.commandsendtimeout, 3000).show();
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						timer = null;
						Looper.loop();
					}},50000);
				
				try {
					// Blocks the thread delivering this callback for 5 seconds before the first
					// poll.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Counts the first poll. With the limit of 3 below, at most three GetResponse
				// requests go out per command.
				getResponseTimes = 1;
				// result must be an integer string here; anything else makes parseInt throw
				// NumberFormatException.
				commandId = Integer.parseInt(result);
				getResponseHandler.sendEmptyMessage(0);
			}
		}
		else if(id == 2)
		{
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				// Only state 0 reads isResponse; 0 there leads to another poll or to the timeout,
				// and any other value to success.
				if(state == 0)
				{
					int isResponse = jsonObject.getInt("isResponse");
					if(isResponse == 0)
					{
						// Trace: poll 1 with count 1 sets count 2 and polls again, poll 2 sets
						// count 3 and polls again, and poll 3 finds count 3, shows the timeout
						// toast and closes the dialog. That is about 15 seconds of sleeping after
						// the send reply.
						if(getResponseTimes < 3)
						{
							getResponseTimes++;
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							getResponseHandler.sendEmptyMessage(0);
						}
						else
						{			
							Toast.makeText(SMSDeviceCommand.this, R.string.commandsendtimeout, 3000).show();	

							if(timer != null)
							{
								timer.cancel();
								timer.purge();
							}
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
					}
					else
					{
						// Success: cancel the fallback timer so its later run does not report a
						// timeout, then close the dialog.
						Toast.makeText(SMSDeviceCommand.this, R.string.commandsendsuccess, 3000).show();
						
						if(timer != null)
						{
							timer.cancel();
							timer.purge();
						}
						loadingDialogDismissHandler.sendEmptyMessage(0);
					}
				}
				else if(state == 2002)
				{
					// State 2002 shows no_result and any other state shows getdataerror; both stop
					// the timer and close the dialog.
					if(timer != null)
					{
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(SMSDeviceCommand.this, R.string.no_result, 3000).show();
				}
				else
				{
					if(timer != null)
					{
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(SMSDeviceCommand.this, R.string.getdataerror, 3000).show();
				}
			} catch (JSONException e) {
				// A malformed reply is only printed; the dialog stays open until the 50-second
				// timeout closes it.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Undoes the two registrations made in onCreate, so each receiver is unregistered exactly once
	 * per activity instance.
	 */
	@Override  
	protected void onDestroy() {
	    super.onDestroy();
	    
	    this.unregisterReceiver(sendReceiver);
	    this.unregisterReceiver(deliveryReceiver);
	}
}
