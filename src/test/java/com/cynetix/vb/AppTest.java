/*
 * Base class for the Robolectric tests: StandIns.start and Device.setUp run before each test.
 * waitUntil lets tests wait for results that worker threads produce. submitLoginForm gets them
 * past the services' login pages.
 */
package com.cynetix.vb;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// The 20 s limit is wall-clock time, so a condition that never holds fails with "timed
		// out" instead of hanging.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Advancing the main looper runs Handler posts such as ServerRequest's result
			// callbacks; the sleep gives worker threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Plays the browser on a sign-in service's login page, which Robolectric's WebView does not
	 * load: sends its form, hidden fields included, with the given fields, and returns the address
	 * that the page redirects the browser to.
	 */
	public static String submitLoginForm(String loginUrl, String fields) throws IOException {
		String page = new String(new URL(loginUrl).openStream().readAllBytes(), UTF_8);
		// fields must already be URL-encoded name=value pairs joined by &, because they are sent
		// as given.
		StringBuilder form = new StringBuilder(fields);
		// Only inputs written with type, name and value in that order and in double quotes are
		// found; their values are encoded, so "a b" is sent as a+b.
		Matcher hidden = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(page);
		while (hidden.find())
			form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), UTF_8));
		Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(page);
		assertTrue(action.find());
		// The first action attribute on the page is used, resolved against the login URL, so a
		// relative action also works.
		HttpURLConnection post = (HttpURLConnection) new URL(new URL(loginUrl), action.group(1)).openConnection();
		// Redirects are not followed, so the 302's Location header can be returned.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.toString().getBytes(UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		return post.getHeaderField("Location");
	}
}
