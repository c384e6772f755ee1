/*
 * Checks the Home screen. With a signed-in account, it loads the device status into the title and
 * shows the latest alarm. It opens screens from the alarm bar and from grid entries on both pages
 * of the flipper, then logs out through a confirm dialog. The other two tests feed answers
 * straight into onWebServiceReceive: status codes that build the title, and an app check that
 * either changes nothing or forgets the login and returns to Login.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends TrackerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Finds views on a page by their text and clicks the single match; more than one match fails
	 * the test, so a title that appears twice cannot pick the wrong entry.
	 */
	private static void click(View page, int title) {
		ArrayList<View> found = new ArrayList<>();
		page.findViewsWithText(found, page.getResources().getString(title), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.get(0).performClick();
	}

	private static String title(Home home) {
		return ((TextView) home.findViewById(R.id.textView_Title)).getText().toString();
	}

	@Test
	public void showsStatusAndAlarmOpensScreensAndLogsOut() {
		signIn(0, "demo", "123456");
		Home home = open(new Intent(app, Home.class));
		// The title gains its speed only once the GetDeviceStatus answer has arrived.
		waitFor(() -> title(home).contains("km/h"));
		assertEquals("Delivery Van " + app.getString(R.string.movement) + " 48km/h", title(home));
		assertEquals("101", server.received("GetDeviceStatus").get(0).get("DeviceID"));
		assertEquals(View.VISIBLE, home.findViewById(R.id.linearlayout_alarm).getVisibility());
		// The alarm line ends with the alarm's time and text from the status answer.
		assertTrue(((TextView) home.findViewById(R.id.textView_alarm)).getText().toString().endsWith(" 00:12:00 Exit fence"));
		shadowOf(app).checkActivities(true); // from here a screen the manifest lacks fails to start
		home.findViewById(R.id.linearlayout_alarm).performClick();
		assertEquals(Message.class.getName(), nextStarted().getComponent().getClassName());

		ViewFlipper flipper = home.findViewById(R.id.viewFlipper);
		// The grid spans two pages: Tracking, device messages and logout sit on the first, and OBD
		// and recharge records on the second.
		assertEquals(2, flipper.getChildCount());
		click(flipper.getChildAt(0), R.string.Tracking);
		assertEquals(DeviceTrackingG.class.getName(), nextStarted().getComponent().getClassName());
		click(flipper.getChildAt(0), R.string.DeviceMessage);
		assertEquals(Message.class.getName(), nextStarted().getComponent().getClassName());
		click(flipper.getChildAt(1), R.string.OBD);
		assertEquals(DeviceOBD.class.getName(), nextStarted().getComponent().getClassName());
		click(flipper.getChildAt(1), R.string.RechargeRecord);
		assertEquals(RechargeRecord.class.getName(), nextStarted().getComponent().getClassName());

		click(flipper.getChildAt(0), R.string.logout);
		// Confirming the dialog starts Login and finishes Home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void statusCodeAndTextMakeTheTitle() {
		// There is no sign-in here; the name in the title comes from the one stored in AppData.
		AppData.GetInstance(app).setSelectedDeviceName("Van");
		Home home = open(new Intent(app, Home.class));
		// The status is a code, optionally followed by a dash and a value. Code 1 gives movement
		// plus 48km/h, 2 gives stationary plus 15min, and 3 gives offline with nothing after the
		// space. The unknown 9 leaves only the name and a space. An empty warnTxt hides the alarm
		// bar.
		home.onWebServiceReceive("GetDeviceStatus", 0, "{state:0,status:'1-48km/h',warnTime:'',warnTxt:''}");
		assertEquals("Van " + app.getString(R.string.movement) + " 48km/h", title(home));
		assertEquals(View.GONE, home.findViewById(R.id.linearlayout_alarm).getVisibility());
		home.onWebServiceReceive("GetDeviceStatus", 0, "{state:0,status:'2-15min',warnTime:'',warnTxt:''}");
		assertEquals("Van " + app.getString(R.string.stationary) + " 15min", title(home));
		home.onWebServiceReceive("GetDeviceStatus", 0, "{state:0,status:'3',warnTime:'',warnTxt:''}");
		assertEquals("Van " + app.getString(R.string.offline) + " ", title(home));
		home.onWebServiceReceive("GetDeviceStatus", 0, "{state:0,status:'9',warnTime:'',warnTxt:''}");
		assertEquals("Van ", title(home));
	}

	@Test
	public void appCheckRefusalForgetsLoginAndReturnsToLogin() {
		AppData data = AppData.GetInstance(app);
		// The server and the remember flag are set first, so the refusal can be seen to clear
		// them.
		data.setServer("127.0.0.1:" + server.port());
		data.setLoginRemember(true);
		Home home = open(new Intent(app, Home.class));
		// Clearing earlier starts makes the null check below depend on this answer alone.
		shadowOf(app).clearNextStartedActivities();
		home.onWebServiceReceive("ValidAppLogin", 200, "1");
		// Runs anything the answer posted to the main looper before checking that nothing was
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(data.getLoginRemember());
		assertFalse(home.isFinishing());

		// An answer of "0" empties the stored server, drops the remember flag, starts Login and
		// finishes Home.
		home.onWebServiceReceive("ValidAppLogin", 200, "0");
		assertEquals(Login.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("", data.getServer());
		assertFalse(data.getLoginRemember());
		assertTrue(home.isFinishing());
	}
}
