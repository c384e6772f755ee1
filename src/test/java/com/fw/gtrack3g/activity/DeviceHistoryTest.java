/*
 * Drives the history query screen and the map screen it starts. The first test asks for yesterday
 * twice, once with and once without cell-located points, and checks the start and end each intent
 * carries. It then opens both map screens and checks the request fields, the camera, the drawn
 * track and playback to the last point. The second test picks custom start dates that lie after
 * the end or more than a day before it, and expects a warning dialog and no screen started.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class DeviceHistoryTest extends TrackerTest {
	@Test
	public void yesterdaysTrackIsDrawnAndPlayedWithOrWithoutLbs() {
		signIn(0, "demo", "123456");
		DeviceHistory history = open(fromHome(R.string.History));
		history.findViewById(R.id.radioButton_yesterday).performClick();
		history.findViewById(R.id.mychildhistory_button).performClick();
		Intent withLbs = nextStarted();
		((CheckBox) history.findViewById(R.id.checkBox_ShowLbs)).setChecked(false);
		history.findViewById(R.id.mychildhistory_button).performClick();
		Intent noLbs = nextStarted();
		// Intents and requests carry the day as yyyy/MM/dd, while the marker text shown after
		// playback uses dashes, hence the replace further down.
		String day = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		assertEquals(DeviceHistoryViewG.class.getName(), noLbs.getComponent().getClassName());
		assertEquals(day + " 00:00:00", noLbs.getStringExtra("start"));
		assertEquals(day + " 23:59:59", noLbs.getStringExtra("end"));

		// Map screens are built here directly rather than through open, so the base class does not
		// pause them; each is paused by hand to stop its polling.
		ActivityController<DeviceHistoryViewG> all = Robolectric.buildActivity(DeviceHistoryViewG.class, withLbs).setup();
		SeekBar allSeek = all.get().findViewById(R.id.seekBar_play);
		waitFor(() -> allSeek.getMax() > 0);
		assertEquals(7, allSeek.getMax()); // 8 points, one of them located by the cell network
		all.pause();
		ActivityController<DeviceHistoryViewG> c = Robolectric.buildActivity(DeviceHistoryViewG.class, noLbs).setup();
		DeviceHistoryViewG view = c.get();
		SeekBar seek = view.findViewById(R.id.seekBar_play);
		waitFor(() -> seek.getMax() > 0);
		// Request 0 came from the screen built first, with cell points on, and request 1 from the
		// one without them.
		assertEquals("1", server.received("GetDevicesHistory").get(0).get("ShowLBS"));
		Map<String, String> asked = server.received("GetDevicesHistory").get(1);
		assertEquals("0", asked.get("ShowLBS"));
		assertEquals(day + " 00:00:00", asked.get("StartTime"));
		assertEquals("101", asked.get("DeviceID"));

		MapFragment fragment = (MapFragment) view.getFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = fragment.getMap();
		assertEquals(15, map.getCameraPosition().zoom, 0); // on the first point (08:00) before any play
		assertEquals(114.0579, map.getCameraPosition().target.longitude, 1e-9);
		assertTrue(((TextView) fragment.getView().findViewById(R.id.textcache)).getText().toString().contains(" 08:00:00"));
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		fragment.getView().draw(canvas);
		assertEquals(1, shadowOf(canvas).getPathPaintHistoryCount()); // the track, through the 7 GPS points
		assertEquals(7, shadowOf(shadowOf(canvas).getDrawnPath(0)).getPoints().size());
		// The seven GPS points give seek positions 0 to 6, one fewer than the eight points with
		// the cell-located one.
		assertEquals(6, seek.getMax());

		// Checking play starts playback, which moves the camera from point to point and clears the
		// box when it reaches the end.
		CheckBox play = view.findViewById(R.id.checkBox_play);
		play.setChecked(true);
		waitFor(() -> !play.isChecked()); // stops at the last point
		assertEquals(6, seek.getProgress());
		assertEquals(22.5431, map.getCameraPosition().target.latitude, 1e-9);
		String info = ((TextView) fragment.getView().findViewById(R.id.textcache)).getText().toString();
		assertTrue(info, info.contains(day.replace('/', '-') + " 17:50:00"));
		c.pause();
	}

	@Test
	public void customRangeAfterItsEndOrOverADayIsRefused() {
		// There is no sign-in and no server query here; both ranges are refused before any request
		// is sent or screen started.
		DeviceHistory history = Robolectric.buildActivity(DeviceHistory.class).setup().get();
		history.findViewById(R.id.radioButton_customer).performClick(); // today so far, start now editable
		// Each case pairs a day offset of the start from today with the expected warning: +1 puts
		// the start after the end, and -2 spans more than a day.
		int[][] cases = { { 1, R.string.waring_start_time_is_after_end }, { -2, R.string.waring_time } };
		for (int[] c : cases) {
			LocalDate start = LocalDate.now().plusDays(c[0]);
			history.findViewById(R.id.mychildhistory_editText_startdate).performClick();
			DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
			// DatePicker months count from 0 and LocalDate months from 1, hence the minus one.
			picker.updateDate(start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
			picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// An always-true condition idles the main looper once, so the date set through the
			// dialog reaches the field before the button is pressed.
			waitFor(() -> true);
			history.findViewById(R.id.mychildhistory_button).performClick();
			assertEquals(history.getString(c[1]),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
