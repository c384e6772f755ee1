/*
 * Checks the alarm list screen (Message) against the test server: loading, refreshing, deleting by
 * long press, paging on scroll, and what happens once the server is gone. Each test signs in
 * through TrackerTest, opens the screen and polls the adapter's count with waitFor, because rows
 * arrive from background requests. The parameters logged for GetWarnList and
 * ClearExceptionMessageByID show which user or device, and which page, was asked for.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MessageTest extends TrackerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the row view at position from the adapter with no recycled view and returns the text
	 * of one field in it.
	 */
	private static String row(ListView listView, int position, int field) {
		return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(field)).getText().toString();
	}

	@Test
	public void listsRefreshesAndDeletesAlarms() {
		signIn(0, "demo", "123456");
		Message message = open(new Intent(app, Message.class));
		ListView listView = message.findViewById(R.id.listView);
		// Six alarms come back for the account; row 0 is a low-battery alarm for Courier Tag.
		waitFor(() -> listView.getAdapter().getCount() == 6);
		assertEquals("Courier Tag", row(listView, 0, R.id.list_item_textView_Name));
		assertEquals("Low battery", row(listView, 0, R.id.list_item_textView_Status));

		message.findViewById(R.id.button_refresh).performClick();
		// A refresh sends a second GetWarnList, and the list must hold the same six rows, not
		// twelve.
		waitFor(() -> server.received("GetWarnList").size() == 2);
		waitFor(() -> listView.getAdapter().getCount() == 6);

		// Long-pressing row 0 opens a confirm dialog; confirming deletes that alarm on the server.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.sure_to_delete), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> listView.getAdapter().getCount() == 5);
		Map<String, String> sent = server.received("ClearExceptionMessageByID").get(0);
		// The delete names alarm 5 and, for account sign-in, user ID 1 with TypeID 0.
		assertEquals("5", sent.get("ExceptionID"));
		assertEquals("1", sent.get("ID"));
		assertEquals("0", sent.get("TypeID"));
		// The row goes locally too: the exit-fence alarm moves up to row 0.
		assertEquals("Exit fence", row(listView, 0, R.id.list_item_textView_Status));

		server.stop(); // a delete that gets no reply keeps the row
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With the server stopped, the delete ends in the network-error toast, the dialog closes
		// and the count stays at 5.
		waitFor(() -> app.getString(R.string.waring_internet_error).equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(5, listView.getAdapter().getCount());
		// Reset so the refresh's toast is not matched by the delete's.
		ShadowToast.reset();
		message.findViewById(R.id.button_refresh).performClick(); // and a refresh that gets none
		waitFor(() -> app.getString(R.string.waring_internet_error).equals(ShadowToast.getTextOfLatestToast()));
		// One second of looper time lets the list lay out after the failed refresh.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, listView.getChildCount()); // shows no rows that are gone from the list
	}

	@Test
	public void plateSignInAsksByTheSelectedDevice() {
		signIn(1, "B12345", "123456");
		// Plate sign-in asks by device 101 with TypeID 1 instead of a user ID, and only three
		// alarms come back.
		ListView listView = open(new Intent(app, Message.class)).findViewById(R.id.listView);
		waitFor(() -> listView.getAdapter().getCount() == 3);
		assertEquals("Delivery Van", row(listView, 2, R.id.list_item_textView_Name));
		assertEquals("101", server.received("GetWarnList").get(0).get("ID"));
		assertEquals("1", server.received("GetWarnList").get(0).get("TypeID"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextOfThreePages() {
		// 55 extra SOS alarms on top of the six give 61, so at 30 rows a page the list grows 30,
		// 60, then 61.
		for (int i = 0; i < 55; i++)
			server.addAlarm(104, "SOS");
		signIn(0, "demo", "123456");
		Message message = open(new Intent(app, Message.class));
		ListView listView = message.findViewById(R.id.listView);
		OnScrollListener scroll = shadowOf(listView).getOnScrollListener();
		int[] rows = {30, 60, 61};
		for (int rowsNow : rows) {
			waitFor(() -> listView.getAdapter().getCount() == rowsNow);
			// Reporting the last ten rows visible out of rowsNow, then an idle scroll state, asks
			// for the next page; at 61 rows the same scroll asks for nothing more.
			scroll.onScroll(listView, rowsNow - 10, 10, rowsNow);
			scroll.onScrollStateChanged(listView, OnScrollListener.SCROLL_STATE_IDLE);
		}
		message.findViewById(R.id.button_refresh).performClick();
		// Refresh starts again from page 1, leaving 30 rows.
		waitFor(() -> listView.getAdapter().getCount() == 30);
		List<String> pages = new ArrayList<>();
		for (Map<String, String> sent : server.received("GetWarnList"))
			pages.add(sent.get("PageNo") + "/" + sent.get("PageCount"));
		// Each request logs PageNo/PageCount, so the order shows three pages and then a restart at
		// page 1.
		assertEquals(List.of("1/30", "2/30", "3/30", "1/30"), pages);
	}
}
