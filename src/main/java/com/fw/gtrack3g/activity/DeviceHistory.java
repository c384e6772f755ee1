/*
 * Lets the user choose a time range (today, yesterday or custom) and opens DeviceHistoryViewG with
 * that range and a flag for showing base-station points. onClick on the radio buttons sets
 * startTime and endTime and syncs the two Calendars. The picker dialogs then change single fields
 * of those Calendars and recompute the Dates. The search button checks the range and passes it on
 * as "yyyy/MM/dd HH:mm:ss" strings. onCreate ends by selecting today, so both Dates are set before
 * any search.
 */
package com.fw.gtrack3g.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import com.fw.gtrack3g.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DeviceHistory extends Activity implements View.OnClickListener {
	private RadioButton radioButton_today; // 今天
	private RadioButton radioButton_yesterday; // 昨天
	private RadioButton radioButton_customer; // 自定义
	private EditText editText_startdate; // 开始年月日
	private EditText editText_starttime; // 开始时间
	private EditText editText_enddate; // 结束年月日
	private EditText editText_endtime; // 结束时间
	private CheckBox checkBox_showlbs; // 显示基站定位点
	private Button button_search; // 搜索按钮
	/**
	 * These Dates are the values the search checks and sends. The Calendars below are the editable
	 * copies that the pickers change and read their defaults from.
	 */
	private Date startTime; // 开始时间
	private Date endTime; // 结束时间
	private Calendar startCalendar = Calendar.getInstance();
	private Calendar endCalendar = Calendar.getInstance();
	SimpleDateFormat sdfdate = new SimpleDateFormat("yyyy/MM/dd");
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistory);

		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});

		radioButton_today = (RadioButton) findViewById(R.id.radioButton_today);
		radioButton_yesterday = (RadioButton) findViewById(R.id.radioButton_yesterday);
		radioButton_customer = (RadioButton) findViewById(R.id.radioButton_customer);
		radioButton_today.setOnClickListener(this);
		radioButton_yesterday.setOnClickListener(this);
		radioButton_customer.setOnClickListener(this);
		checkBox_showlbs = (CheckBox) findViewById(R.id.checkBox_ShowLbs);
		checkBox_showlbs.setChecked(true);

		button_search = (Button) findViewById(R.id.mychildhistory_button);
		button_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent _intent = new Intent();
				_intent.setClass(DeviceHistory.this, DeviceHistoryViewG.class);
				// The range must not run backwards; an equal start and end is accepted.
				if (startTime.after(endTime)) {
					AlertDialog.Builder db = new AlertDialog.Builder(DeviceHistory.this)
							.setTitle(R.string.waring)
							.setMessage(
									R.string.waring_start_time_is_after_end)
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dialog) {
											dialog.dismiss();
										}
									});
					AlertDialog dialog = db.create();
					dialog.setButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				} else {
					// Span in days from the millisecond difference. Exactly one day passes, for
					// example 00:00 to 00:00 the next day gives 1.0. One more minute gives about
					// 1.0007, which is over 1 and shows the warning, so one search covers at most
					// 24 hours.
					double _days = (endTime.getTime() - startTime.getTime()) / 86400000.0;
					if (_days > 1) {
						AlertDialog.Builder db = new AlertDialog.Builder(DeviceHistory.this)
								.setTitle(R.string.waring)
								.setMessage(
										R.string.waring_time)
								.setOnCancelListener(
										new DialogInterface.OnCancelListener() {
											public void onCancel(
													DialogInterface dialog) {
												dialog.dismiss();
											}
										});
						AlertDialog dialog = db.create();
						dialog.setButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					} else {
						// Both ends are sent as formatted strings, so milliseconds are dropped.
						// The search is started only after both checks pass.
						_intent.putExtra("start", sdf.format(startTime));
						_intent.putExtra("end", sdf.format(endTime));
						_intent.putExtra("showlbs", checkBox_showlbs
								.isChecked());
						DeviceHistory.this.startActivity(_intent);
					}
				}

			}
		});

		// EditText 控制，只能点击，不能编辑
		editText_startdate = (EditText) findViewById(R.id.mychildhistory_editText_startdate);
		editText_starttime = (EditText) findViewById(R.id.mychildhistory_editText_starttime);
		editText_enddate = (EditText) findViewById(R.id.mychildhistory_editText_enddate);
		editText_endtime = (EditText) findViewById(R.id.mychildhistory_editText_endtime);
		// Not focusable, so a tap opens a picker instead of the keyboard. The preset modes also
		// disable these fields, so their click listeners do not run until custom is chosen.
		editText_startdate.setCursorVisible(false);
		editText_startdate.setFocusable(false);
		editText_startdate.setFocusableInTouchMode(false);
		editText_starttime.setCursorVisible(false);
		editText_starttime.setFocusable(false);
		editText_starttime.setFocusableInTouchMode(false);
		editText_enddate.setCursorVisible(false);
		editText_enddate.setFocusable(false);
		editText_enddate.setFocusableInTouchMode(false);
		editText_endtime.setCursorVisible(false);
		editText_endtime.setFocusable(false);
		editText_endtime.setFocusableInTouchMode(false);
		editText_startdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(DeviceHistory.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Only the date fields change, so the time of day already in
								// startCalendar is kept. The picker's zero-based month matches
								// Calendar.MONTH, so no offset is needed.
								startCalendar.set(Calendar.YEAR, year);
								startCalendar.set(Calendar.MONTH, monthOfYear);
								startCalendar.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);
								startTime = startCalendar.getTime();
								editText_startdate.setText(sdfdate
										.format(startTime));
							}
						}, startCalendar.get(Calendar.YEAR), startCalendar
								.get(Calendar.MONTH), startCalendar
								.get(Calendar.DATE));
				dialog.show();
			}
		});
		editText_starttime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimePickerDialog dialog = new TimePickerDialog(DeviceHistory.this,
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// Only hour and minute change; the date and the seconds left by
								// the last preset stay in the Calendar.
								startCalendar.set(Calendar.HOUR_OF_DAY,
										hourOfDay);
								startCalendar.set(Calendar.MINUTE, minute);
								startTime = startCalendar.getTime();
								editText_starttime.setText(sdftime
										.format(startTime));
							}
						}, startCalendar.get(Calendar.HOUR_OF_DAY),
						startCalendar.get(Calendar.MINUTE), true); // true
																	// 表示24小时显示

				dialog.show();
			}
		});
		editText_enddate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(DeviceHistory.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								endCalendar.set(Calendar.YEAR, year);
								endCalendar.set(Calendar.MONTH, monthOfYear);
								endCalendar.set(Calendar.DAY_OF_MONTH,
										dayOfMonth);
								endTime = endCalendar.getTime();
								editText_enddate.setText(sdfdate
										.format(endTime));
							}
						},
						endCalendar.get(Calendar.YEAR), endCalendar
								.get(Calendar.MONTH), endCalendar
								.get(Calendar.DATE));
				dialog.show();
			}
		});
		editText_endtime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TimePickerDialog dialog = new TimePickerDialog(DeviceHistory.this,
						new TimePickerDialog.OnTimeSetListener() {
							public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								// The end seconds stay at 59 from either preset, so a custom end
								// time covers its whole minute.
								endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
								endCalendar.set(Calendar.MINUTE, minute);
								endTime = endCalendar.getTime();
								editText_endtime.setText(sdftime
										.format(endTime));
							}
						}, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar
								.get(Calendar.MINUTE), true); // true 表示24小时显示
				dialog.show();
			}
		});
		// Selecting today here sets startTime and endTime before the user can search, so the
		// button's comparisons never see null.
		onClick(radioButton_today);
	}

	public void onClick(View v) {
		if (v == radioButton_today) // 今天
		{
			radioButton_today.setChecked(true);
			radioButton_yesterday.setChecked(false);
			radioButton_customer.setChecked(false);
			editText_startdate.setEnabled(false);
			editText_starttime.setEnabled(false);
			editText_enddate.setEnabled(false);
			editText_endtime.setEnabled(false);
			// Today runs from local midnight to now. The end's seconds are forced to 59 so the
			// current minute is covered.
			startTime = new Date();
			startTime.setHours(0);
			startTime.setMinutes(0);
			startTime.setSeconds(0);
			endTime = new Date();
			endTime.setSeconds(59);
			editText_startdate.setText(sdfdate.format(startTime));
			editText_starttime.setText(sdftime.format(startTime));
			editText_enddate.setText(sdfdate.format(endTime));
			editText_endtime.setText(sdftime.format(endTime));
			// The Calendars are synced so that later custom edits and picker defaults start from
			// this range.
			startCalendar.setTime(startTime);
			endCalendar.setTime(endTime);
		} else if (v == radioButton_yesterday) // 昨天
		{
			radioButton_today.setChecked(false);
			radioButton_yesterday.setChecked(true);
			radioButton_customer.setChecked(false);
			editText_startdate.setEnabled(false);
			editText_starttime.setEnabled(false);
			editText_enddate.setEnabled(false);
			editText_endtime.setEnabled(false);
			// Yesterday starts from today's 00:00:00 and 23:59:59 and then moves both back one
			// day. Calendar.add also carries across month and year ends, so for example the first
			// of January gives the last day of December of the previous year.
			startTime = new Date();
			startTime.setHours(0);
			startTime.setMinutes(0);
			startTime.setSeconds(0);
			endTime = new Date();
			endTime.setHours(23);
			endTime.setMinutes(59);
			endTime.setSeconds(59);
			startCalendar.setTime(startTime);
			startCalendar.add(Calendar.DAY_OF_YEAR, -1);
			endCalendar.setTime(endTime);
			endCalendar.add(Calendar.DAY_OF_YEAR, -1);
			startTime = startCalendar.getTime();
			endTime = endCalendar.getTime();
			editText_startdate.setText(sdfdate.format(startTime));
			editText_starttime.setText(sdftime.format(startTime));
			editText_enddate.setText(sdfdate.format(endTime));
			editText_endtime.setText(sdftime.format(endTime));

		} else if (v == radioButton_customer) // 自定义
		{
			// Custom mode only unlocks the fields; the range stays at the last preset until a
			// picker changes it.
			radioButton_today.setChecked(false);
			radioButton_yesterday.setChecked(false);
			radioButton_customer.setChecked(true);
			editText_startdate.setEnabled(true);
			editText_starttime.setEnabled(true);
			editText_enddate.setEnabled(true);
			editText_endtime.setEnabled(true);
		}
	}
}
