/*
 * Checks where the intro screen leads: the first run writes default settings and opens account
 * selection, later runs open recording, and a screen left early opens nothing. launch builds the
 * intro and advances the main looper by 2 s so its delayed start fires. It then returns the intent
 * that was started.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.data.AccountInfo;
import com.cynetix.vb.db.AccountDBAdapter;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTest {

	private Intent launch() {
		introActivity intro = Robolectric.buildActivity(introActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(intro.isFinishing());
		return shadowOf(intro).getNextStartedActivity();
	}

	@Test
	public void firstRunWritesSettingsAndOpensAccountSelectionThenLaterRunsRecord() {
		Intent first = launch();
		assertEquals(AccountSelectActivity.class.getName(), first.getComponent().getClassName());
		// The selection screen receives settingType set to intro.
		assertEquals("intro", first.getStringExtra("settingType"));

		// The first run must create exactly one G row with sharing 0 and one P row with sharing 1.
		AccountDBAdapter db = new AccountDBAdapter(RuntimeEnvironment.getApplication()).open();
		ArrayList<AccountInfo> geo = db.getAccountList("G");
		ArrayList<AccountInfo> stream = db.getAccountList("P");
		db.close();
		assertEquals(1, geo.size());
		assertEquals("0", geo.get(0).sharing);
		assertEquals(1, stream.size());
		assertEquals("1", stream.get(0).sharing);

		// A second launch, after the first run's writes, opens RecordingActivity instead.
		assertEquals(RecordingActivity.class.getName(), launch().getComponent().getClassName());

		// left within the 2 s, the intro opens nothing
		ActivityController<introActivity> left = Robolectric.buildActivity(introActivity.class).setup();
		// Back is pressed and the activity destroyed before the 2 s pass, so no intent may be
		// started once the delay elapses.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}
}
