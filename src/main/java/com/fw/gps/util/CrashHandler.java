package com.fw.gps.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was there before, which ends
 * the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Without this guard a second init would make this handler its own successor, and a crash
		// would recurse.
		if (handler != this) {
			mDefaultHandler = handler;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "Uncaught exception in thread " + thread.getName(), ex);
		// With no earlier handler the crash is only logged.
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
