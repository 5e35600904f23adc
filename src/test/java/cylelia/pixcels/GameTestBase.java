package cylelia.pixcels;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import rankingserver.RankingServer;

/**
 * Starts the ranking server stand-in for each test and the game as the launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	static final String SALT = "MD5_SALT_PLACEHOLDER";
	static final String SID = "8901-0001";

	RankingServer server;
	ActivityController<MainActivity> controller;

	@Before
	public void startServer() throws Exception {
		// Each test gets a fresh server, and its URL is set before startGame so the game uses it.
		server = new RankingServer(new File("stubs/server"), SALT);
		System.setProperty("baseUrl", server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Builds MainActivity and lets its startup thread load the parameters and show the main screen. */
	MainActivity startGame() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the activity starts, since the SIM serial set below is the sid the tests
		// query with.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimSerialNumber(SID);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup() returns before the startup thread ends, so wait here for the main page.
		idleUntil(() -> MainActivity.pageCode == MainActivity.PAGE_MAIN);
		return controller.get();
	}

	/** The game's stored settings, to start it as a returning player. */
	static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/** Taps cell (x, y) of the board image. */
	static void tap(int x, int y) {
		int p = MainActivity.pixSize;
		// The +1 puts the touch inside cell (x, y) rather than on its edge; with pixSize 30,
		// tap(2, 3) lands at (61, 91).
		MainActivity.mainImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * p + 1, y * p + 1, 0));
	}

	static String text(TextView view) {
		return view.getText().toString();
	}

	/** Asks the server stand-in as another client would. */
	String fetch(String path) throws Exception {
		try (Scanner in = new Scanner(new URL(server.baseUrl() + path).openStream(), "UTF-8")) {
			// The \A delimiter reads the whole body as one token, and an empty body gives "".
			return in.useDelimiter("\\A").hasNext() ? in.next() : "";
		}
	}

	/** Runs the main looper until done holds, while the app's worker threads answer. */
	static void idleUntil(BooleanSupplier done) {
		// A 10 s cap makes a condition that never holds fail the test instead of hanging it.
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idle comes first, so the condition is checked only after queued main-thread work has
			// run.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				// The sleep lets worker threads progress between idles.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
