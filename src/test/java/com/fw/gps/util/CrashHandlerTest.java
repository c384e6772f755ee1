/*
 * Checks that the installed default handler is a CrashHandler, and that a crash is logged at error
 * level before being passed on. A recording lambda is put in the default slot, so init sees a
 * handler other than itself, stores the lambda as the one to pass on to, and reinstalls itself.
 */
package com.fw.gps.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Test
	public void crashIsLoggedThenHandedOn() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Expects the application's start to have installed CrashHandler already, before the test
		// touches anything.
		assertEquals(CrashHandler.class.getName(), handler.getClass().getName());
		// the handler before it (on a phone, the one that ends the process) sees the crash after the log
		List<Integer> logsSeen = new ArrayList<>();
		// The lambda records how many CrashHandler log lines exist when it is called, so a
		// recorded 1 proves the log came first.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> logsSeen.add(ShadowLog.getLogsForTag("CrashHandler").size()));
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		try {
			// init has put CrashHandler back as the default and kept the lambda to hand on to.
			assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
			RuntimeException crash = new RuntimeException("boom");
			handler.uncaughtException(new Thread("worker"), crash);
			LogItem item = ShadowLog.getLogsForTag("CrashHandler").get(0);
			assertEquals(android.util.Log.ERROR, item.type);
			assertEquals("Uncaught exception in thread worker", item.msg);
			assertSame(crash, item.throwable);
			assertEquals(List.of(1), logsSeen);
		} finally {
			// Clearing the slot and calling init again leaves CrashHandler installed with nothing
			// to hand on to, so later tests never reach the lambda.
			Thread.setDefaultUncaughtExceptionHandler(null);
			CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		}
	}
}
