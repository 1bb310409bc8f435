/*
 * Checks the Twitter follower picker opened from PostingActivity's first slot. Followers load ten
 * at a time, and selecting the last loaded row fetches more. Confirming returns the chosen ids,
 * which the slot keeps as a comma-terminated name list and shows as a count. Reopening the picker
 * checks the earlier choices again, a return from settings with OK clears the friend box, and a
 * refused token shows a failure text.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;
import com.cynetix.vb.db.AccountDBAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TwitterFollowerTest extends AppTest {
	/** vb_tester's access, granted earlier (stubs/data/twitter_users.txt). */
	private static final String TOKEN = "1001-437a1031c73b460b98fe199fa7eeb80e";
	private static final String SECRET = "e9bd6d371f8248873cfdd60d33be6d7b204a0ba2";

	private static PostingActivity posting(String token) {
		AccountDBAdapter db = new AccountDBAdapter(RuntimeEnvironment.getApplication()).open();
		// One linked Twitter account fills slot 0; the token passed in decides whether the
		// follower request is accepted.
		db.createAccount("vb_tester", "vb_tester", "T", token, SECRET, "1");
		db.close();
		return Robolectric.buildActivity(PostingActivity.class).setup().get();
	}

	/** Taps the first slot's friend box and opens the picker it starts. */
	private static SnsFriendActivity picker(PostingActivity posting) {
		posting.mSNSFriendCheck[0].performClick();
		// The picker is started for result, and its intent is reused both to build it and to
		// deliver the result back.
		Intent intent = shadowOf(posting).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(SnsFriendActivity.class, intent).setup().get();
	}

	private static Intent confirm(SnsFriendActivity picker) {
		picker.findViewById(R.id.btn_friend_confirm).performClick();
		// Confirming finishes the picker with RESULT_OK, and the result intent carries the chosen
		// ids.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent();
	}

	@Test
	public void chosenFollowersGoBackToTheSlotAndComeBackChecked() throws Exception {
		PostingActivity posting = posting(TOKEN);
		SnsFriendActivity picker = picker(posting);
		ListView list = picker.getListView();
		waitUntil(() -> list.getCount() == 10);
		list.performItemClick(null, 0, 0);
		// Selecting row 9, the last loaded, fetches the next page: 13 rows, so 3 more.
		list.setSelection(9);
		waitUntil(() -> list.getCount() == 13);
		list.performItemClick(null, 12, 12);
		shadowOf(posting).receiveResult(picker.getIntent(), Activity.RESULT_OK, confirm(picker));
		// Names are each followed by a comma, and the count shows 2 for the two chosen.
		assertEquals("mina_k,echo_lane,", posting.mRecvNames[0]);
		assertEquals("2", posting.mSNSFriendNum[0].getText().toString());

		SnsFriendActivity reopened = picker(posting);
		ListView again = reopened.getListView();
		// The earlier choice in row 0 is checked again; the other choice is on the next page.
		waitUntil(() -> again.getCount() == 10 && again.isItemChecked(0));
		assertFalse(again.isItemChecked(1));
		// confirmed once the next page, echo_lane's, has come in, listed or not yet
		Object firstPage = reopened.tfListTask;
		again.setSelection(9);
		waitUntil(() -> reopened.tfListTask != firstPage);
		((AsyncTask<?, ?, ?>) reopened.tfListTask).get();
		assertEquals("[mina_k, echo_lane]", confirm(reopened).getStringArrayListExtra("recv_id_list").toString());

		// back from the settings with OK, the slots are laid out again with no friend box checked
		posting.findViewById(R.id.btn_setting).performClick();
		// Settings returns OK with no data; the slots are laid out again with the friend box
		// cleared, and no picker is started.
		shadowOf(posting).receiveResult(shadowOf(posting).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertFalse(posting.mSNSFriendCheck[0].isChecked());
		assertNull(shadowOf(posting).getNextStartedActivityForResult());
	}

	@Test
	public void aRefusedTokenShowsTheFailure() {
		SnsFriendActivity picker = picker(posting("1001-revoked"));
		TextView result = picker.findViewById(R.id.txt_requst_result);
		waitUntil(() -> result.getText().length() > 0);
		// The exact text shown when the token is refused.
		assertEquals("Your Follower could not be loaded.", result.getText().toString());
	}
}
