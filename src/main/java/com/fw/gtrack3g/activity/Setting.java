/*
 * Shows the command menu for the currently selected tracker and sends the chosen command to the
 * server. onCreate works out the device model, builds the list of command titles from stored flags
 * and the model, and requests the device details that the two other-command buttons need. Tapping
 * a title opens a dialog in showAlertDialog, whose confirm button calls sendCommand.
 * onWebServiceReceive then handles each reply by id. After a command is accepted it shows a
 * spinner, starts a 50-second timeout and polls for the device's answer, and the Handler fields,
 * timer, commandId and getResponseTimes carry that state between the steps.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.model.Device;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.gtrack3g.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself on every WebService it creates, and onWebServiceReceive branches on the id
 * given to that WebService: 100 for device detail, 1 and 10 for command sends, 2 for response
 * polls.
 */
public class Setting extends Activity implements WebService.WebServiceListener {

	/**
	 * Model number of the selected device. It stays 0 until onCreate finds it, and it decides both
	 * which commands are listed and which variant of some dialogs is shown.
	 */
	private int model = 0;

	/**
	 * Stays null until a GetDeviceDetail reply with state 0 builds it. Both other-command buttons
	 * check it before use.
	 */
	Device device;

	/**
	 * Adapter over list; built once in onCreate after list and iconMap are filled.
	 */
	private MyListAdapter myListAdapter;
	private ListView listView;
	/**
	 * Display titles of the commands, in screen order. showAlertDialog picks its branch by
	 * comparing the tapped title with string resources, and iconMap uses the same titles as keys,
	 * so the three must stay in step.
	 */
	private List<String> list;
	private Map<String, Integer> iconMap;
	/**
	 * Shared by every time-picker listener. It holds the time being edited between opening the
	 * picker and writing the result back.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * 24-hour hour:minute format used both to parse a field's text into the picker and to write
	 * the chosen time back, e.g. 8:05 pm becomes "20:05".
	 */
	SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");
	private Calendar mDate;

	private String command;
	/**
	 * Server id of the last accepted command, parsed from the SendCommandByAPP reply and sent as
	 * CommandID in each GetResponse poll.
	 */
	private int commandId;
	/**
	 * Runs the 50-second timeout after a command is accepted. A final outcome cancels it, and it
	 * is replaced when another command is accepted.
	 */
	Timer timer;
	/**
	 * Number of GetResponse polls made for the current command; reset to 1 when a command is
	 * accepted.
	 */
	private int getResponseTimes;
	/**
	 * Last start and end pair entered for sentinel tracking, joined with a comma. It prefills that
	 * dialog the next time it opens, and it lives only as long as this activity instance.
	 */
	private String timing;
	/**
	 * Model number parsed from the GetDeviceDetail reply, used to choose device.devicetype.
	 */
	private int deviceModel;

	/**
	 * Ends a wait with the final outcome: message 1 means the device answered, and any other value
	 * means the polls ran out. Built on the thread that creates the activity, so its toasts run
	 * there.
	 */
	private Handler responseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// The spinner is closed through its own handler, which also clears
				// loadingProgressDialog, so the timeout task later sees no open wait.
				loadingDialogDismissHandler.sendEmptyMessage(0);
				if (msg.what == 1) {
					Toast.makeText(Setting.this, R.string.commandsendsuccess,
							3000).show();

					// Cancelling here stops the 50-second task, so it cannot report a timeout
					// after the result is already shown.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
				} else {
					Toast.makeText(Setting.this, R.string.commandsendtimeout,
							3000).show();
					// Same cancel on the ran-out path, so the user sees one timeout message, not
					// two.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private ProgressDialog loadingProgressDialog;

	/**
	 * Each message builds and shows a new spinner that the back key cannot close. It is stored in
	 * loadingProgressDialog so the dismiss handler and the timeout task can find it.
	 */
	private Handler loadingDialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				loadingProgressDialog = new ProgressDialog(Setting.this);
				loadingProgressDialog.setMessage(getResources().getString(
						R.string.commandsendwaitresponse));
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Closes the spinner if one is open and nulls the field. A second dismiss message therefore
	 * does nothing, and the timeout task uses null to mean the wait is already over.
	 */
	private Handler loadingDialogDismissHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				if (loadingProgressDialog != null) {
					loadingProgressDialog.dismiss();
					loadingProgressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Sends one GetResponse poll for commandId with id 2, so the reply arrives in the id 2 branch
	 * of onWebServiceReceive, which may queue another message here.
	 */
	private Handler getResponseHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				WebService ws = new WebService(Setting.this, 2, false,
						"GetResponse");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("CommandID", commandId);
				property.put("TimeZones", AppData.GetInstance(Setting.this)
						.getTimeZone());
				ws.addWebServiceListener(Setting.this);
				ws.SyncGetReturnByThread(property);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Order matters here. The model must be known before the list is built, the list before
	 * addIcon and the adapter, and the device-detail request comes last so that its reply can fill
	 * device.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.setting);

		// 根据登陆类型获取设备
		Application application = ((Application) getApplication());
		// With login type 0, the model is found by scanning the application's device list for the
		// entry whose id equals the selected device. Any other login type reads a model stored
		// directly in AppData.
		if (AppData.GetInstance(Setting.this).getLoginType() == 0) {
			for (int i = 0; i < application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject jo = application.GetDeviceListArray()
							.getJSONObject(i);
					// Stops at the first matching id. If nothing matches, model stays 0, so
					// neither of the model-specific blocks below adds entries.
					if (AppData.GetInstance(Setting.this).getSelectedDevice() == jo
							.getInt("id")) {
						model = jo.getInt("model");
						break;
					}
				} catch (JSONException e) {
					// An entry that fails to parse is skipped, and the scan moves on to the next
					// index.
					e.printStackTrace();
				}
			}
		} else {
			model = AppData.GetInstance(Setting.this)
					.getSelectedDeviceModel();
		}

		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		// Opens SettingRecord; nothing is passed to it.
		findViewById(R.id.button_list).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent _intent = new Intent();
						_intent.setClass(Setting.this, SettingRecord.class);
						startActivity(_intent);
					}
				});
		list = new LinkedList<String>();

		// The stored command string holds dash-separated flags, and each of the first four that
		// equals 1 adds one title. For example, "1-0-1-1" adds oiloff, setfence and removefence.
		// An empty string or fewer than four fields adds none of them.
		if (AppData.GetInstance(Setting.this).getCommand().length() > 0) {
			String[] command = AppData.GetInstance(Setting.this).getCommand()
					.split("-");
			if (command.length >= 4) {
				if (Integer.parseInt(command[0]) == 1)
					list.add(getResources().getString(R.string.oiloff));
				if (Integer.parseInt(command[1]) == 1)
					list.add(getResources().getString(R.string.oilon));
				if (Integer.parseInt(command[2]) == 1)
					list.add(getResources().getString(R.string.setfence));
				if (Integer.parseInt(command[3]) == 1)
					list.add(getResources().getString(R.string.removefence));
			}
		}

		// Model 104 gets six more entries, and its SMS button is turned off and given the disabled
		// background so it looks inactive.
		if (model == 104) {
			list.add(getResources().getString(R.string.real_time_tracking));
			list.add(getResources().getString(R.string.timing_tracking));
			list.add(getResources().getString(R.string.tracking_once));
			list.add(getResources().getString(R.string.gps_close));
			list.add(getResources().getString(R.string.led));
			list.add(getResources().getString(R.string.shutdown));
			findViewById(R.id.button_other_command_sms).setEnabled(false);
			findViewById(R.id.button_other_command_sms).setBackgroundResource(
					R.drawable.command_send_by_sms_disable);
		} else if (model == 123 || model == 126 || model == 127) {
			list.add(getResources().getString(R.string.Set_Master_number));
			list.add(getResources().getString(R.string.GPS_work_hours));
			list.add(getResources().getString(R.string.upload_interval));
			list.add(getResources().getString(R.string.GPS_on));
			list.add(getResources().getString(R.string.GPS_off));
			list.add(getResources().getString(R.string.sentinel_tracking));
			list.add(getResources().getString(R.string.sentinel_tracking_close));
			list.add(getResources().getString(R.string.timing_tracking));
			list.add(getResources().getString(R.string.timing_GPS_on));
			list.add(getResources().getString(R.string.timing_GPS_off));
			list.add(getResources().getString(R.string.Restore_factory_settings));
			findViewById(R.id.linearLayout).setVisibility(View.GONE);
		}
		// Must run after the list is final, because getView looks up an icon for each title.
		addIcon();

		listView = (ListView) findViewById(R.id.listView);
		myListAdapter = new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		listView.setCacheColorHint(Color.TRANSPARENT);
		// The position given to the click listener indexes list directly, because the adapter
		// shows list in order.
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showAlertDialog(position);
			}
		});

		findViewById(R.id.button_other_command_http).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// device is assigned only when GetDeviceDetail returns state 0, so a tap
						// before that reply or after a failed lookup does nothing.
						if (device == null)
							return;
						device.sendtype = 1;
						Intent _intent = new Intent();
						_intent.setClass(Setting.this, SMSDevice.class);
						_intent.putExtra("device", device);
						startActivity(_intent);
					}
				});

		// Sends by SMS (sendtype 0), which needs the device's phone number. An empty number shows
		// a toast and stops.
		findViewById(R.id.button_other_command_sms).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (device == null)
							return;
						if (device.mobile.length() == 0) {
							Toast.makeText(Setting.this, R.string.Phone_Number_Null,
									3000).show();
							return;
						}

						device.sendtype = 0;
						Intent _intent = new Intent();
						_intent.setClass(Setting.this, SMSDevice.class);
						_intent.putExtra("device", device);
						startActivity(_intent);
					}
				});
		// Requests the selected device's details with id 100. The reply fills device in
		// onWebServiceReceive, and until then both other-command buttons do nothing.
		WebService ws = new WebService(Setting.this, 100,
				(String) getResources().getText(R.string.loading),
				"GetDeviceDetail");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(Setting.this)
				.getSelectedDevice());
		property.put("TimeZones", AppData.GetInstance(Setting.this)
				.getTimeZone());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	/**
	 * Maps each command title to its icon drawable. Several titles share one drawable. Each title
	 * that onCreate can add has a key here, which getView relies on.
	 */
	private void addIcon() {
		iconMap = new HashMap<String, Integer>();

		iconMap.put(getResources().getString(R.string.real_time_tracking),
				R.drawable.alarmvibration_icon);
		iconMap.put(getResources().getString(R.string.timing_tracking),
				R.drawable.boot_time_icon);
		iconMap.put(getResources().getString(R.string.sentinel_tracking),
				R.drawable.boot_time_icon);
		iconMap.put(
				getResources().getString(R.string.sentinel_tracking_close),
				R.drawable.boot_time_icon);
		iconMap.put(getResources().getString(R.string.tracking_once),
				R.drawable.center_number_icon);
		iconMap.put(getResources().getString(R.string.gps_close),
				R.drawable.gps_close_icon);
		iconMap.put(getResources().getString(R.string.shutdown),
				R.drawable.shutdown_icon);
		iconMap.put(getResources().getString(R.string.led),
				R.drawable.alarmdisplacement_icon);
		iconMap.put(getResources().getString(R.string.oiloff),
				R.drawable.oiloff_icon);
		iconMap.put(getResources().getString(R.string.oilon),
				R.drawable.oilon_icon);
		iconMap.put(getResources().getString(R.string.setfence),
				R.drawable.setfence_icon);
		iconMap.put(getResources().getString(R.string.removefence),
				R.drawable.removefence_icon);
		iconMap.put(getResources().getString(R.string.deviceinfo),
				R.drawable.deviceinfo_icon);
		iconMap.put(getResources().getString(R.string.GPS_work_hours),
				R.drawable.languageandtimezone_icon);
		iconMap.put(getResources().getString(R.string.GPS_on),
				R.drawable.gps_on_icon);
		iconMap.put(getResources().getString(R.string.GPS_off),
				R.drawable.gps_close_icon);
		iconMap.put(getResources().getString(R.string.timing_GPS_on),
				R.drawable.gps_on_icon);
		iconMap.put(getResources().getString(R.string.timing_GPS_off),
				R.drawable.gps_close_icon);
		iconMap.put(getResources().getString(R.string.Set_Master_number),
				R.drawable.centernumber_icon);
		iconMap.put(getResources().getString(R.string.upload_interval),
				R.drawable.work_pattern_icon);
		iconMap.put(
				getResources().getString(R.string.Restore_factory_settings),
				R.drawable.shutdown_icon);
	}

	/**
	 * Picks a branch by comparing the tapped title with each command's string resource. Most
	 * branches show a confirm dialog over an empty layout and send a fixed command code with an
	 * empty parameter. Branches with input fields check them first and reopen the dialog when a
	 * field is empty. All sends use id 1 except shutdown, which uses 10.
	 */
	private void showAlertDialog(final int position) {
		// Plain confirm pattern repeated below: the view is an empty LinearLayout, cancel only
		// dismisses, and confirm sends one fixed code with no parameter.
		if (list.get(position).equals(getResources().getString(R.string.oiloff))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("DY", "", 1);
								}
							});
			// The dialog from create() is not kept; show() builds and shows the dialog the user
			// sees.
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.oilon))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("HFY", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.setfence))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("SF", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.removefence))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("CF", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.real_time_tracking))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("S71S", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.GPS_work_hours))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			final EditText input1 = new EditText(this);
			input1.setHint(R.string.time_5_4320_minute);
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(input1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										// Empty input reopens this same dialog by calling
										// showAlertDialog again with the same position.
										showAlertDialog(position);
									} else {
										// TYPE_CLASS_NUMBER keeps out letters but not an overlong
										// number, which counts as out of range.
										int n = inputText1.matches("\\d{1,9}") ? Integer.valueOf(inputText1) : -1;
										// The check uses n, but the raw text is sent. For example,
										// "007" passes as 7 and goes out as "007", while "4321"
										// shows the limit toast and sends nothing.
										if (n >= 5 && n <= 4320) {
											sendCommand("330S711", input1
													.getText().toString(), 1);
										} else {
											Toast.makeText(Setting.this,
													R.string.exceed_limit,
													3000).show();
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.upload_interval))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			final EditText input1 = new EditText(this);
			if (model == 127) {
				input1.setHint(R.string.time_1_240_hour);
			} else {
				input1.setHint(R.string.time_2_48_hour);
			}
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			linearLayout.addView(input1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										// As in the work-hours branch, a 10-digit or longer entry
										// becomes -1, so it always fails the range check below.
										int n = inputText1.matches("\\d{1,9}") ? Integer.valueOf(inputText1) : -1;
										// For example, model 126 with "1" fails because 1 is below
										// 2 and shows a toast, while model 127 with "1" is sent.
										if (model == 127) {
											if (n < 1 || n > 240) {
												Toast.makeText(Setting.this,
														R.string.exceed_limit,
														3000).show();
												// Leaves the confirm handler without sending. The
												// dialog has already closed, so the user must tap
												// the entry again.
												return;
											}
										} else {
											if (n < 2 || n > 48) {
												Toast.makeText(Setting.this,
														R.string.exceed_limit,
														3000).show();
												return;
											}
										}

										sendCommand("330S714", input1.getText()
												.toString(), 1);
									}
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.Set_Master_number))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			linearLayout.addView(input1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("S7101",
											input1.getText().toString(), 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.Restore_factory_settings))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Login_Password);
			input1.setFocusable(true);
			linearLayout.addView(input1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										// 未设置密码时使用默认密码，否则必须与已设置的密码一致
										if ((AppData.GetInstance(Setting.this)
												.getSMSPass() == null
												|| AppData
														.GetInstance(Setting.this)
														.getSMSPass().length() == 0)
												&& inputText1.equals("123456")
												|| inputText1
														.equals(AppData
																.GetInstance(Setting.this)
																.getSMSPass())) {
											// Only the command code is sent; the typed password is
											// not part of the request.
											sendCommand("S7113", "", 1);
										} else {
											// A wrong password reopens the dialog with a blank
											// field.
											showAlertDialog(position);
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.GPS_on))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("330S712", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.GPS_off))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("330S713", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.timing_GPS_on))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("S71330K", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.timing_GPS_off))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									sendCommand("S71330G", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.timing_tracking))) {
			if (model == 104) {
				final LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle( list.get(position))
						.setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										sendCommand("S71D", "", 1);
									}
								});
				builder.create();
				builder.show();
			} else {
				// The clicked view is the time field itself. Its text seeds the picker, and the
				// picked time is written back into it in sdftime format.
				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final EditText et = (EditText) view;
						try {
							// 将时间带入时间picker
							calendar.setTime(sdftime.parse(et.getText()
									.toString()));
						} catch (ParseException e) {
							// Empty or unparseable text, such as a blank new field, lands here,
							// and the picker opens at midnight instead.
							e.printStackTrace();
							Date date = new Date();
							date.setHours(0);
							date.setMinutes(0);
							date.setSeconds(0);
							calendar.setTime(date);
						}
						// The final true puts the picker in 24-hour mode, matching the HH pattern.
						TimePickerDialog dialog = new TimePickerDialog(
								Setting.this,
								new TimePickerDialog.OnTimeSetListener() {
									public void onTimeSet(TimePicker timePicker,
											int hourOfDay, int minute) {
										calendar.set(Calendar.HOUR_OF_DAY,
												hourOfDay);
										calendar.set(Calendar.MINUTE, minute);
										// 把选择的时间就传到编辑框
										et.setText(sdftime.format(calendar
												.getTime()));
									}
								},
								// 获取小时分钟
								calendar.get(Calendar.HOUR_OF_DAY),
								calendar.get(Calendar.MINUTE), true);
						dialog.show();
					}
				};

				final LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);

				final EditText input1 = new EditText(this);
				input1.setHint(R.string.time_2_24_hour);
				input1.setFocusable(true);
				input1.setInputType(InputType.TYPE_CLASS_NUMBER);
				linearLayout.addView(input1);

				final EditText input2 = new EditText(this);
				input2.setHint(R.string.timing_tracking);
				// The time field never takes focus, so no keyboard opens; a tap goes to ocl and
				// opens the picker instead.
				input2.setCursorVisible(false);
				input2.setFocusable(false);
				input2.setFocusableInTouchMode(false);
				linearLayout.addView(input2);
				input2.setOnClickListener(ocl);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position))
						.setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										sendCommand("330S715", input1.getText()
												.toString()
												+ "-"
												+ input2.getText().toString(), 1);
									}
								});
				builder.create();
				builder.show();
			}
		} else if (list.get(position).equals(getResources().getString(R.string.sentinel_tracking))) {
			// These seven models get a start field and an end field with time pickers. Any other
			// model gets a plain confirm dialog sending the same code as model 104's timing
			// tracking.
			if (model == 63 || model == 123 || model == 124 || model == 125
					|| model == 126 || model == 127 || model == 114) {
				String[] timingArray = null;
				// Splits the saved pair on the comma. For example, "08:00,18:00" prefills 08:00
				// and 18:00, and with no saved pair both fields start empty.
				if (timing != null && timing.length() > 1) {
					timingArray = timing.split(",");
				}

				View.OnClickListener ocl = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final EditText et = (EditText) view;
						try {
							// 将时间带入时间picker
							calendar.setTime(sdftime.parse(et.getText()
									.toString()));
						} catch (ParseException e) {
							e.printStackTrace();
							Date date = new Date();
							date.setHours(0);
							date.setMinutes(0);
							date.setSeconds(0);
							calendar.setTime(date);
						}
						TimePickerDialog dialog = new TimePickerDialog(
								Setting.this,
								new TimePickerDialog.OnTimeSetListener() {
									public void onTimeSet(TimePicker timePicker,
											int hourOfDay, int minute) {
										calendar.set(Calendar.HOUR_OF_DAY,
												hourOfDay);
										calendar.set(Calendar.MINUTE, minute);
										// 把选择的时间就传到编辑框
										et.setText(sdftime.format(calendar
												.getTime()));
									}
								},
								// 获取小时分钟
								calendar.get(Calendar.HOUR_OF_DAY),
								calendar.get(Calendar.MINUTE), true);
						dialog.show();
					}
				};

				final LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);

				final EditText input1 = new EditText(this);

				input1.setCursorVisible(false);
				input1.setFocusable(false);
				input1.setFocusableInTouchMode(false);
				if (timingArray != null && timingArray.length >= 1) {
					input1.setText(timingArray[0]);
				}
				linearLayout.addView(input1);

				final EditText input2 = new EditText(this);
				input2.setCursorVisible(false);
				input2.setFocusable(false);
				input2.setFocusableInTouchMode(false);
				if (timingArray != null && timingArray.length >= 2) {
					input2.setText(timingArray[1]);
				}
				linearLayout.addView(input2);

				input1.setOnClickListener(ocl);
				input2.setOnClickListener(ocl);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(list.get(position))
						.setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Saved before sending, so the next opening of this dialog
										// shows these times whether or not the send succeeds.
										timing = input1.getText().toString()
												+ ","
												+ input2.getText().toString();
										sendCommand("330S7133", timing, 1);
									}
								});
				builder.create();
				builder.show();
			} else {
				final LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle( list.get(position))
						.setView(linearLayout)
						.setNegativeButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int i) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										sendCommand("S71D", "", 1);
									}
								});
				builder.create();
				builder.show();
			}
		} else if (list.get(position).equals(getResources().getString(R.string.sentinel_tracking_close))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("S71330DDG", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.tracking_once))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("S71DM", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.gps_close))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("S71G", "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.shutdown))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Sent with id 10, so its reply only shows a toast; it starts
									// no spinner, timer or polling.
									sendCommand("S71GJ", "", 10);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.led))) {
			final LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			final String[] items2 = {
					this.getResources().getString(R.string.led_close),
					this.getResources().getString(R.string.led_open),
					this.getResources().getString(R.string.led_flicker) };
			ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items2);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa2);
			linearLayout.addView(spinner1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle( list.get(position))
					.setView(linearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									sendCommand("S71LED", spinner1
											.getSelectedItemPosition() + "", 1);
								}
							});
			builder.create();
			builder.show();
		} else if (list.get(position).equals(getResources().getString(R.string.deviceinfo))) {
			Intent intentD = new Intent();
			intentD.setClass(this, DeviceInfo.class);
			startActivity(intentD);
		}
	}

	/**
	 * Builds a SendCommandByAPP request for the selected device with the given code and parameter.
	 * SN is always empty and Model is always 0. The id is passed to WebService unchanged, so the
	 * reply reaches the matching branch of onWebServiceReceive.
	 */
	private void sendCommand(String commandType, String content1, int id) {
		command = commandType;

		WebService ws = new WebService(Setting.this, id, true,
				"SendCommandByAPP");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("SN", "");
		property.put("DeviceID", AppData.GetInstance(Setting.this)
				.getSelectedDevice());
		property.put("CommandType", commandType);
		property.put("Model", 0);
		property.put("Paramter", content1);
		ws.addWebServiceListener(Setting.this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		// Reply to a command sent with id 1. "-1" to "-5" are mapped to error toasts, and any
		// other text is taken as the new command's id.
		if (id == 1) {
			if (result.equals("-1")) {
				Toast.makeText(this, R.string.device_notexist, 3000).show();
			} else if (result.equals("-2")) {
				Toast.makeText(this, R.string.device_offline, 3000).show();
			} else if (result.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed, 3000)
						.show();
			} else if (result.equals("-4")) {
				Toast.makeText(this, R.string.command_invalid, 3000).show();
			} else if (result.equals("-5")) {
				Toast.makeText(this, R.string.command_save, 3000).show();
			} else {
				// 发送命令成功后获取结果
				loadingDialogHandler.sendEmptyMessage(0);

				// Only one timeout may run, so a timer left from an earlier command is cancelled
				// before the new one starts.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Toast needs a Looper on the thread that creates it, and this task runs
						// on the timer's own thread.
						Looper.prepare();
						// A spinner that is still open means no poll result has ended the wait, so
						// only then is the timeout reported.
						if (loadingProgressDialog != null) {
							Toast.makeText(Setting.this,
									R.string.commandsendtimeout, 3000).show();
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						timer = null;
						Looper.loop();
					}
				}, 50000);
				// 获取结果次数
				getResponseTimes = 1;
				// commandId must be set before the first poll is queued, because
				// getResponseHandler reads it when it builds the request.
				commandId = Integer.parseInt(result);
				getResponseHandler.sendEmptyMessage(0);
			}
		} else if (id == 10) {
			if (result.equals("-1")) {
				Toast.makeText(this, R.string.device_notexist, 3000).show();
			} else if (result.equals("-2")) {
				Toast.makeText(this, R.string.device_offline, 3000).show();
			} else if (result.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed, 3000)
						.show();
			} else if (result.equals("-4")) {
				Toast.makeText(this, R.string.command_invalid, 3000).show();
			} else if (result.equals("-5")) {
				Toast.makeText(this, R.string.command_save, 3000).show();
			} else {
				Toast.makeText(this, R.string.commandsending, 3000).show();
			}
		} else if (id == 2) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					int isResponse = jsonObject.getInt("isResponse");
					if (isResponse == 0) {
						// getResponseTimes starts at 1, so at most 3 queries are made, about 5
						// seconds apart, before the timeout is reported.
						if (getResponseTimes < 3) {
							getResponseTimes++;
							// 等待五秒后再次获取结果
							try {
								// This wait happens inside the reply callback, before the next
								// poll is queued.
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							getResponseHandler.sendEmptyMessage(0);
						} else {
							responseHandler.sendEmptyMessage(0);
						}
					} else {
						// The device has answered, so the wait ends in success: the spinner closes
						// and the timer is cancelled.
						responseHandler.sendEmptyMessage(1);
					}
				} else if (state == 2002) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}

					loadingDialogDismissHandler.sendEmptyMessage(0);
					// 立刻停止获取结果
					Toast.makeText(this, R.string.no_result, 3000).show();
				} else {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}

					loadingDialogDismissHandler.sendEmptyMessage(0);
					// 立刻停止获取结果
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			} catch (JSONException e) {
				// A reply that fails to parse queues no further poll, so the spinner stays open
				// until the 50-second task closes it.
				e.printStackTrace();
			}
		} else if (id == 100) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					deviceModel = Integer.parseInt(jsonObject
							.getString("model"));

					device = new Device();
					// devicetype is taken from the model number: 71 gives 2, 72 gives 3, 123 gives
					// 4, and any other model gives 1.
					if (deviceModel == 71) {
						device.devicetype = 2;
					} else if (deviceModel == 72) {
						device.devicetype = 3;
					} else if (deviceModel == 123) {
						device.devicetype = 4;
					} else {
						device.devicetype = 1;
					}

					device.name = jsonObject.getString("name");
					// model is stored as the raw string, while deviceModel above holds it parsed
					// as an int.
					device.model = jsonObject.getString("model");
					device.mobile = jsonObject.getString("phone");
					device.imei = jsonObject.getString("sn");
					device.deviceId = Integer.parseInt(jsonObject
							.getString("id"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows list in order, one row per title, with the icon that iconMap gives for that title. It
	 * reads the activity's fields directly, so it reflects their state at the time each row is
	 * drawn.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the title; callers use list directly for the text.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout _rl;
			// Reuses a recycled row when one is given, so every row's icon and text must be set
			// again below.
			if (convertView == null) {
				_rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(
						R.layout.setting_item, parent, false);
			} else {
				_rl = (RelativeLayout) convertView;
			}

			ImageView iv = (ImageView) _rl.findViewById(R.id.iv1);
			System.out.println(list.get(position) + "     "
					+ iconMap.get(list.get(position)));
			// iconMap.get returns an Integer that is unboxed here, so each title in list must have
			// a key in iconMap.
			iv.setImageResource(iconMap.get(list.get(position)));

			TextView textView_name = (TextView) _rl
					.findViewById(R.id.textView_name);
			textView_name.setText(list.get(position));

			return _rl;
		}

	}
}
