package com.cynetix.vb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Device;
import standin.StandIns;

/**
 * Runs a test on the app as the phone and the servers would: the stand-in servers up and the
 * device set up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void host() throws IOException {
		StandIns.start();
		Device.setUp();
	}

	/**
	 * Lets time pass, on the main looper's clock as on the wall clock, until cond holds (at most
	 * 20 s).
	 */
	public static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
