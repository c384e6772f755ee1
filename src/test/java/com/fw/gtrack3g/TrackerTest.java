package com.fw.gtrack3g;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fw.gtrack3g.activity.Home;
import com.fw.gtrack3g.activity.Login;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import trackerstub.TrackerServer;

/**
 * Runs the app in Robolectric against the tracking-server stand-in, started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TrackerTest {
	protected TrackerServer server;
	/**
	 * Static because open() is static; cleared after each test so a later test never pauses
	 * controllers from an earlier one.
	 */
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port; fillLogin reads the real one back through
		// server.port().
		server = TrackerServer.start(0);
	}

	/** Pauses the screens a test opened, which stops their polling threads, then the server. */
	@After
	public void stopServer() {
		// Screens are paused before the server stops, so their pollers do not keep calling a
		// closed port.
		for (ActivityController<?> controller : opened) {
			try {
				controller.pause();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		opened.clear();
		server.stop();
	}

	/** Runs the main looper until the condition holds; worker threads and the server run meanwhile. */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline is wall-clock time because worker threads and the server run in real time,
		// outside the paused looper.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// Idling delivers whatever the worker threads posted to the main thread; the sleep
			// then gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One last idle runs tasks posted just as the condition turned true, so assertions see the
		// finished state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next screen the app started, waited for. */
	public static Intent nextStarted() {
		// Peek leaves the intent queued; get then removes it, so each call returns the next intent
		// in order.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the screen an intent names, as Android would. */
	public static <T extends Activity> T open(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
			opened.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The text that a view of the screen shows. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Clicks the view under v whose text is title, as Home's grid entries are clicked. */
	public static boolean tap(View v, String title) {
		// contentEquals compares any CharSequence, so styled text still matches; a match without a
		// click listener returns false and the search goes on.
		if (v instanceof TextView && title.contentEquals(((TextView) v).getText()))
			return v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (tap(((ViewGroup) v).getChildAt(i), title))
				return true;
		return false;
	}

	/** Taps a Home grid entry (Home only created, so its 10 s poller stays off); returns what it starts. */
	public static Intent fromHome(int title) {
		Activity home = Robolectric.buildActivity(Home.class).create().get();
		tap(home.getWindow().getDecorView(), home.getString(title));
		return nextStarted();
	}

	/** Fills Login's form on a tab (0 account, 1 plate) and presses the button. */
	public Login fillLogin(int tab, String name, String password, boolean remember) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.getTabHost().setCurrentTab(tab);
		((EditText) login.findViewById(R.id.editText_Server)).setText("127.0.0.1:" + server.port());
		((EditText) login.findViewById(R.id.editText_UserName)).setText(name);
		((EditText) login.findViewById(R.id.editText_Password)).setText(password);
		((CheckBox) login.findViewById(R.id.checkBox_Remember)).setChecked(remember);
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	/** Signs in and returns the screen Login opens (Main for an account, Home for a plate). */
	public Intent signIn(int tab, String name, String password) {
		fillLogin(tab, name, password, true);
		Intent next = nextStarted();
		assertNotNull(next);
		return next;
	}
}
