/*
 * Opens the user-info screen from home after an account sign-in and checks each field against the
 * test server's account. It waits for the customer name before reading the rest, and the request
 * must carry UserID 1.
 */
package com.fw.gtrack3g.activity;

import static org.junit.Assert.assertEquals;

import com.fw.gtrack3g.R;
import com.fw.gtrack3g.TrackerTest;

import org.junit.Test;

public class UserInfoTest extends TrackerTest {
	@Test
	public void accountDetailsAreShown() {
		signIn(0, "demo", "123456");
		UserInfo user = open(fromHome(R.string.UserInfo));
		waitFor(() -> text(user, R.id.textView_customername).equals("Demo Fleet"));
		assertEquals("demo", text(user, R.id.textView_username));
		assertEquals("Wang Fang", text(user, R.id.textView_contact));
		assertEquals("0755-26000000", text(user, R.id.textView_contactphone));
		assertEquals("demo@example.com", text(user, R.id.textView_email));
		assertEquals("1 Keyuan Road, Shenzhen", text(user, R.id.textView_address));
		assertEquals("1", server.received("GetUserInfo").get(0).get("UserID"));
	}
}
