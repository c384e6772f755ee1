/*
 * Checks the three OBD detail lists. Each button on the OBD screen starts the check screen with
 * its own viewtype. The rows that screen loads from the server are read back as title=value
 * strings and compared in order.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DeviceOBDCheckTest extends TrackerTest {
	/** Opens the check screen from an OBD button and returns its rows as "title=value". */
	private static List<String> check(DeviceOBD obd, int button, int viewtype) {
		obd.findViewById(button).performClick();
		Intent next = nextStarted();
		// getIntExtra falls back to 0, so a missing viewtype fails against the expected 1, 2 or 3.
		assertEquals(viewtype, next.getIntExtra("viewtype", 0));
		DeviceOBDCheck check = open(next);
		ListView lv = check.findViewById(R.id.listView);
		// The rows come from a server answer, so the adapter stays empty until that answer
		// arrives.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built fresh through the adapter with no recycled view, so every row is
			// read whether or not the list has laid it out.
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(((TextView) row.findViewById(R.id.list_item_textView_Name)).getText() + "="
					+ ((TextView) row.findViewById(R.id.list_item_textView_Value)).getText());
		}
		return rows;
	}

	/**
	 * Looks up row titles from the app's resources, so the expected lists match whatever text the
	 * resources hold.
	 */
	private static String t(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void threeButtonsListTheirSets() {
		signIn(0, "demo", "123456");
		DeviceOBD obd = open(fromHome(R.string.OBD));
		assertEquals(List.of(t(R.string.obd_single_idle_fuel_consumption) + "=2100ML",
				t(R.string.obd_average_fuel_consumption) + "=8.9L", t(R.string.obd_total_fuel_consumption) + "=1032.7L",
				t(R.string.obd_one_way_fuel_consumption) + "=2100ML",
				t(R.string.obd_hunderd_fuel_under_the_current_speed) + "=8.9(l/100km)"), check(obd, R.id.button_oil, 1));
		assertEquals(List.of(t(R.string.obd_total_mileage) + "=12580.5km", t(R.string.obd_single_mileage) + "=23.4km",
				t(R.string.obd_mileage_after_install) + "=23.4km"), check(obd, R.id.button_mileage, 2));
		assertEquals(List.of(t(R.string.obd_speed) + "=48km/h", t(R.string.obd_max_speed) + "=60km/h",
				t(R.string.obd_hard_acceleration_times) + "=3", t(R.string.obd_engine_running_time) + "=2s",
				t(R.string.obd_hot_start_time) + "=3s", t(R.string.obd_singel_driving_time) + "=1500s",
				t(R.string.obd_singel_idle_time) + "=320s"), check(obd, R.id.button_driving, 3));
		// Only the first GetCarNewOBDDetail request is checked; it carries the selected device.
		assertEquals("101", server.received("GetCarNewOBDDetail").get(0).get("DeviceID"));
	}
}
