/*
 * Checks that SendDBM.query returns only the sends for the given IMEI, newest first, with every
 * stored field read back, and returns an empty list for an IMEI it has never seen.
 */
package com.fw.gps.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fw.gps.model.Send;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendDBMTest {
	@Test
	public void sentCommandsAreListedByImeiNewestFirst() {
		SendDBM db = new SendDBM(RuntimeEnvironment.getApplication());
		db.add(send("111", "123", "2025/01/01 08:00:00"));
		db.add(send("222", "where", "2025/01/01 08:01:00"));
		// This send is both the newest and the last added, so the expected order holds whether
		// rows are sorted by time or by insertion.
		db.add(send("111", "DO", "2025/01/01 08:02:00"));

		List<Send> list = db.query("111");
		assertEquals(2, list.size());
		assertEquals("DO", list.get(0).command);
		assertEquals("DO 1", list.get(0).description);
		assertEquals("2025/01/01 08:02:00", list.get(0).time);
		assertEquals(1, list.get(0).sendtype);
		assertEquals("123", list.get(1).command);
		assertTrue(db.query("333").isEmpty());
	}

	/**
	 * The description is built from the command, so each read-back row can be matched to the send
	 * that made it.
	 */
	private static Send send(String imei, String command, String time) {
		Send s = new Send();
		s.imei = imei;
		s.command = command;
		s.description = command + " 1";
		s.time = time;
		s.sendtype = 1;
		return s;
	}
}
