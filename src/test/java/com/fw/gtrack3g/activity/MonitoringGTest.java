/*
 * Checks the Google map monitoring screen (MonitoringG): which devices it asks for, what tapping a
 * marker selects, and how the location button cycles between showing all devices, following the
 * phone's own position and following one device. Taps land on the screen point the map projection
 * gives for each device's coordinates, and the info window text is read from the textcache view.
 * The selected device and command string are read back from AppData, where the taps leave them.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MonitoringGTest extends TrackerTest {
	@Test
	public void devicesOnMapTapSelectsAndLocationButtonCyclesModes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// before sign-in: no devices and no own fix
		AppData.GetInstance(app).setServerPath("http://127.0.0.1:" + server.port() + "/AppService.asmx");
		ActivityController<MonitoringG> none = Robolectric.buildActivity(MonitoringG.class,
				new Intent(app, MonitoringG.class)).setup();
		waitFor(() -> !server.received("GetMonitorByUserID").isEmpty());
		View noneButton = none.get().findViewById(R.id.button_location);
		noneButton.performClick(); // follow me
		noneButton.performClick(); // no device to step to: back to all
		// With nothing to follow, the button ends back on the all-devices icon.
		assertEquals(R.drawable.location_normal, shadowOf(noneButton.getBackground()).getCreatedFromResId());
		none.pause();

		signIn(0, "demo", "123456");
		AppData data = AppData.GetInstance(app);
		ActivityController<MonitoringG> c = Robolectric.buildActivity(MonitoringG.class,
				new Intent(app, MonitoringG.class)).setup();
		MapFragment fragment = (MapFragment) c.get().getFragmentManager().findFragmentById(R.id.map);
		GoogleMap map = fragment.getMap();
		View view = fragment.getView();
		waitFor(() -> map.getCameraPosition().target.latitude != 0); // the first refresh fits all markers
		// The second logged poll carries user ID 1 from the sign-in.
		assertEquals("1", server.received("GetMonitorByUserID").get(1).get("UserID"));

		// Each row holds a marker's latitude and longitude, the start of its info text, the device
		// ID it selects and the command string it leaves in AppData.
		Object[][] taps = { { 22.561, 114.11, "Old Truck GPS Offline", 103, "1-1-0-0" },
				{ 22.5372, 114.0501, "Courier Tag WIFI Stationary", 102, "0-0-0-0" },
				{ 22.53, 114.036, "Delivery Van GPS Moving 48km/h", 101, "1-1-1-1" } };
		for (Object[] t : taps) {
			Point p = map.getProjection().toScreenLocation(new LatLng((Double) t[0], (Double) t[1]));
			// Only an ACTION_UP at the projected point is dispatched, and the map takes it as a
			// tap on that marker.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
			// A condition of true only lets queued work run before the window is read.
			waitFor(() -> true);
			String info = ((TextView) view.findViewById(R.id.textcache)).getText().toString();
			assertTrue(info, info.startsWith((String) t[2]));
			assertEquals(t[3], data.getSelectedDevice());
			assertEquals(t[4], data.getCommand());
		}

		View button = c.get().findViewById(R.id.button_location);
		button.performClick(); // device mode -> all devices: the info window closes
		assertNull(view.findViewById(R.id.textcache));
		assertEquals(R.drawable.location_normal, shadowOf(button.getBackground()).getCreatedFromResId());

		button.performClick(); // follow me
		Location me = new Location(LocationManager.GPS_PROVIDER);
		me.setLatitude(22.6);
		me.setLongitude(114.2);
		// A GPS position fed through the shadow LocationManager must pan the camera to it in
		// follow-me mode.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(me);
		waitFor(() -> map.getCameraPosition().target.longitude == 114.2);
		assertEquals(R.drawable.location_person, shadowOf(button.getBackground()).getCreatedFromResId());

		button.performClick(); // follow the first device: the camera moves to it at once and stays
		waitFor(() -> true);
		assertEquals(101, data.getSelectedDevice());
		// Zero delta: the camera must sit exactly on device 101's coordinates, the Delivery Van
		// row above.
		assertEquals(22.53, map.getCameraPosition().target.latitude, 0);
		assertEquals(114.036, map.getCameraPosition().target.longitude, 0);
		assertTrue(((TextView) view.findViewById(R.id.textcache)).getText().toString().startsWith("Delivery Van"));

		((View) view.findViewById(R.id.textcache).getParent()).performClick(); // tapping the window leaves device mode
		assertNull(view.findViewById(R.id.textcache));
		// Kept so the resume check can see a new poll.
		int asked = server.received("GetMonitorByUserID").size();
		c.pause().resume(); // back on the screen: it refreshes at once
		waitFor(() -> server.received("GetMonitorByUserID").size() > asked);
		// A second of real time lets any delayed refresh run before checking that the window stays
		// closed.
		Thread.sleep(1000);
		waitFor(() -> true);
		assertNull(view.findViewById(R.id.textcache)); // and the window stays closed
		c.pause();
	}
}
