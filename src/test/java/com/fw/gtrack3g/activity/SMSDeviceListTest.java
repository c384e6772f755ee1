/*
 * Walks the local SMS device book: sign in on SMSLogin, add a device through SMSDeviceAdd, edit it
 * from the long-press menu and delete it, checking both the list adapter and DeviceDBM. The test
 * keeps the list's ActivityController so it can pause and resume the list after each change before
 * reading it.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fw.gps.db.DeviceDBM;
import com.fw.gps.model.Device;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SMSDeviceListTest extends TrackerTest {
	@Test
	public void addEditAndDeleteDevices() {
		SMSLogin sms = Robolectric.buildActivity(SMSLogin.class).setup().get();
		((EditText) sms.findViewById(R.id.editText_Password)).setText("123456");
		// Only a password is typed, and the screen it starts is the device list.
		sms.findViewById(R.id.button_Login).performClick();
		ActivityController<SMSDeviceList> controller = Robolectric.buildActivity(SMSDeviceList.class, nextStarted()).setup();
		SMSDeviceList book = controller.get();
		ListView list = book.findViewById(R.id.listView);
		assertEquals(View.VISIBLE, book.findViewById(R.id.button_add).getVisibility());

		book.findViewById(R.id.button_add).performClick();
		SMSDeviceAdd add = open(nextStarted());
		fill(add, "Van", "358000000000001", "13800000001", 2);
		// A valid add finishes the form.
		assertTrue(add.isFinishing());
		controller.pause().resume();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Van", list.getAdapter().getItem(0));

		longPress(list, 0);
		// Menu item 0 edits: the form opens with the IMEI locked and the name filled in.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		SMSDeviceAdd edit = open(nextStarted());
		assertFalse(edit.findViewById(R.id.editText_IMEICode).isEnabled());
		assertEquals("Van", ((EditText) edit.findViewById(R.id.editText_DeviceName)).getText().toString());
		// The IMEI is passed unchanged, so the record is updated in place: one row remains, with
		// the new number and type.
		fill(edit, "Van 2", "358000000000001", "13900000002", 3);
		controller.pause().resume();
		assertEquals("Van 2", list.getAdapter().getItem(0));
		List<Device> stored = new DeviceDBM(book).query();
		assertEquals(1, stored.size());
		assertEquals("13900000002", stored.get(0).mobile);
		assertEquals(3, stored.get(0).devicetype);

		longPress(list, 0);
		// Menu item 1 deletes after a confirm dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(book.getString(R.string.sure_to_delete), shadowOf(sure).getMessage());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle so the delete's posted work finishes before counting.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(new DeviceDBM(book).query().isEmpty());
	}

	/**
	 * Shared with SMSDeviceAddTest: types the three fields, sets the spinner position as the
	 * device type and presses confirm; position 0 leaves no type chosen.
	 */
	static void fill(SMSDeviceAdd add, String name, String imei, String sim, int type) {
		((EditText) add.findViewById(R.id.editText_DeviceName)).setText(name);
		((EditText) add.findViewById(R.id.editText_IMEICode)).setText(imei);
		((EditText) add.findViewById(R.id.editText_PhoneNumber)).setText(sim);
		((Spinner) add.findViewById(R.id.spinner_DeviceType)).setSelection(type);
		add.findViewById(R.id.button_Confirm).performClick();
	}

	private static void longPress(ListView list, int position) {
		// Calls the long-click listener directly with a null view, passing the position as the ID
		// as well.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}
}
