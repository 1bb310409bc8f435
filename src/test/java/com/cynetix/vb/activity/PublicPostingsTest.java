/*
 * Checks the recording screen's public strip and PublicListActivity against postings stored
 * directly in VoiceBlogServer. The strip lists public postings newest first, two per row. Names
 * longer than five characters are cut to five plus "***", and a "more" slot follows the last
 * posting. Refresh reloads the strip; when its request fails, a not-loading row replaces it and
 * explains itself on tap. The list pages by 20, its footer row appends the next page, and a failed
 * first page shows a failure text.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Adapter;
import android.widget.Gallery;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import standin.StandIns;
import standin.VoiceBlogServer;

/** The recording screen's public strip and the public list, from the server's stand-in. */
public class PublicPostingsTest extends AppTest {

	/** Someone's public posting on the server. */
	static void publish(String user, String content) throws Exception {
		// One byte of audio is enough, since only the listings are checked.
		publish(user, content, new byte[] { 1 });
	}

	static VoiceBlogServer.Posting publish(String user, String content, byte[] audio) throws Exception {
		JSONObject account = new JSONObject().put("user_name", user).put("sns_type", "T");
		// A single "T" account supplies the name the strip and list show for the posting.
		return VoiceBlogServer.store(new JSONObject().put("content", content).put("public_yn", "Y")
				.put("acc_list", new JSONArray().put(account)), new HashMap<String, String>(), audio);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void stripShowsNewestPublicPostingsTwoPerRowThenMoreAndRefreshReloads() throws Exception {
		VoiceBlogServer.reset();
		publish("abcdefgh", "oldest");
		publish("xy", "middle");
		VoiceBlogServer.store(new JSONObject().put("content", "private").put("public_yn", "N"),
				new HashMap<String, String>(), new byte[] { 1 });
		publish("newest_user", "newest");

		RecordingActivity rec = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		Gallery gallery = rec.findViewById(R.id.public_list);
		waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, rec.findViewById(R.id.layout_public_not_loading).getVisibility());

		Adapter rows = gallery.getAdapter();
		assertEquals(2, rows.getCount());
		View first = rows.getView(0, null, gallery);
		// Three public postings (the private one is skipped) give rows [newest, middle] and
		// [oldest, more]. "newest_user" is cut to "newes***", while "xy" stays whole.
		assertEquals("newes***", text(first, R.id.public_id_0));
		assertEquals("xy", text(first, R.id.public_id_1));
		assertTrue(text(first, R.id.public_time_0).matches("\\d+ seconds ago"));
		View second = rows.getView(1, null, gallery);
		assertEquals("abcde***", text(second, R.id.public_id_0));
		assertEquals(View.GONE, second.findViewById(R.id.public_item_1).getVisibility());
		// The last posting is alone in its row, so the row's second item is hidden and the "more"
		// slot shown there.
		assertEquals(View.VISIBLE, second.findViewById(R.id.more_1).getVisibility());

		// a posting with no account shows no name, not the name its recycled slot showed
		VoiceBlogServer.store(new JSONObject().put("content", "later").put("public_yn", "Y"),
				new HashMap<String, String>(), new byte[] { 1 });
		rec.findViewById(R.id.btn_stream_reflash).performClick();
		// Four public postings plus the "more" slot make five slots, which fill three rows of two.
		waitUntil(() -> gallery.getAdapter().getCount() == 3);
		// Passing the old row as convertView reuses it, so this checks that a posting with no
		// account clears the name the slot held.
		View recycled = gallery.getAdapter().getView(0, first, gallery);
		assertEquals("", text(recycled, R.id.public_id_0));
		assertEquals("newes***", text(recycled, R.id.public_id_1));
	}

	@Test
	public void stripWithServerDownKeepsNotLoadingRowWhichExplainsItselfUntilRefresh() throws Exception {
		StandIns.stop();
		RecordingActivity rec;
		try {
			rec = Robolectric.buildActivity(RecordingActivity.class).setup().get();
			// the failed request's reply follows HttpRequestor's log line at once
			waitUntil(() -> !ShadowLog.getLogsForTag("HttpRequestor").isEmpty());
			// Allows 300 ms for the failed reply to reach the screen before StandIns starts again,
			// so the strip is judged on the failed load.
			long end = System.currentTimeMillis() + 300;
			waitUntil(() -> System.currentTimeMillis() > end);
		} finally {
			StandIns.start();
		}
		assertEquals(View.GONE, rec.findViewById(R.id.public_list).getVisibility());
		View notLoading = rec.findViewById(R.id.layout_public_not_loading);
		assertEquals(View.VISIBLE, notLoading.getVisibility());
		// Tapping the not-loading row shows network_check_message.
		notLoading.performClick();
		assertEquals(rec.getString(R.string.network_check_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		rec.findViewById(R.id.btn_stream_reflash).performClick();
		// With StandIns running again, refresh loads the strip and hides the not-loading row.
		waitUntil(() -> notLoading.getVisibility() == View.GONE);
	}

	@Test
	public void publicListShowsFirstPageAndFooterAppendsTheNext() throws Exception {
		VoiceBlogServer.reset();
		// 21 postings: a full first page of 20 and one more.
		for (int i = 1; i <= 21; i++)
			publish("user" + i, "posting " + i);

		PublicListActivity list = Robolectric.buildActivity(PublicListActivity.class).setup().get();
		ListAdapter rows = list.getListAdapter();
		waitUntil(() -> rows.getCount() == 20);
		ListView view = list.getListView();
		// Newest first, so row 0 is posting 21 and row 19 is posting 2.
		assertEquals("posting 21", text(rows.getView(0, null, view), R.id.content));
		assertEquals("posting 2", text(rows.getView(19, null, view), R.id.content));

		// The footer is the adapter's last row, after the postings; clicking it requests the next
		// page.
		view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view).performClick();
		waitUntil(() -> rows.getCount() == 21);
		assertEquals("posting 1", text(rows.getView(20, null, view), R.id.content));
		View loading = list.findViewById(R.id.loading_prg_bar);
		assertEquals(View.GONE, loading.getVisibility());

		// After the short last page, the footer fetches the page after it: nothing more.
		view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view).performClick();
		waitUntil(() -> loading.getVisibility() == View.GONE);
		// The third page is empty, so the count stays 21, with the progress bar hidden and no
		// failure text.
		assertEquals(21, rows.getCount());
		assertEquals(View.GONE, list.findViewById(R.id.txt_loading_fail).getVisibility());
	}

	@Test
	public void publicListShowsFailureTextWhenFirstPageFails() throws Exception {
		StandIns.stop();
		try {
			PublicListActivity list = Robolectric.buildActivity(PublicListActivity.class).setup().get();
			View fail = list.findViewById(R.id.txt_loading_fail);
			waitUntil(() -> fail.getVisibility() == View.VISIBLE);
			// A failed first page hides the progress bar along with showing the failure text.
			assertEquals(View.GONE, list.findViewById(R.id.loading_prg_bar).getVisibility());
		} finally {
			StandIns.start();
		}
	}
}
