/*
 * Drives the SMS login and SMS password-change screens through their widgets under Robolectric.
 * For each attempt it checks the started activity, the newest toast and the SMS password kept in
 * AppData. The first test keeps one SMSLogin screen open across a password change, so its later
 * logins are judged against the new password.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SMSLoginTest extends TrackerTest {
	@Test
	public void defaultPasswordOpensDeviceListUntilChanged() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.button_sms).performClick();
		SMSLogin sms = open(nextStarted());
		enter(sms, "123456");
		assertEquals(SMSDeviceList.class.getName(), nextStarted().getComponent().getClassName());

		sms.findViewById(R.id.button_Password).performClick();
		SMSPassword change = open(nextStarted());
		change(change, "123456", "654321", "654321");
		assertTrue(change.isFinishing());
		// The new password is stored in AppData, and from here on the same login screen refuses
		// the old password and accepts the new one.
		assertEquals("654321", AppData.GetInstance(sms).getSMSPass());

		enter(sms, "123456");
		assertToast(R.string.Password_error);
		// A refused login starts no activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		enter(sms, "654321");
		assertEquals(SMSDeviceList.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void emptyWrongAndMismatchedPasswordsAreRefused() {
		SMSLogin sms = Robolectric.buildActivity(SMSLogin.class).setup().get();
		// A lone space gets the empty-password toast, not the wrong-password one.
		enter(sms, " ");
		assertToast(R.string.password_cannot_be_null);
		enter(sms, "111111");
		assertToast(R.string.Password_error);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		SMSPassword change = Robolectric.buildActivity(SMSPassword.class).setup().get();
		change(change, "", "1", "1");
		assertToast(R.string.password_cannot_be_null);
		change(change, "123456", " ", " ");
		assertToast(R.string.New_password_cannot_be_empty);
		change(change, "123456", "1", "2");
		assertToast(R.string.Both_passwords_do_not_match_Try_again);
		change(change, "111111", "1", "1");
		assertToast(R.string.Password_error);
		assertFalse(change.isFinishing());
		// None of the refused changes was saved: the stored SMS password is still empty.
		assertEquals("", AppData.GetInstance(sms).getSMSPass());
	}

	/**
	 * Types the password and clicks Login; the result shows only as a toast or a started activity.
	 */
	private static void enter(SMSLogin sms, String password) {
		((EditText) sms.findViewById(R.id.editText_Password)).setText(password);
		sms.findViewById(R.id.button_Login).performClick();
	}

	private static void change(Activity screen, String old, String fresh, String confirm) {
		((EditText) screen.findViewById(R.id.editText_Password)).setText(old);
		((EditText) screen.findViewById(R.id.editText_NewPassword)).setText(fresh);
		((EditText) screen.findViewById(R.id.editText_ConfirmPassword)).setText(confirm);
		screen.findViewById(R.id.button_Confirm).performClick();
	}

	/**
	 * Compares only the newest toast, so it must follow the step it checks before another toast
	 * appears.
	 */
	static void assertToast(int text) {
		assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
	}
}
