/*
 * Checks that the records screen lists only the chosen device's sent SMS commands, latest time
 * first, each under its command's title. Records go straight into SendDBM, and the screen is
 * reached through SMSDevice's records button.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gps.db.SendDBM;
import com.fw.gps.model.Device;
import com.fw.gps.model.Send;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SMSDeviceRecordsTest extends TrackerTest {
	@Test
	public void recordsListTheDevicesSmsCommandsByName() {
		SendDBM db = new SendDBM(RuntimeEnvironment.getApplication());
		// Three records for this IMEI and one for another; only the three may be listed.
		db.add(send("358000000000001", "123", "2025/01/01 08:00:00"));
		db.add(send("358000000000009", "where", "2025/01/01 08:01:00"));
		db.add(send("358000000000001", "gpson", "2025/01/01 08:02:00"));
		db.add(send("358000000000001", "DO", "2025/01/01 08:03:00"));
		Device van = new Device("Van", "358000000000001", "13800000001", 4);
		SMSDevice device = open(new Intent(RuntimeEnvironment.getApplication(), SMSDevice.class).putExtra("device", van));
		device.findViewById(R.id.button_records).performClick();
		SMSDeviceRecords records = open(nextStarted());

		ListView list = records.findViewById(R.id.listView);
		assertEquals(3, list.getAdapter().getCount());
		// Rows come in reverse time order, and each stored command string shows as its command's
		// title for a type 4 device.
		assertRow(list, 0, records.getString(R.string.open_door), "2025/01/01 08:03:00");
		assertRow(list, 1, records.getString(R.string.GPS_on), "2025/01/01 08:02:00");
		assertRow(list, 2, records.getString(R.string.Real_time_location_query), "2025/01/01 08:00:00");
	}

	private static void assertRow(ListView list, int position, String name, String time) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.list_item_textView_Name)).getText().toString());
		assertEquals(time, ((TextView) row.findViewById(R.id.list_item_textView_Status)).getText().toString());
	}

	/**
	 * Builds a record whose description repeats the command text.
	 */
	private static Send send(String imei, String command, String time) {
		Send s = new Send();
		s.imei = imei;
		s.command = command;
		s.time = time;
		s.description = command;
		return s;
	}
}
