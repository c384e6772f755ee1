/*
 * Checks the command-record screen against the test server. A quick-command button sends its
 * command type, and the screen reports the answer as a toast; after a success the list reloads
 * with a row for the sent command. The second test signs in by plate and checks which quick
 * buttons the command flags enable.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingRecordTest extends TrackerTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	/**
	 * True only when the newest toast carries this text; used as a waitFor condition.
	 */
	private boolean toast(int id) {
		return app.getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void quickCommandSucceedsAndListReloads() {
		signIn(0, "demo", "123456");
		open(fromHome(R.string.Command)).findViewById(R.id.button_list).performClick();
		SettingRecord record = open(nextStarted());
		// Before any command the list is empty, and the screen says so.
		waitFor(() -> toast(R.string.no_result));

		record.findViewById(R.id.button_setfence).performClick();
		// the first answer query goes out 5 s after the send
		waitFor(() -> {
			// Each poll moves the main looper on one second, so the delayed query falls due after
			// about five polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return toast(R.string.commandsendsuccess);
		});
		ListView lv = record.findViewById(R.id.listView);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// Two list fetches: one on opening and one for the reload after the success.
		assertEquals(2, server.received("GetCommandList").size());
		assertEquals("SF", server.received("SendCommandByAPP").get(0).get("CommandType"));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("SF", ((TextView) row.findViewById(R.id.list_item_textView_Name)).getText().toString());
		assertEquals(app.getString(R.string.commandsendsuccess),
				((TextView) row.findViewById(R.id.list_item_textView_Status)).getText().toString());
	}

	@Test
	public void quickCommandToOfflineDeviceSaysSo() {
		signIn(1, "B67890", "123456");
		SettingRecord record = open(new Intent(app, SettingRecord.class));
		// flags 1-1-0-0: oil off / on only
		assertTrue(record.findViewById(R.id.button_oiloff).isEnabled());
		assertTrue(record.findViewById(R.id.button_oilon).isEnabled());
		assertFalse(record.findViewById(R.id.button_setfence).isEnabled());
		assertFalse(record.findViewById(R.id.button_removefence).isEnabled());
		record.findViewById(R.id.button_oiloff).performClick();
		// For this device the send ends in the offline toast instead of a success.
		waitFor(() -> toast(R.string.device_offline));
		assertEquals("DY", server.received("SendCommandByAPP").get(0).get("CommandType"));
		assertEquals("103", server.received("SendCommandByAPP").get(0).get("DeviceID"));
	}
}
