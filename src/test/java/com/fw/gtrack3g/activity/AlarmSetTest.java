/*
 * Checks the alarm settings screen against the test server: it signs in, opens the screen from
 * Home and checks the switches loaded for the account. It then saves changed switches and checks
 * both the SetWarn request and what AppData keeps. A second save with the alert switch off checks
 * that the dependent switches are cleared, sent as zeros and stored.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AlarmSetTest extends TrackerTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Test
	public void switchesAreSavedAndStored() {
		signIn(0, "demo", "123456");
		AlarmSet set = open(fromHome(R.string.AlarmSetting));
		CheckBox alert = set.findViewById(R.id.checkBox_alarmAlert), sound = set.findViewById(R.id.checkBox_alertSound),
				vibrate = set.findViewById(R.id.checkBox_alertVibration);
		// from the account's 1-1-0-1-1-1-1-1-1-1-1
		assertTrue(alert.isChecked() && sound.isChecked() && !vibrate.isChecked());
		assertTrue(((CheckBox) set.findViewById(R.id.checkBox_alarmVibration)).isChecked());

		// The three changes show up in the sent string: the third field, alert vibration, goes
		// from 0 to 1; the fourth, vibration alarm, from 1 to 0; and the last, SOS, from 1 to 0.
		vibrate.setChecked(true);
		((CheckBox) set.findViewById(R.id.checkBox_alarmVibration)).setChecked(false);
		((CheckBox) set.findViewById(R.id.checkBox_alarmSOS)).setChecked(false);
		set.findViewById(R.id.button_save).performClick();
		// The save runs in the background, so the success toast marks the point where the request
		// has reached the server.
		waitFor(() -> app.getString(R.string.saveSucess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1-1-1-0-1-1-1-1-1-1-0", server.received("SetWarn").get(0).get("WarnStr"));
		assertEquals("1", server.received("SetWarn").get(0).get("ID"));
		assertEquals("0", server.received("SetWarn").get(0).get("TypeID"));
		AppData data = AppData.GetInstance(app);
		assertEquals("1-1-1-0-1-1-1-1-1-1-0", data.getAlarmSet2());
		assertEquals("1011", data.getAlarmSet());
		assertTrue(data.getAlarmAlert() && data.getAlertSound() && data.getAlertVibration());

		// the alert switch off clears and locks sound and vibration
		alert.setChecked(false);
		assertFalse(sound.isChecked() || sound.isEnabled() || vibrate.isChecked() || vibrate.isEnabled());
		set.findViewById(R.id.button_save).performClick();
		// Waiting on the toast again would pass at once, since the first save left the same text,
		// so the wait is on the second request and on the stored alert flag instead.
		waitFor(() -> server.received("SetWarn").size() == 2 && !data.getAlarmAlert());
		assertEquals("0-0-0-0-1-1-1-1-1-1-0", server.received("SetWarn").get(1).get("WarnStr"));
		assertFalse(data.getAlertSound() || data.getAlertVibration());
	}
}
