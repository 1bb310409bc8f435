/*
 * Drives the account settings screen end to end under Robolectric. It first seeds the account
 * table with a geo-tagging row (type G, sharing 0), an open-stream row (P, sharing 1) and one
 * linked F account. The activity then loads from those rows. Clicks on the slot buttons, the two
 * setting rows, About and Back are checked against started intents, dialogs and checkbox states. A
 * pause midway reopens the database to prove the screen wrote its state. All steps share one
 * activity and must run in this order, since each depends on the changes made before it.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;
import com.cynetix.vb.db.AccountDBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountSettingTest extends AppTest {

	@Test
	public void slotsTogglesSavedOnPauseAndAbout() {
		// The rows must be written and the adapter closed before setup, because setup runs the
		// activity through onResume and the initial checkbox and slot states come from these rows.
		AccountDBAdapter db = new AccountDBAdapter(org.robolectric.RuntimeEnvironment.getApplication()).open();
		db.createAccount("", "", "G", "", "", "0");
		db.createAccount("", "", "P", "", "", "1");
		db.createAccount("fb1", "Bob Lee", "F", "token", "", "1");
		db.close();
		ActivityController<AccountSettingActivity> controller = Robolectric.buildActivity(AccountSettingActivity.class).setup();
		AccountSettingActivity setting = controller.get();
		ShadowActivity shadow = shadowOf(setting);
		CheckBox geo = (CheckBox) setting.findViewById(R.id.chk_setting_geo_tagging);
		CheckBox stream = (CheckBox) setting.findViewById(R.id.chk_setting_open_stream);
		// The starting states match the seeded sharing values: G is 0, so unchecked, and P is 1,
		// so checked.
		assertFalse(geo.isChecked());
		assertTrue(stream.isChecked());

		// Slots: an empty one signs in, a linked one is removed after its confirm.
		assertEquals("Add Twitter", ((TextView) setting.findViewById(R.id.txt_twitter_username_0)).getText().toString());
		// The Twitter slot has no row, so its button must start the sign-in screen for a result
		// with REQUEST_GET_TOKEN rather than offer a removal.
		setting.findViewById(R.id.btn_twitter_0).performClick();
		ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
		assertEquals(AccountTwitterActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(AccountSettingActivity.REQUEST_GET_TOKEN, signIn.requestCode);
		assertEquals("Bob Lee", ((TextView) setting.findViewById(R.id.txt_facebook_username_0)).getText().toString());
		setting.findViewById(R.id.btn_facebook_0).performClick();
		// PostingTest.confirm accepts the removal dialog; the slot then falls back to its empty
		// label, and the F row is later found gone from the table.
		PostingTest.confirm();
		assertEquals("Add Facebook", ((TextView) setting.findViewById(R.id.txt_facebook_username_0)).getText().toString());

		// Geo-tagging changes only after its confirm; open-stream at once.
		setting.findViewById(R.id.layout_setting_geo).performClick();
		// Right after the click the box is still unchecked; only accepting the dialog that shows
		// setting_gps_msg turns it on.
		assertFalse(geo.isChecked());
		assertEquals(setting.getString(R.string.setting_gps_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		PostingTest.confirm();
		assertTrue(geo.isChecked());
		setting.findViewById(R.id.layout_setting_open_stream).performClick();
		assertFalse(stream.isChecked());

		// Pausing saves both.
		controller.pause();
		// A fresh adapter after pause shows the toggles were written: G flipped from 0 to 1, P
		// from 1 to 0, and the removed F account left no row.
		db = new AccountDBAdapter(setting).open();
		assertEquals("1", db.getAccountList("G").get(0).sharing);
		assertEquals("0", db.getAccountList("P").get(0).sharing);
		assertEquals(0, db.getAccountList("F").size());
		db.close();
		// Resumed again so the remaining clicks run against a foreground activity.
		controller.resume();

		// About opens its screen; back reports the change.
		setting.findViewById(R.id.txt_setting_about).performClick();
		assertEquals(AboutActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.btn_setting_back).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
	}
}
