/*
 * Checks the command screen (SMSDeviceCommand) for SMS and server commands. A Device's devicetype,
 * sendtype and model, with the intent's type extra, decide which titles are listed. In these tests
 * sendtype 1 sends through the server's SendCommandByAPP and 0 by SMS. The send helper finds a
 * title's row, fills its dialog's EditTexts in order, confirms and idles the main looper, and
 * assertSent then polls the server log. SMS sends are read back from the shadow SmsManager and the
 * local SendDBM log.
 */
package com.fw.gtrack3g.activity;

import static com.fw.gtrack3g.activity.SMSLoginTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.db.DeviceDBM;
import com.fw.gps.db.SendDBM;
import com.fw.gps.model.Device;
import com.fw.gps.model.Send;
import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

public class SMSDeviceCommandTest extends TrackerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void smsCommandIsSentToTheDevicesPhoneAndLogged() {
		// One device in the local book; tapping row 0 opens its SMSDevice screen.
		new DeviceDBM(app).add(List.of(new Device("Van", "358000000000001", "13800000001", 2)));
		SMSDeviceList book = Robolectric.buildActivity(SMSDeviceList.class).setup().get();
		((ListView) book.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		SMSDevice device = open(nextStarted());
		device.findViewById(R.id.button_common).performClick();
		Intent next = nextStarted();
		// The common button opens the command list with type 0.
		assertEquals(0, next.getIntExtra("type", -1));
		send(open(next), R.string.Real_time_location_query);

		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800000001", sms.getDestinationAddress());
		// The SMS goes to the device's SIM number with the text the location-query command uses.
		assertEquals("123", sms.getText());
		// The sent intent is rebroadcast with RESULT_OK; after that the success toast shows and
		// one record with sendtype 0 is logged for this IMEI.
		app.sendOrderedBroadcast(shadowOf(sms.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertToast(R.string.Command_send_ok);
		List<Send> log = new SendDBM(app).query("358000000000001");
		assertEquals(1, log.size());
		assertEquals("123", log.get(0).command);
		assertEquals(0, log.get(0).sendtype);
	}

	@Test
	public void serverCommandGoesToTheSettingsDevice() {
		signIn(0, "demo", "123456");
		// Setting is opened from Home, and its GetDeviceDetail load must finish and its dialog
		// close before the button is used.
		Setting setting = open(fromHome(R.string.Command));
		waitFor(() -> !server.received("GetDeviceDetail").isEmpty());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		setting.findViewById(R.id.button_other_command_http).performClick();
		SMSDevice device = open(nextStarted());
		device.findViewById(R.id.button_general).performClick();
		Intent next = nextStarted();
		// The general button opens the list with type 1.
		assertEquals(1, next.getIntExtra("type", -1));
		send(open(next), R.string.Set_Auto_ARM_after_open_and_rest_10_mins);

		// A GetResponse request follows the send, and then the success toast.
		waitFor(() -> !server.received("GetResponse").isEmpty());
		waitFor(() -> app.getString(R.string.commandsendsuccess).equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> sent = server.received("SendCommandByAPP").get(0);
		// The command carries the settings device's serial, ID 101 and model 71, with an empty
		// Paramter.
		assertEquals("358899050001011", sent.get("SN"));
		assertEquals("101", sent.get("DeviceID"));
		assertEquals("71", sent.get("Model"));
		assertEquals("S7106111", sent.get("CommandType"));
		assertEquals("", sent.get("Paramter"));
	}

	@Test
	public void commandListFollowsDeviceTypeAndSendType() {
		// Counts pin the list for each devicetype, sendtype and list type: model 114 adds the
		// sleep and vibration entries, and model 71 gives one more than the plain 14.
		assertEquals(14, titles(device(1, 0, null), 0).size());
		assertEquals(9, titles(device(1, 1, null), 0).size());
		List<String> sleepy = titles(device(1, 0, "114"), 0);
		assertTrue(sleepy.contains(app.getString(R.string.Sleep_Model)));
		assertTrue(sleepy.contains(app.getString(R.string.vibration_sensitivity)));
		assertEquals(15, titles(device(1, 0, "71"), 0).size());
		assertTrue(titles(device(1, 0, null), 0).contains(app.getString(R.string.upload_frequency)));
		assertEquals(19, titles(device(2, 0, null), 0).size());
		assertEquals(13, titles(device(2, 1, null), 0).size());
		assertEquals(24, titles(device(3, 0, null), 0).size());
		List<String> byServer = titles(device(3, 1, null), 0);
		assertEquals(19, byServer.size());
		assertFalse(byServer.contains(app.getString(R.string.close_door))); // no server command for the doors
		assertFalse(byServer.contains(app.getString(R.string.open_door)));
		assertEquals(21, titles(device(3, 0, null), 1).size());
		List<String> general = titles(device(3, 1, null), 1);
		assertEquals(18, general.size());
		assertFalse(general.contains(app.getString(R.string.Check_Current_Status)));
		// Type 4 lists the same commands whichever way they are sent.
		assertEquals(titles(device(4, 0, null), 0), titles(device(4, 1, null), 0));
		assertTrue(titles(device(4, 1, null), 0).contains(app.getString(R.string.GPS_on)));
	}

	@Test
	public void serverCommandsCarryTheirFixedParameters() {
		// With no sign-in, the first command is answered with the device-offline toast, yet it is
		// still logged by the server.
		AppData.GetInstance(app).setServerPath("http://127.0.0.1:" + server.port() + "/AppService.asmx");
		SMSDeviceCommand screen = open(commands(device(3, 1, "123"), 0));
		send(screen, R.string.Disable_Move_Alarm);
		// Each server command is checked at its place in the log, with fixed type and parameter
		// strings and no typed value.
		assertSent(1, "S7110", "0");
		waitFor(() -> app.getString(R.string.device_offline).equals(ShadowToast.getTextOfLatestToast()));
		send(screen, R.string.Delete_GEO_Fence);
		assertSent(2, "S21", "---");
		send(open(commands(device(4, 1, "123"), 0)), R.string.GPS_on);
		assertSent(3, "330S712", "");
	}

	@Test
	public void typedValuesThatDoNotFitAreRefused() {
		// Clearing first means a null at the end proves neither refused value was sent.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		SMSDeviceCommand screen = open(commands(device(1, 0, null), 1));
		send(screen, R.string.Set_auto_continuous_positioningSMS_mode, "1000", "5"); // 3 digits at most
		assertToast(R.string.exceed_limit);
		// A non-numeric interval is refused with the same toast.
		send(open(commands(device(4, 0, null), 0)), R.string.upload_interval, "two");
		assertToast(R.string.exceed_limit);
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
	}

	/**
	 * Waits until exactly count server commands are logged, then checks the last; all go to device
	 * 103 from the device helper.
	 */
	private void assertSent(int count, String type, String parameter) {
		waitFor(() -> server.received("SendCommandByAPP").size() == count);
		Map<String, String> sent = server.received("SendCommandByAPP").get(count - 1);
		assertEquals("103", sent.get("DeviceID"));
		assertEquals(type, sent.get("CommandType"));
		assertEquals(parameter, sent.get("Paramter"));
	}

	/**
	 * Builds the same Old Truck, ID 103, varying only the fields that choose the command list.
	 */
	private static Device device(int type, int sendtype, String model) {
		Device d = new Device("Old Truck", "358899050003033", "13800000103", type);
		d.deviceId = 103;
		d.sendtype = sendtype;
		d.model = model;
		return d;
	}

	/**
	 * The device rides as an extra, and type picks which list the screen shows.
	 */
	private Intent commands(Device device, int type) {
		return new Intent(app, SMSDeviceCommand.class).putExtra("device", device).putExtra("type", type);
	}

	/**
	 * Opens a new command screen and reads its titles.
	 */
	private List<String> titles(Device device, int type) {
		return titles((ListView) open(commands(device, type)).findViewById(R.id.listView));
	}

	/**
	 * Depth-first walk that adds every EditText in layout order, so send fills fields in the order
	 * the dialog shows them.
	 */
	private static void collect(View v, List<EditText> fields) {
		if (v instanceof EditText)
			fields.add((EditText) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), fields);
	}

	/**
	 * Reads the name field of each adapter row.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_textView_Name)).getText().toString());
		return titles;
	}

	/** Taps the command with this title, types the values into its dialog's fields and confirms. */
	private void send(SMSDeviceCommand screen, int title, String... values) {
		ListView list = screen.findViewById(R.id.listView);
		// The title must be listed; indexOf gives -1 otherwise.
		int row = titles(list).indexOf(screen.getString(title));
		list.performItemClick(null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = new ArrayList<EditText>();
		collect(shadowOf(dialog).getView(), fields);
		// Fields beyond the given values keep their defaults; more values than fields throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < values.length; i++)
			fields.get(i).setText(values[i]);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the confirm button posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
