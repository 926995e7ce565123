/*
 * Base for the app's Robolectric tests. Each test gets its own StubServer, started before and
 * stopped after it, with storage reported as mounted and frame callbacks paused. waitFor
 * repeatedly drains the main looper and checks a condition, because the app's requests finish on
 * worker threads and post results back. next takes the last intent an activity started and brings
 * that activity up.
 */
package me.velsalix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared set-up of the app's tests: a fresh server stand-in per test with Http pointed at it, and
 * waiting for the app's worker threads to post back to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// Code that checks the external storage state sees it as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Frames advance with the clock only, so endless animations (loading dialog, home screen) can't stall the looper.
		ShadowChoreographer.setPaused(true);
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on worker threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fails the test with "timed out" after about 15 s of real time.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Looper work runs first, so results already posted are seen before the check.
			idle(20);
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A real sleep gives the worker threads time, since idling the looper doesn't run
			// them.
			Thread.sleep(20);
		}
	}

	/** Lets queued main-looper work and delayed posts (up to the given time) run. */
	protected static void idle(long millis) {
		// Advances in slices of at most 16 ms, about one frame: idle(40) runs 16, 16 and 8.
		for (long t = 0; t < millis; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(16, millis - t)));
		}
	}

	/** Starts the activity the given one started last, checking its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent, so repeated calls walk through later starts.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the new activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
