/*
 * Checks DeviceDBM on Robolectric's application. Devices added as a batch can be found by IMEI,
 * and update and delete both match on IMEI alone. The changes survive closing the database and
 * reading it through a fresh helper.
 */
package com.fw.gps.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fw.gps.model.Device;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceDBMTest {
	@Test
	public void devicesAreKeptByImei() {
		DeviceDBM db = new DeviceDBM(RuntimeEnvironment.getApplication());
		db.add(List.of(new Device("Van", "111", "13800000001", 2), new Device("Tag", "222", "13800000002", 1)));
		assertTrue(db.exists("111"));
		assertFalse(db.exists("333"));

		// Same IMEI as "Van" with every other field changed, so update must find the row by IMEI.
		Device van = new Device("Van 2", "111", "13900000001", 3);
		db.update(van);
		// Only the IMEI is set here, so delete must match on that field alone.
		db.delete(new Device(null, "222", null, 0));
		db.closeDB();

		// A second helper reads after closeDB, which shows the changes were stored and were not
		// just held by the first one.
		List<Device> list = new DeviceDBM(RuntimeEnvironment.getApplication()).query();
		assertEquals(1, list.size());
		assertEquals("Van 2", list.get(0).name);
		assertEquals("111", list.get(0).imei);
		assertEquals("13900000001", list.get(0).mobile);
		assertEquals(3, list.get(0).devicetype);
	}
}
