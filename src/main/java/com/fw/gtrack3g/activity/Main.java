/*
 * Hosts the app's tab bar of four activities (Home, DeviceList, MonitoringG and Message, at
 * indices 0 to 3) and owns the app-wide exit prompt. onCreate builds the tabs from one shared
 * indicator layout and then asks at runtime for nine permissions. While the activity is resumed, a
 * broadcast receiver listens for the "com.fw.gps.device" action and jumps back to the first tab.
 * It is registered in onResume and unregistered in onPause, so those two calls must stay paired.
 * Back is intercepted and turned into a confirm dialog whose confirm button ends the whole
 * process.
 */
package com.fw.gtrack3g.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.fw.gps.util.SoundPlay;
import com.fw.gtrack3g.R;

@TargetApi(Build.VERSION_CODES.M)
public class Main extends TabActivity{
	/**
	 * Set in onCreate and read by the receiver; the receiver is only registered in onResume, which
	 * runs after onCreate, so tabhost is never null there.
	 */
	private TabHost tabhost;
	/**
	 * Request code passed to requestPermissions and handed back to onRequestPermissionsResult.
	 */
	private int REQUEST_PERMISSION = 1;
	/**
	 * Any broadcast with the device action selects index 0, the Home tab, because tabs are indexed
	 * in the order addTab is called below.
	 */
	private BroadcastReceiver deviceReceiver =new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.fw.gps.device")){
				tabhost.setCurrentTab(0);
			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requestWindowFeature throws once content has
		// been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		tabhost = getTabHost();

		// Each tab inflates its own copy of the same indicator layout, because a single View can
		// have only one parent and so cannot be the indicator of two tabs.
		View _view_home=LayoutInflater.from(this).inflate(R.layout.main_tab_item_view, null);
		TextView _textView_home=(TextView) _view_home.findViewById(R.id.tab_item_view_textview);
		ImageView _imageview_home=(ImageView)_view_home.findViewById(R.id.tab_item_view_imageview);
		_textView_home.setText(R.string.Home);
		_imageview_home.setImageResource(R.drawable.main_tab_home);
		// setContent with an Intent makes the TabHost start and embed Home as a child activity
		// when this tab is shown.
		Intent _intent_home=new Intent().setClass(this, Home.class);
		tabhost.addTab(tabhost.newTabSpec("tab_home").setIndicator(_view_home).setContent(_intent_home));

		View _view_list=LayoutInflater.from(this).inflate(R.layout.main_tab_item_view, null);
		TextView _textView_list=(TextView) _view_list.findViewById(R.id.tab_item_view_textview);
		ImageView _imageview_list=(ImageView)_view_list.findViewById(R.id.tab_item_view_imageview);
		_textView_list.setText(R.string.DeviceList);
		_imageview_list.setImageResource(R.drawable.main_tab_list);
		Intent _intent_list=new Intent().setClass(this, DeviceList.class);
		tabhost.addTab(tabhost.newTabSpec("tab_list").setIndicator(_view_list).setContent(_intent_list));

		View _view_monitoring=LayoutInflater.from(this).inflate(R.layout.main_tab_item_view, null);
		TextView _textView_monitoring=(TextView) _view_monitoring.findViewById(R.id.tab_item_view_textview);
		ImageView _imageview_monitoring=(ImageView)_view_monitoring.findViewById(R.id.tab_item_view_imageview);
		_textView_monitoring.setText(R.string.Monitoring);
		_imageview_monitoring.setImageResource(R.drawable.main_tab_tracking);
		Intent _intent_monitoring=new Intent();
		_intent_monitoring.setClass(this, MonitoringG.class);
		tabhost.addTab(tabhost.newTabSpec("tab_monitoring").setIndicator(_view_monitoring).setContent(_intent_monitoring));
		
		View _view_message=LayoutInflater.from(this).inflate(R.layout.main_tab_item_view, null);
		TextView _textView_message=(TextView) _view_message.findViewById(R.id.tab_item_view_textview);
		ImageView _imageview_message=(ImageView)_view_message.findViewById(R.id.tab_item_view_imageview);
		_textView_message.setText(R.string.Message);
		_imageview_message.setImageResource(R.drawable.main_tab_message);
		Intent _intent_message=new Intent().setClass(this, Message.class);
		tabhost.addTab(tabhost.newTabSpec("tab_message").setIndicator(_view_message).setContent(_intent_message));

		tabhost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
			}
		});
		mayRequestPermissions();
	}
	/**
	 * On API 23 and up this returns quietly when all nine permissions are held. If even one is
	 * missing, the full list of nine is requested again. Below API 23 it does nothing, because
	 * permissions are granted at install.
	 */
	private void mayRequestPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(android.Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(android.Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED
					&& checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				return;
			}

			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE
							, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE, android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.SEND_SMS
							, android.Manifest.permission.READ_SMS, android.Manifest.permission.VIBRATE, android.Manifest.permission.RECORD_AUDIO},
					REQUEST_PERMISSION);
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// With nine permissions requested, grantResults normally holds nine entries, so this
		// length-1 test rarely matches. Its branch is empty either way, so the result has no
		// effect.
		if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)   
	{   
		// The repeat count of 0 limits the dialog to the first press, so holding Back does not
		// stack dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			dialog();
		}
		// Back is consumed here, so the default finish-on-Back never runs; other keys keep their
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}   
	@Override
	protected void onPause() {
		super.onPause();
		// Matches the registration in onResume. unregisterReceiver throws IllegalArgumentException
		// for a receiver that is not registered, so neither call can be moved on its own.
		unregisterReceiver(deviceReceiver);
	}
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter_device = new IntentFilter();
		filter_device.addAction("com.fw.gps.device");
		registerReceiver(deviceReceiver, filter_device);
		// Silences the shared SoundPlay instance each time the tab host comes back to the
		// foreground.
		SoundPlay.GetInstance(this).Stop();
	}
	protected void dialog() { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage(R.string.sure_to_exit); 
		builder.setTitle(R.string.notice); 
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
				// Kills this app's process outright instead of finishing the activity, which ends
				// every tab's child activity with it. Lifecycle callbacks such as onPause are not
				// guaranteed to run.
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
