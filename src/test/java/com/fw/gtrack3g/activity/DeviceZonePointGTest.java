/*
 * Checks creating a circular geofence. The map centres on the selected device, saving needs a
 * name, and the radius button grows the ring drawn over the map. A save sends the camera centre
 * and radius as SaveGeofence, sets result 1 and closes the screen. With the server stopped, the
 * save fails with a toast and the screen stays open.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gps.model.RingView;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceZonePointGTest extends TrackerTest {
	@Test
	public void fenceAroundDeviceIsSavedWithChosenRadius() {
		signIn(0, "demo", "123456");
		Intent next = fromHome(R.string.Electronic);
		// The screen is started without extras, so the device comes from the signed-in selection.
		assertEquals(null, next.getExtras());
		DeviceZonePointG zone = open(next);
		// Waits until the camera has moved off latitude 0 to the device's place.
		waitFor(() -> DeviceTrackingGTest.map(zone).getCameraPosition().target.latitude != 0);
		CameraPosition camera = DeviceTrackingGTest.map(zone).getCameraPosition();
		assertEquals(22.53, camera.target.latitude, 1e-9); // the device's place from GetTracking
		assertEquals("101", server.received("GetTracking").get(0).get("DeviceID"));

		zone.findViewById(R.id.button_save).performClick(); // no name yet: refused
		// This is checked without waiting, so the refusal happens on the click itself, before any
		// request.
		assertEquals(zone.getString(R.string.name_empty), ShadowToast.getTextOfLatestToast());
		((EditText) zone.findViewById(R.id.editText_name)).setText("Depot");
		zone.findViewById(R.id.button_increase).performClick();
		assertEquals("Radius 200 m", ((TextView) zone.findViewById(R.id.textView_radius)).getText().toString());
		RingView ring = null;
		ViewGroup area = zone.findViewById(R.id.relativeLayout_map);
		// Keeps the last RingView found among the map area's children.
		for (int i = 0; i < area.getChildCount(); i++)
			if (area.getChildAt(i) instanceof RingView)
				ring = (RingView) area.getChildAt(i);
		// 200 m in pixels at the camera's zoom (Web Mercator ground resolution)
		double px = 200 / (156543.03392 * Math.cos(Math.toRadians(22.53)) / Math.pow(2, camera.zoom));
		// At zoom 15, for example, the resolution is 156543.03392 / 32768 ≈ 4.777 m per pixel,
		// times cos 22.53° ≈ 0.9237 gives about 4.41, so 200 m is about 45.3 px, with a 1%
		// tolerance.
		assertEquals(px, ring.radius, px * 0.01);
		RingView shown = ring;
		// The cast applies before the doubling, so the expected width is twice the truncated
		// radius.
		waitFor(() -> shown.getWidth() == (int) shown.radius * 2); // the ring is drawn at that size

		zone.findViewById(R.id.button_save).performClick();
		waitFor(() -> zone.isFinishing());
		assertEquals(1, server.received("SaveGeofence").size());
		Map<String, String> saved = server.received("SaveGeofence").get(0);
		assertEquals("Depot", saved.get("GeofenceName"));
		// The saved point is the camera centre, compared in Java's own double-to-string form.
		assertEquals(String.valueOf(camera.target.latitude), saved.get("Lat"));
		assertEquals(String.valueOf(camera.target.longitude), saved.get("Lng"));
		assertEquals("200.0", saved.get("Radius"));
		assertEquals("0", saved.get("GeofenceID"));
		assertEquals("101", saved.get("DeviceID"));
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(zone).getResultCode());

		DeviceZonePointG again = open(next);
		((EditText) again.findViewById(R.id.editText_name)).setText("Yard");
		// With no server to answer, the save shows savefailed and the screen does not close.
		server.stop(); // the save gets no answer
		again.findViewById(R.id.button_save).performClick();
		waitFor(() -> again.getString(R.string.savefailed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, again.isFinishing());
	}
}
