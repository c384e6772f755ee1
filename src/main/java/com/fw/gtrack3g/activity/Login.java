/*
 * Runs the login screen with two tabs, one for an account name and one for a plate, which share a
 * single pair of name and password fields. A tap on the login button checks the fields. If the
 * server matches the stored one, it logs in at once through WebService; otherwise it first fetches
 * a server path on a background looper thread and logs in from there. onWebServiceReceive stores
 * the reply in AppData: a plate login opens Home directly, while an account login first requests
 * the device list and then opens Main. A registration dialog also sends an SMS command, and two
 * receivers registered in onCreate and released in onDestroy report its send and delivery results.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.fw.gtrack3g.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the login button and its own WebService listener, telling
 * replies apart by id: 0 for the login call, 1 for the device list.
 */
public class Login extends TabActivity implements OnClickListener,
		WebServiceListener {
	private EditText editText_Server, editText_UserName, editText_Password;
	private CheckBox checkBox_Remember;
	private Button button_login;
	private TabHost tabhost;
	/**
	 * The user tab's entries are parked in the 1 pair while the plate tab is shown, and the plate
	 * tab's in the 2 pair while the user tab is shown, so each tab keeps its own text in the
	 * shared fields.
	 */
	private String tempUsername1, tempPassword1, tempUsername2, tempPassword2;
	private ProgressDialog loadingProgressDialog;
	private static String strTab_User = "tab_username";
	private static String strTab_Plate = "tab_plate";
	/**
	 * True when onClick found a server different from the stored one; getServerPath then shows a
	 * loading dialog and logs in after storing the path, otherwise it only stores the path.
	 */
	private boolean loginAfterServerPath;

	/**
	 * Two instances of one receiver class, one per action, so each can be registered with its own
	 * filter and unregistered in onDestroy.
	 */
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.login);

		tabhost = this.getTabHost();
		View _view_loginbyUsername = LayoutInflater.from(this).inflate(
				R.layout.tab_item_view, null);
		TextView _textView_loginbyUsername = (TextView) _view_loginbyUsername
				.findViewById(R.id.tab_item_view_textview);
		ImageView _imageView_loginbyUsername = (ImageView) _view_loginbyUsername
				.findViewById(R.id.tab_item_view_imageview);
		_imageView_loginbyUsername.setImageResource(R.drawable.login_tab_account);
		_textView_loginbyUsername.setText(R.string.loginbyUserName);

		tabhost.addTab(tabhost
				.newTabSpec(strTab_User)
				.setIndicator(_view_loginbyUsername)
				.setContent(R.id.login_layout_user));

		View _view_loginbyPlate = LayoutInflater.from(this).inflate(
				R.layout.tab_item_view, null);
		TextView _textView_loginbyPlate = (TextView) _view_loginbyPlate
				.findViewById(R.id.tab_item_view_textview);
		ImageView _imageView_loginbyPlate = (ImageView) _view_loginbyPlate
				.findViewById(R.id.tab_item_view_imageview);
		_imageView_loginbyPlate.setImageResource(R.drawable.login_tab_car);
		_textView_loginbyPlate.setText(R.string.loginbyPlate);

		tabhost.addTab(tabhost.newTabSpec(strTab_Plate)
				.setIndicator(_view_loginbyPlate)
				.setContent(R.id.login_layout_plate));

		// The listener reads the EditText fields assigned further down, so no tab change may
		// happen before those assignments; the setCurrentTab call below comes after them.
		tabhost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Switching to the user tab saves the plate entries into the 2 pair and restores
				// the 1 pair; the else branch does the reverse. For example, a name typed on the
				// user tab goes into tempUsername1 on switching to plate, and tempUsername2 is
				// shown instead.
				if (tabId == strTab_User) {
					editText_UserName.setHint(R.string.username);
					tempUsername2 = editText_UserName.getText().toString()
							.trim();
					tempPassword2 = editText_Password.getText().toString()
							.trim();
					editText_UserName.setText(tempUsername1);
					editText_Password.setText(tempPassword1);
				} else {
					editText_UserName.setHint(R.string.plate);
					tempUsername1 = editText_UserName.getText().toString()
							.trim();
					tempPassword1 = editText_Password.getText().toString()
							.trim();
					editText_UserName.setText(tempUsername2);
					editText_Password.setText(tempPassword2);
				}
			}
		});

		// 强制使用google地图
		AppData.GetInstance(this).setMapType(1);

		editText_Server = (EditText) this.findViewById(R.id.editText_Server);
		editText_UserName = (EditText) this
				.findViewById(R.id.editText_UserName);
		editText_Password = (EditText) this
				.findViewById(R.id.editText_Password);
		checkBox_Remember = (CheckBox) this
				.findViewById(R.id.checkBox_Remember);
		checkBox_Remember
				.setChecked(AppData.GetInstance(this).getLoginRemember());

		button_login = (Button) this.findViewById(R.id.button_login);
		button_login.setOnClickListener(this);

		// A stored non-empty server wins; otherwise a built-in default host is shown.
		if (AppData.GetInstance(this).getServer() != null
				&& AppData.GetInstance(this).getServer().length() > 0)
			editText_Server.setText(AppData.GetInstance(this).getServer());
		else
			editText_Server.setText("www.tracker-server.example");

		// The stored login type is a tab index, so this reopens the tab last used for a successful
		// login and fills in the saved credentials.
		if (AppData.GetInstance(this).getLoginRemember()) {
			tabhost.setCurrentTab(AppData.GetInstance(this).getLoginType());
			editText_UserName.setText(AppData.GetInstance(this).getUserName());
			editText_Password.setText(AppData.GetInstance(this).getUserPass());
		}

		this.findViewById(R.id.button_sms).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent _intent = new Intent();
						_intent.setClass(Login.this, SMSLogin.class);
						startActivity(_intent);
					}
				});

		this.findViewById(R.id.button_reg).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showRegDialog();
					}
				});

		// Registered for the lifetime of the activity because the registration dialog can send an
		// SMS at any time; both are released in onDestroy.
		sendReceiver = new SMSReceiver();
		IntentFilter sendFilter = new IntentFilter(ACTION_SMS_SEND);
		this.registerReceiver(sendReceiver, sendFilter);

		deliveryReceiver = new SMSReceiver();
		IntentFilter deliveryFilter = new IntentFilter(ACTION_SMS_DELIVERY);
		this.registerReceiver(deliveryReceiver, deliveryFilter);
	}

	/**
	 * Builds the registration dialog with a device password field and a phone number field; on
	 * confirm with both filled it texts a command to that number and shows a progress dialog that
	 * SMSReceiver dismisses.
	 */
	private void showRegDialog() {
		/** 设置AlertDialog显示的视图 */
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

		/** AlertDialog创建 */
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.reg)// 设置标题
				.setView(linearLayout)
				// 设置显示的视图
				.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 取消
								dialog.dismiss();
							}
						})
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String password = input1.getText().toString();
								String phoneNumber = input2.getText()
										.toString();
								// An empty field opens a fresh dialog, since the button press has
								// already closed this one; the typed values are not carried over.
								if (password.length() == 0) {
									showRegDialog();
								} else if (phoneNumber.length() == 0) {
									showRegDialog();
								} else {
									String smsAddress = phoneNumber;
									// The command goes to the same number it names, e.g. password
									// 123 and number 555 give the body pw,123,zx,555 sent to 555.
									String smsBody = "pw," + password + ",zx,"
											+ phoneNumber;

									SmsManager smsMag = SmsManager
											.getDefault();

									Intent sendIntent = new Intent(
											ACTION_SMS_SEND);
									// Both PendingIntents use request code 0 and differ only by
									// action, so each broadcast reaches the receiver registered
									// for that action.
									PendingIntent sendPI = PendingIntent
											.getBroadcast(Login.this, 0,
													sendIntent, 0);

									Intent deliveryIntent = new Intent(
											ACTION_SMS_DELIVERY);
									PendingIntent deliveryPI = PendingIntent
											.getBroadcast(Login.this, 0,
													deliveryIntent, 0);

									smsMag.sendTextMessage(smsAddress, null,
											smsBody, sendPI, deliveryPI);

									// Not cancelable, so it stays up until a send or delivery
									// broadcast dismisses it in SMSReceiver.
									loadingProgressDialog = new ProgressDialog(
											Login.this);
									loadingProgressDialog
											.setMessage(getResources()
													.getString(
															R.string.command_sending));
									loadingProgressDialog
											.setCancelable(false);
									loadingProgressDialog
											.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									loadingProgressDialog.show();
								}

							}
						});

		// 参数都设置完成了，创建并显示出来
		builder.create();
		builder.show();
	}

	private static String ACTION_SMS_SEND = "com.example.sms.send";
	private static String ACTION_SMS_DELIVERY = "com.example.sms.delivery";

	/**
	 * Inner class so it can reach the activity's progress dialog and show toasts; the action, not
	 * the instance, decides which branch runs.
	 */
	public class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();

			// getResultCode returns the code the SMS framework set when firing the PendingIntent,
			// e.g. Activity.RESULT_OK for a sent message.
			int resultCode = getResultCode();

			// Whichever broadcast arrives first closes the progress dialog and clears the field,
			// so the later one finds null and skips this step.
			if (loadingProgressDialog != null) {
				loadingProgressDialog.dismiss();
				loadingProgressDialog = null;
			}

			if (actionName.equals(ACTION_SMS_SEND)) {
				switch (resultCode) {
				// 表示短信已经成功发送
				case Activity.RESULT_OK:
					Toast.makeText(Login.this, R.string.Command_send_ok, 3000)
							.show();
					break;
				// 短信发送失败
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(Login.this, R.string.Command_send_failed,
							3000).show();
					break;
				default:
					break;
				}
			} else if (actionName.equals(ACTION_SMS_DELIVERY)) {
				switch (resultCode) {
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(Login.this, R.string.Command_send_failed,
							3000).show();
					break;
				default:
					break;
				}
			}
		}

	}

	/**
	 * Checks Play services first whenever map type is 1, which onCreate always sets, then saves
	 * the remember choice and validates the fields before any login attempt.
	 */
	@Override
	public void onClick(View v) {
		if (AppData.GetInstance(this).getMapType() == 1
				&& !isGoogleMapsInstalled()) {
			Toast.makeText(Login.this, R.string.not_support_google_map, 3000)
					.show();
			return;
		} else {
			AppData.GetInstance(this).setLoginRemember(
					checkBox_Remember.isChecked());
			String server = editText_Server.getText().toString().trim()
					.replace("http://", "");
			String userName = editText_UserName.getText().toString().trim();
			String password = editText_Password.getText().toString().trim();

			if (server == null || server.length() == 0) {
				Toast.makeText(Login.this, R.string.server_cannot_be_null, 3000)
						.show();
				return;
			} else if (userName == null || userName.length() == 0) {
				// The same field serves as name or plate, so the message follows the open tab.
				if (tabhost.getCurrentTabTag() == strTab_User)
					Toast.makeText(Login.this, R.string.username_cannot_be_null,
							3000).show();
				else
					Toast.makeText(Login.this, R.string.plate_cannot_be_null,
							3000).show();
				return;
			} else if (password == null || password.length() == 0) {
				Toast.makeText(Login.this, R.string.password_cannot_be_null,
						3000).show();

				return;
			} else {
				// With an unchanged server the stored server path is reused and the login goes out
				// at once; a new server needs its path fetched first on a thread.
				if (server.equals(AppData.GetInstance(this).getServer())) {
					loginAfterServerPath = false;

					Calendar cal = Calendar.getInstance();
					// Offset in whole minutes including daylight saving, split into hours and
					// remainder; for UTC+5:30, 19800000 ms gives 330 minutes, hour 5, minute 30
					// and GMT 5:30.
					int timeZoneOffset = (cal.get(Calendar.ZONE_OFFSET) + cal
							.get(Calendar.DST_OFFSET)) / (60 * 1000);
					int timeZoneOffsetHour = timeZoneOffset / 60;
					int timeZoneOffsetMinute = timeZoneOffset
							- (timeZoneOffsetHour * 60);

					// Request id 0 marks the login reply in onWebServiceReceive.
					WebService ws = new WebService(this, 0, (String) getResources().getText(R.string.loging), "Login");
					HashMap<String, Object> property = new HashMap<String, Object>();
					property.put("Name", userName);
					property.put("Pass", password);
					// LoginType is the tab index: 0 for the user tab, 1 for the plate tab, in the
					// order they were added.
					property.put("LoginType", tabhost.getCurrentTab());
					property.put("GMT", timeZoneOffsetHour + ":"
							+ String.format("%02d", timeZoneOffsetMinute));
					property.put("LoginAPP", "Gtrack3G");

					ws.addWebServiceListener(this);
					ws.SyncGet(property);
				} else {
					loginAfterServerPath = true;
					Thread getThread = new Thread(getServerPathRunnable);
					getThread.start();
				}
			}
		}
	}

	/**
	 * Looper of the latest server path thread, kept so a new run or onDestroy can quit it and let
	 * that thread end.
	 */
	private Looper serverPathLooper;

	/** Each run keeps its looper for the replies of the requests it starts, until the next run or destroy. */
	private Runnable getServerPathRunnable = new Runnable() {
		@Override
		public void run() {
			// Quitting the previous looper ends the earlier thread's loop; Looper.prepare then
			// binds a new looper to this thread, and loop blocks until it is quit.
			if (serverPathLooper != null)
				serverPathLooper.quitSafely();
			Looper.prepare();
			serverPathLooper = Looper.myLooper();
			getServerPath();
			Looper.loop();
		}
	};

	/**
	 * Fetches the first line of getapp.aspx on the entered server and treats it as the server
	 * path; it runs off the UI thread, so all dialog and toast work goes through the handlers
	 * below.
	 */
	public void getServerPath() {
		if (loginAfterServerPath)
			loadingDialogHandler.sendEmptyMessage(0);

		try {
			String server = editText_Server.getText().toString().trim();
			server = server.replace("http://", "");
			String getURL = "http://" + server + "/getapp.aspx";
			URL getUrl = new URL(getURL);
			HttpURLConnection connection = (HttpURLConnection) getUrl
					.openConnection();
			connection.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String serverPath = reader.readLine();
			Log.i("ServerPath", String.valueOf(serverPath));

			reader.close();
			// 断开连接
			connection.disconnect();

			// A missing line or one under five characters counts as failure: the loading dialog is
			// closed, a network error toast is shown, and nothing is stored.
			if (serverPath == null || serverPath.length() < 5) {
				loadingDialogDismissHandler.sendEmptyMessage(0);
				loadingErrorHandler.sendEmptyMessage(0);
				return;
			}

			// Server and path are stored only after a usable reply, so the next click with the
			// same server skips this fetch.
			AppData.GetInstance(this).setServer(server);
			AppData.GetInstance(this).setServerPath(serverPath);

			// When only the path was wanted nothing more is sent; otherwise the login repeats
			// onClick's request with the values now in the fields.
			if (loginAfterServerPath) {
				loadingDialogDismissHandler.sendEmptyMessage(0);
				Calendar cal = Calendar.getInstance();
				int timeZoneOffset = (cal.get(Calendar.ZONE_OFFSET) + cal
						.get(Calendar.DST_OFFSET)) / (60 * 1000);
				int timeZoneOffsetHour = timeZoneOffset / 60;
				int timeZoneOffsetMinute = timeZoneOffset
						- (timeZoneOffsetHour * 60);

				String userName = editText_UserName.getText().toString().trim();
				String password = editText_Password.getText().toString().trim();

				WebService ws = new WebService(this, 0, (String) getResources().getText(R.string.loging), "Login");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("Name", userName);
				property.put("Pass", password);
				property.put("LoginType", tabhost.getCurrentTab());
				property.put("GMT", timeZoneOffsetHour + ":"
						+ String.format("%02d", timeZoneOffsetMinute));
				property.put("LoginAPP", "Gtrack3G");

				ws.addWebServiceListener(this);
				ws.SyncGet(property);
			}
		} catch (IOException e) {
			loadingDialogDismissHandler.sendEmptyMessage(0);
			loadingErrorHandler.sendEmptyMessage(0);
			e.printStackTrace();
		}
	}

	/**
	 * Created in field initializers, so the handler is bound to the thread building the activity,
	 * the main thread, and lets the server path thread show UI through messages.
	 */
	private Handler loadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				loadingProgressDialog = new ProgressDialog(Login.this);
				loadingProgressDialog.setMessage(getResources().getString(
						R.string.loading));
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Only dismisses; the field keeps the closed dialog.
	 */
	private Handler loadingDialogDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (loadingProgressDialog != null)
					loadingProgressDialog.dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private Handler loadingErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				Toast.makeText(Login.this, R.string.waring_internet_error, 3000)
						.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Back always returns true, so it never closes the activity by itself; the first press event
	 * opens the exit dialog and auto-repeats are ignored.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming ends the whole process rather than finishing the activity.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process
								.myPid());

					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * result must parse as JSON with a state field; a parse failure anywhere is only printed,
	 * leaving the screen as it was.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");

			if (id == 0) {
				// State 0 is success; credentials are saved only when Remember is checked, and
				// cleared otherwise.
				if (state == 0) {
					if (checkBox_Remember.isChecked()) {
						AppData.GetInstance(this).setUserName(
								editText_UserName.getText().toString());
						AppData.GetInstance(this).setUserPass(
								editText_Password.getText().toString());
					} else {
						AppData.GetInstance(this).setUserName("");
						AppData.GetInstance(this).setUserPass("");
					}

					// Saving the tab index lets onCreate reopen this tab next time.
					AppData.GetInstance(this).setLoginType(
							tabhost.getCurrentTab());

					if (tabhost.getCurrentTab() == 0) {
						try {
							// warnStr is a dash-separated list of flags, and an empty one falls
							// back to a default. Items 0, 1 and 2 set alarm, sound and vibration.
							// AlarmSet is built from items 10 and 4, each 1 giving 0, followed by
							// 11; with the default, items 10 and 4 are 1, so AlarmSet is 0011.
							String warnStr = new JSONObject(jsonObject
									.getString("userInfo")).getString("warnStr");
							if (warnStr == null || warnStr.length() == 0)
								warnStr = "0-0-0-1-1-1-1-1-1-1-1";
							String arrWarnStr[] = warnStr.split("-");
							AppData.GetInstance(this).setAlarmAlert(
									Integer.parseInt(arrWarnStr[0]) == 1);
							AppData.GetInstance(this).setAlertSound(
									Integer.parseInt(arrWarnStr[1]) == 1);
							AppData.GetInstance(this).setAlertVibration(
									Integer.parseInt(arrWarnStr[2]) == 1);

							AppData.GetInstance(this).setAlarmSet(
									(Integer.parseInt(arrWarnStr[10]) == 1 ? "0"
											: "1")
											+ (Integer.parseInt(arrWarnStr[4]) == 1 ? "0"
													: "1") + "1" + "1");
							AppData.GetInstance(this).setAlarmSet2(warnStr);

						} catch (JSONException e) {
							e.printStackTrace();
						}

						// A user id different from the stored one clears the selected device so
						// another account's device is not kept; the device list reply then picks
						// one.
						int userId = new JSONObject(jsonObject
								.getString("userInfo")).getInt("userID");
						if (AppData.GetInstance(this).getUserId() != userId) {
							AppData.GetInstance(this).setSelectedDevice(0);
							AppData.GetInstance(this).setSelectedDeviceName(
									null);
						}
						AppData.GetInstance(this).setUserId(userId);
						AppData.GetInstance(this).setTimeZone(
								new JSONObject(jsonObject
										.getString("userInfo"))
										.getString("timeZone"));

						// 获取设备列表信息
						WebService ws = new WebService(Login.this, 1,
								(String) getResources().getText(R.string.loading), "GetDeviceList");
						HashMap<String, Object> property = new HashMap<String, Object>();
						property.put("ID", AppData.GetInstance(this)
								.getUserId());
						property.put("PageNo", 1);
						property.put("PageCount", 10000);
						property.put("TypeID", 0);
						property.put("IsAll", true);
						property.put("Language", getResources()
								.getConfiguration().locale.getLanguage());
						ws.addWebServiceListener(this);
						ws.SyncGetReturnByThread(property);
					} else {
						// Plate login: the reply describes a single device, which becomes the
						// selected device. User id 0 is stored, and Home opens without a device
						// list request.
						try {
							String warnStr = new JSONObject(jsonObject
									.getString("deviceInfo"))
									.getString("warnStr");
							if (warnStr == null || warnStr.length() == 0)
								warnStr = "0-0-0-1-1-1-1-1-1-1-1";
							String arrWarnStr[] = warnStr.split("-");
							AppData.GetInstance(this).setAlarmAlert(
									Integer.parseInt(arrWarnStr[0]) == 1);
							AppData.GetInstance(this).setAlertSound(
									Integer.parseInt(arrWarnStr[1]) == 1);
							AppData.GetInstance(this).setAlertVibration(
									Integer.parseInt(arrWarnStr[2]) == 1);

							AppData.GetInstance(this).setAlarmSet(
									(Integer.parseInt(arrWarnStr[10]) == 1 ? "0"
											: "1")
											+ (Integer.parseInt(arrWarnStr[4]) == 1 ? "0"
													: "1") + "1" + "1");
							AppData.GetInstance(this).setAlarmSet2(warnStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						int deviceId = new JSONObject(jsonObject
								.getString("deviceInfo")).getInt("deviceID");

						AppData.GetInstance(this).setSelectedDevice(deviceId);
						AppData.GetInstance(this).setSelectedDeviceName(
								new JSONObject(jsonObject
										.getString("deviceInfo"))
										.getString("deviceName"));
						AppData.GetInstance(this).setCommand(
								new JSONObject(jsonObject
										.getString("deviceInfo"))
										.getString("sendCommand"));
						AppData.GetInstance(this).setUserId(0);
						AppData.GetInstance(this).setTimeZone(
								new JSONObject(jsonObject
										.getString("deviceInfo"))
										.getString("timeZone"));
						// A missing or non-numeric model falls back to 0.
						try {
							AppData.GetInstance(this)
									.setSelectedDeviceModel(
											new JSONObject(jsonObject
													.getString("deviceInfo"))
													.getInt("model"));
						} catch (Exception e) {
							AppData.GetInstance(this).setSelectedDeviceModel(0);
						}

						Intent _intent = new Intent();
						_intent.setClass(Login.this, Home.class);

						startActivity(_intent);
						this.finish();
					}
				} else {
					// Any nonzero login state gets a credentials error toast worded for the open
					// tab.
					if (tabhost.getCurrentTab() == 0)
						Toast.makeText(Login.this,
								R.string.username_or_password_error, 3000)
								.show();
					else
						Toast.makeText(Login.this,
								R.string.plate_or_password_error, 3000).show();
				}
			} else {
				// Device list reply: the list is kept in Application, then the previously selected
				// id is looked up. Selection is reset to 0 first, so a device no longer in the
				// list is not kept.
				if (state == 0) {
					Application app = (Application) getApplication();
					app.SetDeviceListArray(jsonObject.getJSONArray("arr"),
							result);

					int deviceId = AppData.GetInstance(this)
							.getSelectedDevice();
					AppData.GetInstance(this).setSelectedDevice(0);
					for (int i = 0; i < Application.GetDeviceListArray()
							.length(); i++) {
						JSONObject item = Application.GetDeviceListArray()
								.getJSONObject(i);
						if (deviceId == item.getInt("id")) {
							AppData.GetInstance(this).setSelectedDevice(
									item.getInt("id"));
							AppData.GetInstance(this).setSelectedDeviceName(
									item.getString("name"));
							AppData.GetInstance(this).setCommand(
									item.getString("sendCommand"));
							break;
						}
					}

					// With no match the first device is chosen, and an empty list leaves the
					// selection at 0; Main opens in both cases.
					if (AppData.GetInstance(this).getSelectedDevice() == 0
							&& Application.GetDeviceListArray().length() > 0) {
						JSONObject item = Application.GetDeviceListArray()
								.getJSONObject(0);
						AppData.GetInstance(this).setSelectedDevice(
								item.getInt("id"));
						AppData.GetInstance(this).setSelectedDeviceName(
								item.getString("name"));
						AppData.GetInstance(this).setCommand(
								item.getString("sendCommand"));
					}

					Intent _intent = new Intent();
					_intent.setClass(Login.this, Main.class);

					startActivity(_intent);

					this.finish();
				} else {
					// State 2002 gets its own message; any other nonzero state gets a general data
					// error.
					if (state == 2002) {
						Toast.makeText(Login.this, R.string.nodevice, 3000)
								.show();
					} else {
						Toast.makeText(Login.this, R.string.getdataerror, 3000)
								.show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks Google Play services availability and returns true only for ConnectionResult.SUCCESS.
	 */
	public boolean isGoogleMapsInstalled() {
		int gpsOK = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (gpsOK == ConnectionResult.SUCCESS) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Unregisters both receivers from onCreate and quits the server path looper so that thread's
	 * loop returns.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveryReceiver);
		if (serverPathLooper != null)
			serverPathLooper.quitSafely();
	}
}
