/*
 * Walks through the account selection screen opened from the intro. Empty slots open the sign-in
 * screens. Accounts written straight to AccountDBAdapter appear after a pause and resume. Deleting
 * through the confirm dialog clears both the slot and the row. Skip or back then moves on to
 * RecordingActivity, one settings level deeper.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;
import com.cynetix.vb.db.AccountDBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountSelectTest extends AppTest {

	@Test
	public void slotsAddDeleteAndMoveOnToRecording() {
		// settingDepth 1 here is expected back as 2 on the recording Intent; see assertRecording.
		Intent intro = new Intent().putExtra("settingType", "intro").putExtra("settingDepth", 1);
		ActivityController<AccountSelectActivity> controller = Robolectric.buildActivity(AccountSelectActivity.class, intro).setup();
		AccountSelectActivity select = controller.get();

		// No account: one "Add" slot for each service, which opens its sign-in screen.
		assertEquals("Add Twitter", text(select, R.id.txt_twitter_name_0));
		// With no account, only slot 0 of each service is shown.
		assertEquals(View.GONE, select.findViewById(R.id.layout_twitter_1).getVisibility());
		assertEquals(View.GONE, select.findViewById(R.id.layout_facebook_1).getVisibility());
		select.findViewById(R.id.btn_twitter_0).performClick();
		assertEquals(AccountTwitterActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		select.findViewById(R.id.layout_facebook_0).performClick();
		assertEquals(AccountFacebookActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());

		// Linked accounts show by name when the screen returns; the next slot offers to add.
		AccountDBAdapter db = new AccountDBAdapter(select).open();
		// Written straight into the database without any sign-in, so the screen learns of the rows
		// only when it resumes.
		db.createAccount("tw1", "alice", "T", "token", "secret", "1");
		db.createAccount("fb1", "Bob Lee", "F", "token", "", "1");
		db.close();
		// Pausing and then resuming makes the activity reload its slots, as it would on returning
		// from a sign-in screen.
		controller.pause().resume();
		assertEquals("alice", text(select, R.id.txt_twitter_name_0));
		assertEquals("Add Twitter", text(select, R.id.txt_twitter_name_1));
		assertEquals("Bob Lee", text(select, R.id.txt_facebook_name_0));

		// A linked account asks to be deleted; confirming removes it and redraws the slots.
		deleteAndConfirm(select, R.id.btn_twitter_0, "tw1;alice");
		assertEquals("Add Twitter", text(select, R.id.txt_twitter_name_0));
		assertEquals(View.GONE, select.findViewById(R.id.layout_twitter_1).getVisibility());
		deleteAndConfirm(select, R.id.layout_facebook_0, "fb1;Bob Lee");
		assertEquals("Add Facebook", text(select, R.id.txt_facebook_name_0));
		db = new AccountDBAdapter(select).open();
		// Both types are counted, so a delete that removed the wrong row, or none, fails here.
		assertEquals(0, db.getAccountList("T").size() + db.getAccountList("F").size());
		db.close();

		// Skip, and back, move on to recording.
		select.findViewById(R.id.btn_ac_skip).performClick();
		assertRecording(select);
		// A fresh activity is needed because the first one already finished on skip.
		AccountSelectActivity other = Robolectric.buildActivity(AccountSelectActivity.class, intro).setup().get();
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertRecording(other);
	}

	private static String text(AccountSelectActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void deleteAndConfirm(AccountSelectActivity a, int id, String tag) {
		a.findViewById(id).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.delete_account), shadowOf(dialog).getMessage());
		// The button's tag names the account as its user id and name joined by ';'.
		assertEquals(tag, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getTag());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the click posted to the main looper, so the slots are redrawn before
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertRecording(AccountSelectActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RecordingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("intro", next.getStringExtra("settingType"));
		assertEquals(2, next.getIntExtra("settingDepth", 0));
		// Leaving for the recording screen also finishes the selection screen.
		assertTrue(a.isFinishing());
	}
}
