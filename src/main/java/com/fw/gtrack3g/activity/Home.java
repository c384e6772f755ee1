/*
 * Builds the home screen: a grid of icon buttons, three per row, spread over up to two ViewFlipper
 * pages that the user swipes between. Each button opens another activity or a logout prompt. While
 * the screen is resumed, a background thread posts a message every 10 seconds if a device is
 * selected; a main-thread Handler then asks the web service for that device's status.
 * onWebServiceReceive writes the reply into the title bar and shows or hides the alarm banner. On
 * creation the screen also validates the login (reply id 200), starts the Alert service and asks
 * for runtime permissions; the exit dialog and onDestroy stop that service again.
 */
package com.fw.gtrack3g.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.model.HomeItem;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.service.Alert;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.O)
public class Home extends Activity implements WebServiceListener, OnGestureListener {
	LinearLayout linearlayout_alarm;
	TextView textView_Title;
	TextView textView_alarm;
	/**
	 * Menu entries in display order. AddList appends to it, and onCreate pads it to a multiple of
	 * three before laying it out; entries whose title is 0 are drawn as blank filler cells.
	 */
	private List<HomeItem> listHome;
	/**
	 * Polling thread, recreated in each onResume and interrupted in onPause; the interrupt ends it
	 * by breaking it out of Thread.sleep.
	 */
	private Thread getThread = null;
	private int REQUEST_PERMISSION = 1;//申请权限的requestCode，用于回调结果
	private GestureDetector detector;
    private ViewFlipper flipper;
    /**
     * Minimum horizontal travel, in pixels, between the down and up events of a fling before
     * onFling changes page; shorter or vertical flings are ignored.
     */
    private static final int FLING_MIN_DISTANCE = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
 
		setContentView(R.layout.home);

		// Gestures reach this detector only through onTouchEvent below, and this activity is its
		// listener, so onDown and onFling here decide whether swipes flip pages.
		detector = new GestureDetector(this);
        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // Both pages are inflated here, but only the left one is attached now; the right page is
        // added after the grid is built, and only when there are more than nine items.
        LinearLayout left = (LinearLayout) getLayoutInflater().inflate(R.layout.home_left,null);
        LinearLayout right = (LinearLayout) getLayoutInflater().inflate(R.layout.home_right,null);
        flipper.addView(left);
		
		textView_Title = (TextView) findViewById(R.id.textView_Title);
		
		linearlayout_alarm = (LinearLayout) findViewById(R.id.linearlayout_alarm);
		// The banner stays hidden until a status reply carries a non-empty warnTxt.
		linearlayout_alarm.setVisibility(View.GONE);

		textView_alarm = (TextView) findViewById(R.id.textView_alarm);

		listHome = new LinkedList<HomeItem>();
		
		// Tapping the alarm banner opens the same message screen as the DeviceMessage grid entry.
		findViewById(R.id.linearlayout_alarm).setOnClickListener(
		new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, com.fw.gtrack3g.activity.Message.class);
				startActivity(_intent);
			}
		});
		
		// The order of the AddList calls is the grid order: left to right, then top to bottom. The
		// first nine entries land on the left page.
		AddList(R.drawable.tracking, R.string.Tracking, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, DeviceTrackingG.class);
				startActivity(_intent);
			}
		});

		AddList(R.drawable.history, R.string.History, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, DeviceHistory.class);
				startActivity(_intent);
			}
		});
		
		AddList(R.drawable.electronic, R.string.Electronic, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, DeviceZonePointG.class);
				startActivity(_intent);
			}
		});
		
		AddList(R.drawable.command, R.string.Command, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, Setting.class);
				startActivity(_intent);
			}
		});
		
		AddList(R.drawable.device, R.string.DeviceInfo, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, DeviceInfo.class);
				startActivity(_intent);
			}
		});
		
		AddList(R.drawable.message, R.string.DeviceMessage, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, com.fw.gtrack3g.activity.Message.class);
				startActivity(_intent);
			}
		});

		// The user info entry is added only when a nonzero user id is stored. That gives eleven
		// entries with it and ten without; both pad to twelve, so the right page always gets the
		// last row.
		if(AppData.GetInstance(Home.this).getUserId() != 0)
		AddList(R.drawable.user, R.string.UserInfo, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, UserInfo.class);
				startActivity(_intent);
			}
		});
		
		AddList(R.drawable.alarm, R.string.AlarmSetting, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, AlarmSet.class);
				startActivity(_intent);
			}
		});
		
		// Logout asks for confirmation first. Confirming opens Login and finishes Home; cancelling
		// only closes the dialog.
		AddList(R.drawable.logout, R.string.logout, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
				builder.setMessage(R.string.sure_to_logout);
				builder.setTitle(R.string.notice);
				builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent _intent = new Intent();
						_intent.setClass(Home.this, Login.class);
						startActivity(_intent);
		    			finish();		    			
					}
				});
				builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();				
			}
		});

		AddList(R.drawable.obd_icon, R.string.OBD, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, DeviceOBD.class);
				startActivity(_intent);
			}
		});

		AddList(R.drawable.recharge_icon, R.string.RechargeRecord, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent _intent = new Intent();
				_intent.setClass(Home.this, RechargeRecord.class);
				startActivity(_intent);
			}
		});
		
		// pad with empty cells so every row holds three items
		while (listHome.size() % 3 != 0) {
			// Filler items get no icon, title or listener here; the layout loop draws any item
			// whose title is 0 as an empty cell.
			HomeItem _HomeItem = new HomeItem();
			listHome.add(_HomeItem);
		}
		// A row is created whenever i is a multiple of three, and i starts at 0, so tr is never
		// null when a cell is added.
		TableRow tr = null;
    	TableLayout tablelayout = (TableLayout) left.findViewById(R.id.home_tableLayout_left);
    	
		// Worked trace with twelve items: i 0 to 8 fill three rows on the left page, i 9 switches
		// to the right table, and i 9 to 11 form its single row.
		for (int i = 0; i < listHome.size(); i++) {
			// Index 9 starts the right page, so the left page holds at most three rows of three
			// cells.
			if(i == 9){
				tablelayout = (TableLayout) right.findViewById(R.id.home_tableLayout_right);
			}
			if (i % 3 == 0) {
				tr = new TableRow(Home.this);
		        TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		        trParams.weight = 1;
		        // Rows after the first on a page get a 10dp top margin. The i != 9 test exempts
		        // the first row of the right page, so i 3 and 6 get the margin and i 0 and 9 do
		        // not.
		        if(i / 3 > 0 && i != 9){
		        	trParams.setMargins(0, dip2px(Home.this, 10), 0, 0);
		        }
		        tr.setLayoutParams(trParams);
				tablelayout.addView(tr);
			}
			LinearLayout ll = new LinearLayout(Home.this);
			ll.setOrientation(LinearLayout.VERTICAL);
	        TableRow.LayoutParams llParams = new TableRow.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
	        llParams.weight = 1;
			ll.setLayoutParams(llParams);
			// A real entry gets a 60dp icon button and a caption. Both carry the same listener, so
			// tapping either one opens the entry.
			if(listHome.get(i).title != 0){
				Button icon = new Button(Home.this);
		        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dip2px(Home.this, 60), dip2px(Home.this, 60));
		        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
		        icon.setLayoutParams(iconParams);
		        icon.setBackgroundResource(listHome.get(i).icon);
		        if(listHome.get(i).listener != null){
		        }
		        icon.setOnClickListener(listHome.get(i).listener);
				ll.addView(icon);
				
				TextView title = new TextView(Home.this);
		        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dip2px(Home.this, 70), dip2px(Home.this, 20));
		        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
		        titleParams.setMargins(0, dip2px(Home.this, 5), 0, 0);
		        title.setLayoutParams(titleParams);
		        title.setGravity(Gravity.CENTER_HORIZONTAL);
		        title.setTextColor(Color.WHITE);
		        title.setText(listHome.get(i).title);
		        if(listHome.get(i).listener != null){
		        }
		        title.setOnClickListener(listHome.get(i).listener);
				ll.addView(title);
			}
			else{
				// A filler cell gets only an empty caption-sized TextView. It keeps the same
				// weight as a real cell, so the three columns stay equal in width.
				TextView title = new TextView(Home.this);
		        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(dip2px(Home.this, 70), dip2px(Home.this, 20));
		        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
		        titleParams.setMargins(0, dip2px(Home.this, 5), 0, 0);
		        title.setLayoutParams(titleParams);
		        title.setGravity(Gravity.CENTER_HORIZONTAL);
		        ll.addView(title);
			}
			tr.addView(ll);
		}
		// The right page is attached only past nine items; without it the flipper has one page to
		// show.
		if(listHome.size() > 9){
			flipper.addView(right);
		}
		
		// Validation runs on every creation of this screen; a rejected login sends the user back
		// to Login from onWebServiceReceive.
		checkApi();
		
		Intent sIntent = new Intent(Home.this, Alert.class);
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	            startForegroundService(sIntent);         //android 8.0 之后 启动service 必须调用startForegroundService(intent)
			 }else {
		            startService(sIntent);
		        }


            // Permissions are asked for after the service starts; the request runs asynchronously,
            // and its answer comes back through onRequestPermissionsResult.
            mayRequestPermissions();
        }

		/**
		 * On API 23 and above, sums the check results of nine permissions and requests all nine
		 * together when the sum is nonzero; below API 23 it does nothing.
		 */
		private void mayRequestPermissions() {
			int hasPermissions = 0;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 SDK 版本 >=23
				hasPermissions += checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
				hasPermissions += checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				hasPermissions += checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
				hasPermissions += checkSelfPermission(Manifest.permission.CALL_PHONE);
				hasPermissions += checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
				hasPermissions += checkSelfPermission(Manifest.permission.SEND_SMS);
				hasPermissions += checkSelfPermission(Manifest.permission.READ_SMS);
				hasPermissions += checkSelfPermission(Manifest.permission.VIBRATE);
				hasPermissions += checkSelfPermission(Manifest.permission.RECORD_AUDIO);

				// checkSelfPermission returns 0 when granted and a negative value when denied, so
				// any nonzero sum means at least one permission is missing.
				if (hasPermissions != 0) {
					//没有权限，申请权限
					requestPermissions(
							new String[]{
									Manifest.permission.ACCESS_FINE_LOCATION,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.READ_PHONE_STATE,
									Manifest.permission.CALL_PHONE,
									Manifest.permission.ACCESS_COARSE_LOCATION,
									Manifest.permission.SEND_SMS,
									Manifest.permission.READ_SMS,
									Manifest.permission.VIBRATE,
									Manifest.permission.RECORD_AUDIO
							}, REQUEST_PERMISSION);
				}

			}


		}

		/**
		 * 申请权限的结果，返回到此方法中
		 */
		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			}
		}

	/**
	 * Sends the stored server path to ValidAppLogin on a separate endpoint, tagged with id 200.
	 * onWebServiceReceive treats a reply of 0 as a rejected login.
	 */
	private void checkApi(){
		WebService ws = new WebService(this,"http://api2.gps-platform.example/AppService.asmx",200, false,"ValidAppLogin");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("URL", AppData.GetInstance(Home.this).getServerPath());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	/**
	 * Converts density-independent pixels to pixels by the screen density, adding 0.5 before the
	 * int cast to round to nearest; e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.
	 */
	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Appends one entry. The entry keeps the listener that both its icon and its caption will
	 * share.
	 */
	private void AddList(int ico, int name, OnClickListener clicklistener) {
		HomeItem _HomeItem = new HomeItem();
		_HomeItem.icon = ico;
		_HomeItem.title = name;
		_HomeItem.listener = clicklistener;
		listHome.add(_HomeItem);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The title is reset to the bare device name; the next status reply appends the status
		// text to it.
		textView_Title.setText(AppData.GetInstance(Home.this).getSelectedDeviceName());
        getThread = new Thread(new Runnable() {
             public void run() {
                 try {
                     while (true) {
                    	 // The thread polls only when the selected device id is above zero;
                    	 // otherwise it just sleeps and checks again.
                    	 if(AppData.GetInstance(Home.this).getSelectedDevice() > 0)
                 		gethandler.sendEmptyMessage(0);
                         // An interrupt from onPause during this sleep throws
                         // InterruptedException, which leaves the loop and ends the thread.
                         Thread.sleep(10 * 1000);
                     }
                 } catch (InterruptedException e) {
                     e.printStackTrace();
                 }
             }
         });
         getThread.start(); //启动线程!
}
/**
 * The no-argument Handler binds to the Looper of the thread that creates the activity, so
 * handleMessage and the request it sends run on the UI thread.
 */
private Handler gethandler = new Handler(){ // 在主线程中查询设备状态
    
    @Override
    public void handleMessage(Message msg) {
        try {
            super.handleMessage(msg);
        	// Id 0 routes the reply to the status branch of onWebServiceReceive.
        	WebService ws = new WebService(Home.this, 0, null, "GetDeviceStatus");
        	HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("DeviceID", AppData.GetInstance(Home.this).getSelectedDevice());
			property.put("TimeZones", AppData.GetInstance(Home.this).getTimeZone());
			// The stored alarm setting is sent as FilterWarn, so the server reply reflects the
			// user's chosen alarm filters.
			property.put("FilterWarn", AppData.GetInstance(Home.this).getAlarmSet());
			property.put("Language", getResources().getConfiguration().locale.getLanguage());
			ws.addWebServiceListener(Home.this);
			ws.SyncGet(property);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
};    
	@Override
	protected void onDestroy() {
		// Leaving the home screen for good also stops the background Alert service started in
		// onCreate.
		super.onDestroy();
		android.util.Log.i("onDestroy", "onDestroy");
		Intent sIntent = new Intent(Home.this, Alert.class);
		stopService(sIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The null check covers a pause that comes before any onResume has created the thread.
		if(getThread != null)
			getThread.interrupt();
	}

	/**
	 * Replies are dispatched by the id given to the WebService: 0 for device status, 200 for login
	 * validation.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		if(id == 0){
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				// Only state 0 updates the screen; any other state leaves the title and banner as
				// they were.
				if(state == 0){
			        String strstatus = "";
			        int intstatus = 0;
			        // Status is either a plain code or "code-text". For example, "2-abc" gives
			        // intstatus 2 and strstatus "abc", so the title shows the stationary label
			        // followed by abc; "1-" splits to one part and leaves strstatus empty.
			        if(jsonObject.getString("status").indexOf("-") >= 0){
						String[] sl = jsonObject.getString("status").split("-");
						intstatus = Integer.parseInt(sl[0]);
						if(sl.length > 1)
							strstatus = sl[1];
					}
			        else
			        	intstatus = jsonObject.getInt("status");
			        String status = "";
					// Codes outside 0 to 4 leave status empty, so the title then shows only the
					// device name.
					switch (intstatus) {
					case 0:
						status = getResources().getString(R.string.notenabled) + " " + strstatus;
						break;
					case 1:
						status = getResources().getString(R.string.movement) + " " + strstatus;
						break;
					case 2:
						status = getResources().getString(R.string.stationary) + " " + strstatus;
						break;
					case 3:
						status = getResources().getString(R.string.offline) + " " + strstatus;
						break;
					case 4:
						status = getResources().getString(R.string.arrears) + " " + strstatus;
						break;
					}
					textView_Title.setText(AppData.GetInstance(Home.this).getSelectedDeviceName() + " " + status);
					// A non-empty warnTxt shows the banner with the warning time and text; an
					// empty one hides it again.
					if(jsonObject.getString("warnTxt") != null && jsonObject.getString("warnTxt").length() > 0){
						linearlayout_alarm.setVisibility(View.VISIBLE);
						textView_alarm.setText(jsonObject.getString("warnTime") + " " + jsonObject.getString("warnTxt"));
					}
					else
						linearlayout_alarm.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if(id == 200){
			// A reply of 0 means the login was rejected. The code then clears the stored server,
			// turns off remembered login, stops the Alert service and returns to Login.
			if(Integer.parseInt(result) == 0){
				AppData.GetInstance(Home.this).setServer("");
				AppData.GetInstance(Home.this).setServer("");
				AppData.GetInstance(Home.this).setLoginRemember(false);
				Intent sIntent = new Intent();
				sIntent.setClass(Home.this, Alert.class);
				stopService(sIntent);
				Intent _intent = new Intent();
				_intent.setClass(Home.this, Login.class);
				startActivity(_intent);
				finish();
			}
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog instead of closing the activity; other keys keep their
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			dialog();
		}
		// Returning true for every Back event, repeats included, keeps the system from finishing
		// the activity. Only the first press opens the dialog, so holding Back does not stack
		// dialogs.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the exit confirmation. Confirming stops the Alert service and then ends the whole
	 * process rather than just this activity; cancelling only closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent sIntent = new Intent(Home.this, Alert.class);
						stopService(sIntent);
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
						}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

@Override
public boolean onTouchEvent(MotionEvent event) {
    // Only touches that no child view consumes reach here, so taps on the grid buttons never start
    // a swipe.
    return detector.onTouchEvent(event);
}

@Override
public boolean onDown(MotionEvent e) {
    // Returning true on down lets the detector keep tracking the gesture, so it can go on to
    // report a fling.
    return true;
}
@Override
public void onShowPress(MotionEvent e) {
}
@Override
public boolean onSingleTapUp(MotionEvent e) {
    return false;
}
@Override
public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    return false;
}
@Override
public void onLongPress(MotionEvent e) {
}
@Override
public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
    // Compares x positions of the down and up events. For example, going from 500 to 350 is 150 >
    // 100, so the flipper shows the next page with left-push animations; ViewFlipper wraps from
    // the last page to the first.
    if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
        //前一页面从左划出，后一页面从右进入
        flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_left_out));
        flipper.showNext();
        return true;
    } else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
        flipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_right_out));
        flipper.showPrevious();
        //前一页面从右划出，后一页面从左进入  
        return true;
    }
    // Flings within 100 pixels horizontally, including vertical ones, are left unhandled.
    return false;
   }
}
