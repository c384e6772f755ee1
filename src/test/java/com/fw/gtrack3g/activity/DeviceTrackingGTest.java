/*
 * Checks live tracking. For the selected device, the map centres on its fix, and the marker window
 * and address line carry its name, status and speed. With a device the server does not know, the
 * follow button falls back to its normal state because there is nothing to follow.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DeviceTrackingGTest extends TrackerTest {

	/**
	 * Reads the map from the screen's map fragment; the geofence test uses this helper too.
	 */
	static GoogleMap map(android.app.Activity a) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void tracksSelectedDeviceOnTheMap() {
		signIn(0, "demo", "123456");
		Intent next = fromHome(R.string.Tracking);
		assertEquals(DeviceTrackingG.class.getName(), next.getComponent().getClassName());
		// Built directly rather than with open, so it is paused by hand before the second screen
		// opens.
		ActivityController<DeviceTrackingG> c = Robolectric.buildActivity(DeviceTrackingG.class, next).setup();
		DeviceTrackingG tracking = c.get();
		GoogleMap map = map(tracking);
		waitFor(() -> tracking.findViewById(R.id.textcache) != null); // the marker's info window
		assertEquals("101", server.received("GetTracking").get(0).get("DeviceID"));
		assertEquals(22.53, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(114.036, map.getCameraPosition().target.longitude, 1e-9);
		String info = ((TextView) tracking.findViewById(R.id.textcache)).getText().toString();
		assertTrue(info, info.startsWith("Delivery Van GPS Moving 48km/h"));
		assertTrue(((TextView) tracking.findViewById(R.id.textView_address)).getText().toString().startsWith("Delivery Van:"));
		c.pause();

		AppData.GetInstance(tracking).setSelectedDevice(999); // unknown to the server: no fix at all
		// The same intent is reused, so the device asked for comes from AppData, as the 999 in the
		// request shows.
		DeviceTrackingG blind = open(next);
		waitFor(() -> server.received("GetTracking").stream().anyMatch(m -> "999".equals(m.get("DeviceID"))));
		View button = blind.findViewById(R.id.button_location);
		button.performClick(); // follow me
		button.performClick(); // nothing to follow: back to showing all, which is nothing yet
		assertEquals(R.drawable.location_normal, shadowOf(button.getBackground()).getCreatedFromResId());
	}
}
