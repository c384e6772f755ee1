/*
 * Checks that picking a device in the list stores it as the selected device in AppData, and that
 * Main, built from the sign-in intent, switches back to its first tab.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.fw.gps.util.AppData;
import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DeviceListTest extends TrackerTest {
	@Test
	public void tappingADeviceSelectsItAndMainShowsHome() {
		Application app = RuntimeEnvironment.getApplication();
		Main main = Robolectric.buildActivity(Main.class, signIn(0, "demo", "123456")).setup().get();
		// Main is moved off tab 0 first, so the switch back after the tap can be seen.
		main.getTabHost().setCurrentTab(1);
		DeviceList list = open(new Intent(app, DeviceList.class));
		ListView listView = list.findViewById(R.id.listView);
		assertEquals(4, listView.getAdapter().getCount());
		assertEquals("Courier Tag", listView.getAdapter().getItem(1));
		// The tap passes a row view, position 1 and id 1 for the second device, which AppData then
		// holds as 102.
		listView.performItemClick(listView.getAdapter().getView(1, null, listView), 1, 1);

		AppData data = AppData.GetInstance(app);
		assertEquals(102, data.getSelectedDevice());
		assertEquals("Courier Tag", data.getSelectedDeviceName());
		assertEquals("0-0-0-0", data.getCommand());
		waitFor(() -> main.getTabHost().getCurrentTab() == 0);
	}
}
