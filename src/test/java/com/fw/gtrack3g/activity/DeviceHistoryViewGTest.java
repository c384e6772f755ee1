/*
 * Opens the history map directly for a day two days back, for which the test server has no points.
 * It checks that the screen shows a no-results toast and finishes after asking for that day.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fw.gtrack3g.TrackerTest;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DeviceHistoryViewGTest extends TrackerTest {
	@Test
	public void emptyHistoryToastsNoResultAndCloses() {
		signIn(0, "demo", "123456");
		String day = LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceHistoryViewG.class)
				.putExtra("start", day + " 00:00:00").putExtra("end", day + " 23:59:59").putExtra("showlbs", true);
		// Pausing at once stops polling, but the first request has already gone out, and its empty
		// answer still closes the screen.
		DeviceHistoryViewG view = Robolectric.buildActivity(DeviceHistoryViewG.class, intent).setup().pause().get();
		waitFor(() -> view.isFinishing());
		assertEquals("No results", ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("GetDevicesHistory").get(0).get("StartTime").startsWith(day));
	}
}
