/*
 * Drives the Login screen through Robolectric against the test server that TrackerTest provides,
 * checking where each sign-in leads and what it saves. Each test either uses the inherited signIn
 * and fillLogin helpers or fills the fields itself. It then reads the outcome from AppData, the
 * started intent, the latest toast and the requests the server logged by method name. Type 0 is an
 * account sign-in and type 1 a plate sign-in, as the asserted user IDs and next screens show.
 * Failures are checked by a toast plus no started activity, and SMS registration through the
 * shadow SmsManager.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends TrackerTest {
	@Test
	public void accountSignInCachesDevicesAndOpensMain() throws Exception {
		// Account sign-in (type 0) must lead to Main, store user ID 1 and cache the four devices
		// the server knows, with device 101 selected.
		Intent next = signIn(0, "demo", "123456");
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		AppData data = AppData.GetInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, data.getUserId());
		assertEquals(0, data.getLoginType());
		assertEquals(4, Application.GetDeviceListArray().length());
		assertEquals(101, data.getSelectedDevice());
		// received groups each request's parameters by method name, so get(0) is the first Login
		// call and Name carries the typed user name.
		assertEquals("demo", server.received("Login").get(0).get("Name"));

		// A fresh Login built after the sign-in must show the saved user name, so the name
		// outlives the first activity.
		Login again = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals("demo", ((EditText) again.findViewById(R.id.editText_UserName)).getText().toString());
	}

	@Test
	public void plateSignInOpensHomeForThatDevice() {
		// Plate sign-in (type 1) goes to Home instead: the plate resolves to device 101 and no
		// user ID is stored, hence 0.
		Intent next = signIn(1, "B12345", "123456");
		assertEquals(Home.class.getName(), next.getComponent().getClassName());
		AppData data = AppData.GetInstance(RuntimeEnvironment.getApplication());
		assertEquals(101, data.getSelectedDevice());
		assertEquals(1, data.getLoginType());
		assertEquals(0, data.getUserId());
	}

	@Test
	public void emptyFieldsShowTheirOwnToastAndSendNothing() {
		Context app = RuntimeEnvironment.getApplication();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.editText_Server)).setText(" ");
		// A server field holding only a space still counts as empty.
		login.findViewById(R.id.button_login).performClick();
		assertEquals(app.getString(R.string.server_cannot_be_null), ShadowToast.getTextOfLatestToast());
		// Each empty field gets its own toast, and an empty name reads as a missing user name for
		// type 0 but a missing plate for type 1.
		fillLogin(0, "", "123456", false);
		assertEquals(app.getString(R.string.username_cannot_be_null), ShadowToast.getTextOfLatestToast());
		fillLogin(1, "", "123456", false);
		assertEquals(app.getString(R.string.plate_cannot_be_null), ShadowToast.getTextOfLatestToast());
		fillLogin(1, "B12345", "", false);
		assertEquals(app.getString(R.string.password_cannot_be_null), ShadowToast.getTextOfLatestToast());

		// Only this valid attempt may reach the server, so a count of 1 proves the four refused
		// ones sent nothing.
		signIn(1, "B12345", "123456");
		assertEquals(1, server.received("Login").size());
	}

	@Test
	public void wrongPasswordShowsErrorAndOpensNothing() {
		Context app = RuntimeEnvironment.getApplication();
		fillLogin(0, "demo", "654321", false);
		// The error toast arrives only after the server answers, so it is polled with waitFor.
		waitFor(() -> app.getString(R.string.username_or_password_error).equals(ShadowToast.getTextOfLatestToast()));
		fillLogin(1, "B12345", "654321", false);
		waitFor(() -> app.getString(R.string.plate_or_password_error).equals(ShadowToast.getTextOfLatestToast()));
		// Both wrong-password attempts reached the server, yet neither started an activity.
		assertEquals(2, server.received("Login").size());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void serverThatAnswersNothingOrStallsEndsTheWaitWithAnError() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port; a length of -1 sends status 200 with no body at
		// all.
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/getapp.aspx", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		// The server field points at the empty server, so the login gets no service path back and
		// must end in the network-error toast.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.editText_Server)).setText("127.0.0.1:" + empty.getAddress().getPort());
		((EditText) login.findViewById(R.id.editText_UserName)).setText("demo");
		((EditText) login.findViewById(R.id.editText_Password)).setText("123456");
		login.findViewById(R.id.button_login).performClick(); // no server path comes back
		waitFor(() -> app.getString(R.string.waring_internet_error).equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog must close as well, not only the toast appear.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		empty.stop(0);

		// Clearing the first toast keeps the next wait from passing on the old one.
		ShadowToast.reset();
		// A socket with a backlog of 1 that never reads or replies; try-with-resources closes it
		// after the checks.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			AppData data = AppData.GetInstance(app);
			// With server and service path saved ahead, the error toast can only come from the
			// login giving up on the silent socket.
			data.setServer("127.0.0.1:" + server.port());
			data.setServerPath("http://127.0.0.1:" + stalled.getLocalPort() + "/AppService.asmx");
			fillLogin(0, "demo", "123456", false); // the saved server takes the login and never answers
			waitFor(() -> app.getString(R.string.waring_internet_error).equals(ShadowToast.getTextOfLatestToast()));
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
		// Neither failure may open a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registerSendsTheDeviceItsPasswordAndNumberBySms() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The register button opens a dialog whose view is a LinearLayout: child 0 takes the
		// password, child 1 the phone number.
		login.findViewById(R.id.button_reg).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
		((EditText) form.getChildAt(0)).setText("123456");
		((EditText) form.getChildAt(1)).setText("13800138000");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted work, so the SMS reaches the shadow SmsManager.
		shadowOf(Looper.getMainLooper()).idle();

		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800138000", sms.getDestinationAddress());
		// The message goes to the typed number and carries both typed values in that order.
		assertEquals("pw,123456,zx,13800138000", sms.getText());
		// A dialog stays up until the sent intent reports back.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Sending the sent PendingIntent with RESULT_OK reports a successful send, which must
		// close the dialog and show the success toast.
		sms.getSentIntent().send(login, Activity.RESULT_OK, null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(login.getString(R.string.Command_send_ok), ShadowToast.getTextOfLatestToast());
	}
}
