/*
 * Fills the history and draft tables, opens the history list, and walks it through showing,
 * playing, resending and deleting rows. Three entries give rows with different controls: a T
 * posting with a DM list, an older posting with no accounts, and a draft whose audio is an empty
 * file in the audio directory. row() asks the adapter for a new view each time, so every check
 * reflects the adapter's current data. The steps must run in order on one screen because each
 * deletion changes which entry sits at position 0.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.HistoryAccountRel;
import com.cynetix.vb.db.DraftDBAdapter;
import com.cynetix.vb.db.HistoryDBAdapter;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

public class HistoryTest extends AppTest {

	@Test
	public void listsPostingsAndDraftsEditsAndResendsADraft() throws Exception {
		HistoryAccountRel tw = new HistoryAccountRel();
		tw.setUserid("tw1");
		tw.setUsername("alice");
		tw.setSnsType("T");
		tw.setPostType("3");
		// With this post type and DM list, the row is expected to show the sms and dm marks and
		// hide mail.
		tw.setRecvDmList("carol,dave,");
		ArrayList<HistoryAccountRel> accounts = new ArrayList<HistoryAccountRel>();
		accounts.add(tw);
		HistoryDBAdapter history = new HistoryDBAdapter(RuntimeEnvironment.getApplication()).open();
		history.createHistory("p1", accounts, true, false, "older", "http://s.example/1", "http://s.example/1.wav",
				"20110101000000", "0.0", "0.0", "1.0");
		history.createHistory("p0", null, false, true, "oldest", "http://s.example/0", "http://s.example/0.wav",
				"20100101000000", "0.0", "0.0", "1.0");
		history.close();
		// The draft's audio only has to exist, so an empty file is created; deleting the draft
		// must remove it.
		File audio = new File(VBConst.AUDIO_FILE_DIR_PATH + "voice_1300000000000.wav");
		audio.getParentFile().mkdirs();
		audio.createNewFile();
		DraftDBAdapter drafts = new DraftDBAdapter(RuntimeEnvironment.getApplication()).open();
		drafts.insertDraft("kept for later", audio.getPath(), "1.35");
		drafts.close();

		HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = screen.getListView();
		// Two postings plus one draft give three entries.
		assertEquals(3, list.getAdapter().getCount());

		// Newest first: the draft, with its file name and a send button; then the posting, with
		// its short URL, account and marks.
		View draft = row(list, 0);
		assertEquals("kept for later", PublicPostingsTest.text(draft, R.id.content));
		assertEquals("voice_1300000000000.wav", PublicPostingsTest.text(draft, R.id.stream_url));
		assertEquals(View.VISIBLE, draft.findViewById(R.id.btn_send).getVisibility());
		View posted = row(list, 1);
		assertEquals("http://s.example/1", PublicPostingsTest.text(posted, R.id.short_url));
		assertEquals("alice", PublicPostingsTest.text(posted, R.id.txt_sns_0));
		assertEquals(View.VISIBLE, posted.findViewById(R.id.sms).getVisibility());
		assertEquals(View.GONE, posted.findViewById(R.id.mail).getVisibility());
		assertEquals(View.VISIBLE, posted.findViewById(R.id.dm).getVisibility());
		assertEquals(View.GONE, posted.findViewById(R.id.btn_send).getVisibility());

		// Tapping a row opens its player row.
		assertEquals(View.INVISIBLE, posted.findViewById(R.id.player_layout).getVisibility());
		posted.performClick();
		// The row is rebuilt after the click so its view reflects the expanded player.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.player_layout).getVisibility());

		// A draft's send button reopens posting in draft mode.
		row(list, 0).findViewById(R.id.btn_send).performClick();
		ShadowActivity.IntentForResult posting = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PostingActivity.class.getName(), posting.intent.getComponent().getClassName());
		// This is the only draft inserted, so its id is expected to be 1; its stored pitch "1.35"
		// travels as a double extra.
		assertEquals("draft", posting.intent.getAction());
		assertEquals("1", posting.intent.getStringExtra("draft_pid"));
		assertEquals("kept for later", posting.intent.getStringExtra("draft_content"));
		assertEquals(audio.getPath(), posting.intent.getStringExtra("draft_stream_url"));
		assertEquals(1.35, posting.intent.getDoubleExtra("pitch", 0), 0.0001);

		// Edit mode shows the delete buttons; deleting removes the row, and a draft's audio.
		screen.findViewById(R.id.btn_history_edit).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.header).getVisibility());
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_delete).getVisibility());
		// The first delete removes the newest entry, the draft, and its audio file. The second
		// delete then hits p1, which is now at position 0, leaving only the oldest posting.
		row(list, 0).findViewById(R.id.btn_delete).performClick();
		assertFalse(audio.exists());
		row(list, 0).findViewById(R.id.btn_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("oldest", PublicPostingsTest.text(row(list, 0), R.id.content));

		// Delete all empties both tables.
		screen.findViewById(R.id.Btn_deleteAll).performClick();
		// Accepting the dialog and then idling the main looper lets any work posted by delete-all
		// run before the list is counted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		// The history table is reopened through the activity's context to confirm no posting rows
		// remain.
		history = new HistoryDBAdapter(screen).open();
		assertTrue(history.fetchAllHistory().isEmpty());
		history.close();
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
