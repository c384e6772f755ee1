/*
 * Checks the recharge order list opened from Home, one order's status screen, and the list once
 * the server is gone. Requests are matched by their logged parameters, and rows by the text of
 * their views through TrackerTest's text helper.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RechargeRecordTest extends TrackerTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Test
	public void ordersListedAndOneOrderStatusShown() {
		signIn(0, "demo", "123456");
		RechargeRecord record = open(fromHome(R.string.RechargeRecord));
		ListView lv = record.findViewById(R.id.listView);
		// Three orders load for user 1 signed in as type 0, as the GetPayList parameters show.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("1", server.received("GetPayList").get(0).get("ID"));
		assertEquals("0", server.received("GetPayList").get(0).get("LoginType"));
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("13800000103", text(row, R.id.tv_sim));
		assertEquals("60.00", text(row, R.id.tv_recharge_amount));
		assertEquals(app.getString(R.string.paid), text(row, R.id.tv_payment_type));
		// Row 1 is a paid order and row 0 an unpaid one, so both status strings are covered.
		assertEquals(app.getString(R.string.nopay), text(lv.getAdapter().getView(0, null, lv), R.id.tv_payment_type));

		// Clicking row 1 starts PayStatus with that order's ID in the orderID extra.
		lv.performItemClick(row, 1, 1);
		Intent next = nextStarted();
		assertEquals("20250002", next.getStringExtra("orderID"));
		View pay = ((PayStatus) open(next)).getWindow().getDecorView();
		// The status comes from a GetPayStatus request for the same ID, so it is polled; every
		// other field must match the tapped row, time included.
		waitFor(() -> text(pay, R.id.tv_status).equals(app.getString(R.string.paid)));
		assertEquals("20250002", text(pay, R.id.tv_order_id));
		assertEquals("13800000103", text(pay, R.id.tv_sim));
		assertEquals("60.00", text(pay, R.id.tv_amount));
		assertEquals(text(row, R.id.tv_time), text(pay, R.id.tv_time));
		assertEquals("20250002", server.received("GetPayStatus").get(0).get("ID"));

		server.stop(); // a refresh that gets no reply leaves no rows to tap
		record.findViewById(R.id.button_refresh).performClick();
		waitFor(() -> app.getString(R.string.waring_internet_error).equals(ShadowToast.getTextOfLatestToast()));
		// After the error toast, a second of looper time lets the list lay out; it must show no
		// child rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, lv.getChildCount());
	}
}
