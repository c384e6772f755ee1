/*
 * Starts the Alert service that Home launches and checks, against the test server's status polls,
 * when it posts notification 2, plays the alarm sound and vibrates. Ten seconds of main-looper
 * time bring the next poll. A new alarm after the first poll notifies, a later one is ignored once
 * the alarm switch is off, and destroying the service stops the polls.
 */
package com.fw.gtrack3g.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;
import com.fw.gtrack3g.activity.Home;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public class AlertTest extends TrackerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private int polls() {
		return server.received("GetDeviceStatus").size();
	}

	/** Lets a second pass on the main looper, for what must NOT happen. */
	private static void settle() {
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * One step of ten seconds is enough for the next status poll in these tests.
	 */
	private static void tenSeconds() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	@Test
	public void newAlarmNotifiesAsSwitchesAsk() {
		signIn(0, "demo", "123456");
		AppData data = AppData.GetInstance(app);
		data.setAlertVibration(true);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
		// Gives the alarm resource a 1000 ms media entry so the shadow player can play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm),
				new MediaInfo(1000, 0));

		Robolectric.buildActivity(Home.class).create();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(Alert.class.getName(), started.getComponent().getClassName());
		// Creates the service with Home's intent and delivers its start command, with start id 1.
		ServiceController<Alert> alert = Robolectric.buildService(Alert.class, started).create().startCommand(0, 1);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		waitFor(() -> polls() == 1);
		settle();
		assertNull(shadowOf(nm).getNotification(2)); // the first answer only sets the mark

		server.addAlarm(101, "SOS");
		tenSeconds();
		waitFor(() -> shadowOf(nm).getNotification(2) != null);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("Delivery Van", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" SOS"));
		assertEquals(1, players.size());
		assertEquals(R.raw.alarm, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// 1000 ms of vibration, as vibration was switched on at the start.
		assertEquals(1000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

		data.setAlarmAlert(false);
		server.addAlarm(101, "Power cut");
		tenSeconds();
		waitFor(() -> polls() == 3);
		settle();
		assertTrue(shadowOf(nm).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" SOS"));
		// No second player was created either.
		assertEquals(1, players.size());

		alert.destroy();
		tenSeconds();
		settle();
		// Once destroyed, the service sends no more polls.
		assertEquals(3, polls());
	}
}
