/*
 * Checks the options menu of five screens, plus the recording screen's logo and contact buttons.
 * check builds a fresh activity for each of the three items and fills a RoboMenu through
 * onCreateOptionsMenu. It finds each item by id 0 to 2 and compares its title, its enabled state
 * and the intent it starts.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class MenuTest extends AppTest {

	/** Each screen's menu: History, Main, Setting, the screen's own entry disabled. */
	@Test
	public void menusOpenTheirScreens() {
		// In each expected array, null marks the screen's own disabled entry and Activity.class
		// marks an item that starts nothing.
		check(HistoryActivity.class, new Class<?>[] { null, RecordingActivity.class, AccountSettingActivity.class });
		check(RecordingActivity.class, new Class<?>[] { HistoryActivity.class, null, AccountSettingActivity.class });
		check(AccountSettingActivity.class, new Class<?>[] { HistoryActivity.class, RecordingActivity.class, null });
		check(PostingActivity.class, new Class<?>[] { HistoryActivity.class, RecordingActivity.class, AccountSettingActivity.class });
		// The public list's Main goes back to the recording screen that opened it.
		check(PublicListActivity.class, new Class<?>[] { HistoryActivity.class, Activity.class, AccountSettingActivity.class });
	}

	@SuppressWarnings("unchecked")
	private static void check(Class<?> screen, Class<?>[] opens) {
		String[] titles = { "History", "Main", "Setting" };
		for (int id = 0; id < 3; id++) {
			// A new activity is built per item, since selecting an item may finish the previous
			// one.
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen).setup().get();
			Menu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			// Item ids are 0, 1 and 2, in the same order as titles.
			MenuItem item = menu.findItem(id);
			assertEquals(titles[id], item.getTitle());
			assertEquals(screen.getSimpleName() + " " + titles[id], opens[id] != null, item.isEnabled());
			if (!item.isEnabled())
				continue;
			assertTrue(activity.onOptionsItemSelected(item));
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Activity.class expects no started intent, as for the public list's Main.
			if (opens[id] == Activity.class)
				assertNull(next);
			else
				assertEquals(opens[id].getName(), next.getComponent().getClassName());
			// Every selection must finish the screen, except on RecordingActivity, which is
			// allowed to stay open.
			assertTrue(activity.isFinishing() || screen == RecordingActivity.class);
		}
	}

	@Test
	public void logoOpensTheHomepageAndContactWritesMail() {
		RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		recording.findViewById(R.id.img_main_logo).performClick();
		Intent homepage = shadowOf(recording).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, homepage.getAction());
		assertEquals("http://www.homepage.example", homepage.getDataString());
		recording.findViewById(R.id.btn_contact).performClick();
		// The contact button's started intent wraps the send intent in EXTRA_INTENT, so the mail
		// intent is read from that extra.
		Intent mail = shadowOf(recording).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}
}
