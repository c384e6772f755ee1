/*
 * Tests the command-settings screen: which command rows it lists for a device's flags and model,
 * what a chosen row sends to the test server, how its answer is polled, and the input limits on
 * the two numeric commands. Rows are read back as their visible text and compared with string
 * resources, so the tests follow the screen's labels rather than list positions. send picks a row
 * by label, fills the dialog's first child EditText when a value is given and confirms. The
 * results are then read from the toast and from the server's record of received calls.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends TrackerTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds each row's view through the adapter and reads its name TextView, giving the labels in
	 * list order.
	 */
	private static List<String> rows(Setting s) {
		ListView lv = s.findViewById(R.id.listView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.textView_name)).getText().toString());
		return rows;
	}

	/**
	 * Resolves string ids to text in the given order, for comparison with rows.
	 */
	private List<String> names(int... ids) {
		List<String> names = new ArrayList<>();
		for (int id : ids)
			names.add(app.getString(id));
		return names;
	}

	/** Picks a row, types the value into its dialog (if any) and confirms. */
	private void send(Setting s, int row, String value) {
		// Rows are found by label, not position, because the list's content and order change with
		// flags and model.
		int i = rows(s).indexOf(app.getString(row));
		((ListView) s.findViewById(R.id.listView)).performItemClick(null, i, i);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A null value leaves the dialog as it is, for rows whose dialog needs no input.
		if (value != null)
			((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(0)).setText(value);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private boolean toast(int id) {
		return app.getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commandThroughServerIsAnswered() {
		signIn(0, "demo", "123456");
		Setting setting = open(fromHome(R.string.Command));
		assertEquals(names(R.string.oiloff, R.string.oilon, R.string.setfence, R.string.removefence), rows(setting));

		send(setting, R.string.oilon, null);
		waitFor(() -> toast(R.string.commandsendsuccess));
		Map<String, String> sent = server.received("SendCommandByAPP").get(0);
		assertEquals("101", sent.get("DeviceID"));
		assertEquals("HFY", sent.get("CommandType"));
		// The first answer query already found the reply, so no second one was sent.
		assertEquals(1, server.received("GetResponse").size());
	}

	@Test
	public void silentDeviceTimesOutAfterThreeQueries() {
		signIn(1, "P20002", "654321");
		Setting setting = open(new Intent(app, Setting.class));
		send(setting, R.string.real_time_tracking, null);
		waitFor(() -> server.received("GetResponse").size() == 2);
		waitFor(() -> toast(R.string.commandsendtimeout));
		// The silent device gets exactly three answer queries before the timeout toast.
		assertEquals(3, server.received("GetResponse").size());
		assertEquals("S71S", server.received("SendCommandByAPP").get(0).get("CommandType"));
	}

	@Test
	public void commandButtonsWaitForTheDeviceDetails() {
		signIn(0, "demo", "123456");
		AppData.GetInstance(app).setSelectedDevice(999); // unknown to the server: no details come
		Setting setting = open(new Intent(app, Setting.class));
		SettingRecord record = open(new Intent(app, SettingRecord.class));
		// Each of the two screens asks once for the details of device 999.
		waitFor(() -> server.received("GetDeviceDetail").size() == 2);
		waitFor(() -> true);
		for (android.app.Activity screen : new android.app.Activity[] { setting, record }) {
			screen.findViewById(R.id.button_other_command_http).performClick();
			screen.findViewById(R.id.button_other_command_sms).performClick();
		}
		// Without the details, neither command button starts a screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void commandListFollowsFlagsAndModel() {
		signIn(0, "demo", "123456");
		AppData data = AppData.GetInstance(app);
		// account sign-in: the model comes from the cached device list
		data.setSelectedDevice(102);
		data.setCommand("0-0-0-0");
		Setting s = open(new Intent(app, Setting.class));
		assertEquals(names(R.string.real_time_tracking, R.string.timing_tracking, R.string.tracking_once,
				R.string.gps_close, R.string.led, R.string.shutdown), rows(s));
		assertFalse(s.findViewById(R.id.button_other_command_sms).isEnabled());

		data.setSelectedDevice(103);
		data.setCommand("1-1-0-0");
		s = open(new Intent(app, Setting.class));
		assertEquals(names(R.string.oiloff, R.string.oilon, R.string.Set_Master_number, R.string.GPS_work_hours,
				R.string.upload_interval, R.string.GPS_on, R.string.GPS_off, R.string.sentinel_tracking,
				R.string.sentinel_tracking_close, R.string.timing_tracking, R.string.timing_GPS_on,
				R.string.timing_GPS_off, R.string.Restore_factory_settings), rows(s));
		assertEquals(View.GONE, s.findViewById(R.id.linearLayout).getVisibility());

		// plate sign-in: the stored model
		data.setLoginType(1);
		data.setSelectedDeviceModel(127);
		data.setCommand("0-0-0-1");
		s = open(new Intent(app, Setting.class));
		assertEquals(12, rows(s).size());
		// The four flags add oil off, oil on, set fence and remove fence rows, in that order. Only
		// the last flag is set here, so its row comes first, ahead of the model's own commands.
		assertEquals(names(R.string.removefence, R.string.Set_Master_number), rows(s).subList(0, 2));
		data.setSelectedDeviceModel(72);
		s = open(new Intent(app, Setting.class));
		// Model 72 brings no commands of its own, which leaves the flag's row alone.
		assertEquals(names(R.string.removefence), rows(s));
		assertEquals(View.VISIBLE, s.findViewById(R.id.linearLayout).getVisibility());
	}

	@Test
	public void workHoursAndUploadIntervalAreRangeChecked() {
		signIn(1, "B67890", "123456");
		Setting s = open(new Intent(app, Setting.class));
		// 4 is out of range for work hours and is refused at once with no request, while 4320
		// passes.
		send(s, R.string.GPS_work_hours, "4");
		assertEquals(app.getString(R.string.exceed_limit), ShadowToast.getTextOfLatestToast());
		send(s, R.string.GPS_work_hours, "4320");
		waitFor(() -> toast(R.string.device_offline));
		// 49 is refused for the upload interval, while 240 is accepted below once the model is
		// 127.
		send(s, R.string.upload_interval, "49");
		assertEquals(app.getString(R.string.exceed_limit), ShadowToast.getTextOfLatestToast());

		AppData.GetInstance(app).setSelectedDeviceModel(127);
		s = open(new Intent(app, Setting.class));
		send(s, R.string.upload_interval, "240");
		waitFor(() -> server.received("SendCommandByAPP").size() == 2);
		List<Map<String, String>> sent = server.received("SendCommandByAPP");
		assertEquals("330S711", sent.get(0).get("CommandType"));
		// Only the two in-range values reached the server, in order, each as its typed text in the
		// Paramter field.
		assertEquals("4320", sent.get(0).get("Paramter"));
		assertEquals("330S714", sent.get(1).get("CommandType"));
		assertEquals("240", sent.get(1).get("Paramter"));
	}
}
