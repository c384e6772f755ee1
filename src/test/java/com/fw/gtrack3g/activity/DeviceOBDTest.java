/*
 * Checks the OBD summary screen. It verifies today's figures after loading, then picks a past day
 * in the date picker, which loads that day's trips. Tapping a trip opens the history map for that
 * trip's time range.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class DeviceOBDTest extends TrackerTest {
	@Test
	public void todaysFiguresAndYesterdaysTripOnTheMap() {
		signIn(0, "demo", "123456");
		Intent next = fromHome(R.string.OBD);
		DeviceOBD obd = open(next);
		waitFor(() -> text(obd, R.id.textView_Fraction).equals("86")); // the score counts up
		assertEquals("12580.5", text(obd, R.id.textView_total_mileage));
		assertEquals("23.4", text(obd, R.id.textView_today_mileage));
		assertEquals("1032.7", text(obd, R.id.textView_total_oil));
		assertEquals("2.1", text(obd, R.id.textView_today_fuel));
		assertEquals("8.9", text(obd, R.id.textView_hunderd_fuel));

		LocalDate day = LocalDate.now().minusDays(1);
		obd.findViewById(R.id.textView_data).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, hence the minus one.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String ymd = day.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		ListView trips = obd.findViewById(R.id.listView_OBD);
		// Opening the screen asks GetTrip once for today, so the picked day is the second request;
		// its answer fills the list with two trips.
		waitFor(() -> server.received("GetTrip").size() == 2 && trips.getAdapter().getCount() == 2);
		// The request uses LocalDate's yyyy-MM-dd form, while the label and the intent use
		// slashes.
		assertTrue(server.received("GetTrip").get(1).get("Time").startsWith(day.toString()));
		assertEquals(ymd, text(obd, R.id.textView_data));

		// Position 0 is the first trip; the click handler is given no row view.
		trips.performItemClick(null, 0, 0);
		Intent trip = nextStarted();
		assertEquals(DeviceHistoryViewG.class.getName(), trip.getComponent().getClassName());
		assertEquals(ymd + " 08:00:00", trip.getStringExtra("start"));
		assertEquals(ymd + " 08:40:00", trip.getStringExtra("end"));
		// Built directly and paused at once, so no polling follows the first history request,
		// which takes its end time from the trip.
		DeviceHistoryViewG map = Robolectric.buildActivity(DeviceHistoryViewG.class, trip).setup().pause().get();
		waitFor(() -> ((android.widget.SeekBar) map.findViewById(R.id.seekBar_play)).getMax() == 4); // 5 points
		assertEquals(ymd + " 08:40:00", server.received("GetDevicesHistory").get(0).get("EndTime"));
	}
}
