/*
 * Checks the device information screen: the details loaded for the selected device, an
 * edit-and-save cycle sent as UpdateDevice, and the refusal of a plate that belongs to another
 * device. The save button works in two steps: the first press opens the edit fields and the second
 * sends them. A fresh screen then reads the saved values back from the server.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DeviceInfoTest extends TrackerTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Test
	public void viewEditAndSaveDevice() {
		signIn(0, "demo", "123456");
		DeviceInfo info = open(fromHome(R.string.DeviceInfo));
		waitFor(() -> text(info, R.id.textView_devicename).equals("Delivery Van"));
		assertEquals("358899050001011", text(info, R.id.textView_devicesn));
		assertEquals("2030-12-31", text(info, R.id.textView_deviceexpreid));
		assertEquals("B12345", text(info, R.id.textView_devicecarno));
		assertEquals("Car OBD tracker", text(info, R.id.textView_devicemodel));
		assertEquals("13800000101", text(info, R.id.textView_devicephone));
		assertEquals("Li Lei", text(info, R.id.textView_devicecontact));
		assertEquals("13900000101", text(info, R.id.textView_devicecontactphone));

		// This first press only switches the form to editing; nothing is sent until the second
		// press.
		info.findViewById(R.id.button_save).performClick();
		((EditText) info.findViewById(R.id.editText_devicename)).setText("Van 7");
		((EditText) info.findViewById(R.id.editText_devicecontact)).setText("Wu Lan");
		info.findViewById(R.id.button_save).performClick();
		waitFor(() -> app.getString(R.string.saveSucess).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Van 7", text(info, R.id.textView_devicename));
		assertEquals(View.VISIBLE, info.findViewById(R.id.textView_devicename).getVisibility());
		assertEquals("Van 7", server.received("UpdateDevice").get(0).get("DeviceName"));
		// Fields left untouched are sent as well, with their loaded values.
		assertEquals("B12345", server.received("UpdateDevice").get(0).get("CarNum"));

		// A new screen loads from the server again, so these values show that the server kept the
		// update.
		DeviceInfo again = open(new Intent(app, DeviceInfo.class));
		waitFor(() -> text(again, R.id.textView_devicename).equals("Van 7"));
		assertEquals("Wu Lan", text(again, R.id.textView_devicecontact));
	}

	@Test
	public void plateOfAnotherDeviceIsRefused() {
		signIn(1, "B12345", "123456");
		DeviceInfo info = open(new Intent(app, DeviceInfo.class));
		waitFor(() -> text(info, R.id.textView_devicecarno).equals("B12345"));
		info.findViewById(R.id.button_save).performClick();
		((EditText) info.findViewById(R.id.editText_devicecarno)).setText("P20002");
		info.findViewById(R.id.button_save).performClick();
		waitFor(() -> app.getString(R.string.carno_exists).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("B12345", text(info, R.id.textView_devicecarno));
		// The shown plate is unchanged and the edit field stays visible, so the form is still in
		// edit mode after the refusal.
		assertEquals(View.VISIBLE, info.findViewById(R.id.editText_devicecarno).getVisibility());
	}
}
