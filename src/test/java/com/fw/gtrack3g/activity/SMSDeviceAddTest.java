/*
 * Checks that the SMS device form refuses bad input and stays open, typing and confirming through
 * SMSDeviceListTest.fill and reading the message through SMSLoginTest.assertToast. A field holding
 * only a space counts as empty, and spinner position 0 counts as no type chosen.
 */
package com.fw.gtrack3g.activity;

import static com.fw.gtrack3g.activity.SMSDeviceListTest.fill;
import static com.fw.gtrack3g.activity.SMSLoginTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fw.gps.db.DeviceDBM;
import com.fw.gps.model.Device;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SMSDeviceAddTest extends TrackerTest {
	@Test
	public void addRefusesMissingFieldsAndKnownImei() {
		SMSDeviceAdd add = Robolectric.buildActivity(SMSDeviceAdd.class).setup().get();
		fill(add, " ", "358000000000001", "13800000001", 1);
		assertToast(R.string.Device_name_cannot_be_empty);
		fill(add, "Tag", "", "13800000001", 1);
		assertToast(R.string.IMEI_code_cannot_be_empty);
		fill(add, "Tag", "358000000000001", " ", 1);
		assertToast(R.string.SIM_No_cannot_be_empty);
		fill(add, "Tag", "358000000000001", "13800000001", 0);
		assertToast(R.string.Please_select_the_device_type);
		assertFalse(add.isFinishing());

		// Stored straight in the database under the same IMEI, so the form must refuse the add and
		// leave the one stored device unchanged.
		new DeviceDBM(add).add(List.of(new Device("Van", "358000000000001", "13800000009", 2)));
		fill(add, "Tag", "358000000000001", "13800000001", 1);
		assertToast(R.string.The_device_is_exists);
		assertFalse(add.isFinishing());
		List<Device> stored = new DeviceDBM(add).query();
		assertEquals(1, stored.size());
		assertEquals("Van", stored.get(0).name);
	}
}
