/*
 * Runs PostingActivity end to end against VoiceBlogServer, which is emptied before each test. A
 * successful post uploads content, flags and the WAV, writes a history row, deletes the recording
 * and then opens OtherPostingActivity. A refused upload or a dropped connection keeps a draft
 * instead, and having no linked account or none checked stops before any upload. Sharing by SMS or
 * mail also uploads, to get a short URL, then opens a chooser. Helpers seed the account table,
 * write the recording where the screen reads it, open the screen, read the newest alert and the
 * history table, and tap post, then wait for one outcome's message.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.Account;
import com.cynetix.vb.db.AccountDBAdapter;
import com.cynetix.vb.db.DraftDBAdapter;
import com.cynetix.vb.db.HistoryDBAdapter;
import com.cynetix.vb.util.LocationUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIns;
import standin.VoiceBlogServer;
import standin.VoiceBlogServer.Posting;

/** Posting to the server and sharing by SMS or mail, with the server's stand-in. */
public class PostingTest extends AppTest {
	/**
	 * The application context shared by the DB adapters and the intents the tests build.
	 */
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void emptyServer() {
		// Clears stored postings so lastPosting and the emptiness checks only see this test's
		// uploads.
		VoiceBlogServer.reset();
	}

	/** The settings rows that introActivity writes, and a Twitter and a Facebook account if linked. */
	void accounts(String geo, String open, boolean linked) {
		// The last column of the "G" row is the geo-tagging flag and that of the "P" row the
		// public flag: accounts("1", "0", …) sends location_x/location_y with public_yn "N", while
		// ("0", "1", …) sends no location with "Y".
		AccountDBAdapter db = new AccountDBAdapter(app).open();
		db.createAccount("", "", "G", "", "", geo);
		db.createAccount("", "", "P", "", "", open);
		if (linked) {
			// Linked accounts fill the sns slots in this order, so slot 0 is twit_user and slot 1
			// face_user, which the tests check by name.
			db.createAccount("11", "twit_user", "T", "ttok", "tsec", "1");
			db.createAccount("22", "face_user", "F", "ftok", "", "1");
		}
		db.close();
	}

	/** A recording as Recorder leaves it: a 44-byte header, then 16-bit mono PCM at 22050 Hz. */
	static byte[] wav(File file, double seconds) throws Exception {
		// The bytes returned are what the server must receive unchanged, so tests compare them
		// with the uploaded audio.
		return Files.readAllBytes(AudioTest.wav(file, AudioTest.tone(seconds)).toPath());
	}

	static byte[] record() throws Exception {
		// Writes 0.5 s to the path the posting screen uploads from; it must run before a post tap,
		// since a successful post deletes the file.
		return wav(new File(VBConst.WAV_FILE_FULL_PATH), 0.5);
	}

	/** The posting screen as the recording screen opens it, over the recording in place. */
	PostingActivity posting() {
		// The action "Recoding" is matched as spelled, and pitch 1.0 reaches the upload as the
		// field "1.0".
		Intent intent = new Intent(app, PostingActivity.class).setAction("Recoding").putExtra("pitch", 1.0);
		return Robolectric.buildActivity(PostingActivity.class, intent).setup().get();
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no dialog has been shown; otherwise it returns the newest dialog's
		// message, which may be left over from an earlier step, so callers compare it with the
		// message they expect.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so work queued by the button, such as starting the next activity,
		// has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	ArrayList<HashMap<String, Object>> history() {
		HistoryDBAdapter db = new HistoryDBAdapter(app).open();
		try {
			// The tests read index 0 as the earliest row written and index 1 as the next.
			return db.fetchAllHistory();
		} finally {
			db.close();
		}
	}

	HashMap<String, Object> history(String pid) {
		for (HashMap<String, Object> row : history())
			if (pid.equals(row.get("pid")))
				return row;
		// Fails the test instead of returning null when no row has the pid.
		throw new AssertionError("no history row " + pid);
	}

	static Posting lastPosting() {
		List<Posting> all = VoiceBlogServer.postings();
		// Throws if nothing was stored, so it is only called after a success message has been
		// awaited.
		return all.get(all.size() - 1);
	}

	/** Taps the posting button and waits for the outcome's message. */
	static void post(Activity posting, int message) {
		posting.findViewById(R.id.btn_posting).performClick();
		// The upload completes asynchronously, so this polls. The wait ends only when the newest
		// alert shows this exact message, so a test expecting success never passes on a draft
		// outcome.
		waitUntil(() -> posting.getString(message).equals(alert()));
	}

	@Test
	public void postingTheRecordingUploadsItWritesHistoryAndOpensOtherPosting() throws Exception {
		accounts("0", "1", true);
		RecordingActivity rec = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		byte[] audio = record();
		// The posting screen is built from the intent pop_next actually started, which checks the
		// hand-off from the recording screen.
		rec.findViewById(R.id.pop_next).performClick();
		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, shadowOf(rec).getNextStartedActivity()).setup().get();
		assertEquals("twit_user", ((TextView) posting.findViewById(R.id.txt_sns_name_0)).getText().toString());
		assertEquals("face_user", ((TextView) posting.findViewById(R.id.txt_sns_name_1)).getText().toString());
		// Only two accounts are linked, so the third slot is hidden.
		assertEquals(View.GONE, posting.findViewById(R.id.layout_sns_2).getVisibility());

		EditText text = posting.findViewById(R.id.edit_write);
		// The field caps input at 100 characters: 101 are offered, 100 kept, and the
		// limited_text_length alert is shown.
		text.setText("x".repeat(101));
		assertEquals(100, text.length());
		assertEquals(posting.getString(R.string.limited_text_length), alert());
		// The comma and ampersand check that the content arrives at the server unaltered.
		text.setText("Hello, server & friends");
		post(posting, R.string.posting_success_msg);

		Posting sent = lastPosting();
		assertEquals("Hello, server & friends", sent.post.getString("content"));
		assertEquals("Y", sent.post.getString("public_yn"));
		// Geo-tagging is "0" here, so no location keys are sent at all.
		assertFalse(sent.post.has("location_x"));
		JSONArray accounts = sent.post.getJSONArray("acc_list");
		assertEquals("twit_user", accounts.getJSONObject(0).getString("user_name"));
		assertEquals("face_user", accounts.getJSONObject(1).getString("user_name"));
		assertArrayEquals(audio, sent.audio);
		assertEquals("1.0", sent.fields.get("pitch"));
		// Every upload carries version "2.1" and os "A" among its form fields.
		assertEquals("2.1", sent.fields.get("version"));
		assertEquals("A", sent.fields.get("os"));

		HashMap<String, Object> row = history(sent.pid);
		// Status 0 marks a posted row; drafts have status 1.
		assertEquals(0, row.get("status"));
		assertEquals(sent.shortUrl, row.get("short_url"));
		@SuppressWarnings("unchecked")
		ArrayList<Account> names = (ArrayList<Account>) row.get("sns_accont_list");
		assertEquals("twit_user", names.get(0).getUserName());
		assertEquals("face_user", names.get(1).getUserName());
		// A successful upload deletes the recording.
		assertFalse(new File(VBConst.WAV_FILE_FULL_PATH).exists());

		// Confirming the success dialog is what starts OtherPostingActivity with the pid, short
		// URL and content.
		confirm();
		Intent other = shadowOf(posting).getNextStartedActivity();
		assertEquals(OtherPostingActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(sent.pid, other.getStringExtra("pid"));
		assertEquals(sent.shortUrl, other.getStringExtra("short_url"));
		assertEquals("Hello, server & friends", other.getStringExtra("content"));
	}

	@Test
	public void geoTaggingSendsTheLocationAndAClosedStreamIsNotPublic() throws Exception {
		accounts("1", "0", true);
		record();
		// LocationUtil's static coordinates are read at post time; the finally block zeroes them
		// so no later test sends a location.
		LocationUtil.mLocationX = 126.97;
		LocationUtil.mLocationY = 37.56;
		try {
			post(posting(), R.string.posting_success_msg);
		} finally {
			LocationUtil.mLocationX = LocationUtil.mLocationY = 0;
		}
		// The coordinates are sent as strings exactly as set: 126.97 becomes "126.97".
		assertEquals("126.97", lastPosting().post.getString("location_x"));
		assertEquals("37.56", lastPosting().post.getString("location_y"));
		assertEquals("N", lastPosting().post.getString("public_yn"));
	}

	@Test
	public void refusedOrUnsentPostingIsKeptAsDraft() throws Exception {
		accounts("0", "1", true);
		// an empty recording, which the server refuses
		Files.write(new File(VBConst.WAV_FILE_FULL_PATH).toPath(), new byte[0]);
		PostingActivity refused = posting();
		post(refused, R.string.posting_draft_msg);
		assertTrue(VoiceBlogServer.postings().isEmpty());
		// The draft has status 1, falls back to posting_default_msg because the text was empty,
		// and its audio moves to a voice_<digits>.wav file that exists, while the original
		// recording is gone.
		HashMap<String, Object> draft = history().get(0);
		assertEquals(1, draft.get("status"));
		assertEquals(refused.getString(R.string.posting_default_msg), draft.get("content"));
		String audio = (String) draft.get("stream_url");
		assertTrue(audio, audio.matches(".*/voice_\\d+\\.wav") && new File(audio).exists());
		assertFalse(new File(VBConst.WAV_FILE_FULL_PATH).exists());

		// a dropped connection (9001)
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		record();
		// Stopping StandIns makes the request fail; it is restarted in finally so later tests have
		// a server.
		StandIns.stop();
		try {
			posting().findViewById(R.id.btn_posting).performClick();
			// Waits for a different dialog object rather than a message, because both outcomes
			// show posting_draft_msg.
			waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		} finally {
			StandIns.start();
		}
		assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(refused.getString(R.string.posting_draft_msg), alert());
		// The failed upload adds a second draft row, also with status 1.
		assertEquals(2, history().size());
		assertEquals(1, history().get(1).get("status"));
	}

	@Test
	public void postingAsksForAnAccountThenForACheckedOne() throws Exception {
		accounts("0", "1", false);
		record();
		PostingActivity posting = posting();
		posting.findViewById(R.id.btn_posting).performClick();
		// With no linked account, the screen asks to add one, and confirming opens
		// AccountSettingActivity.
		assertEquals(posting.getString(R.string.str_service_account_add), alert());
		confirm();
		Intent settings = shadowOf(posting).getNextStartedActivity();
		assertEquals(AccountSettingActivity.class.getName(), settings.getComponent().getClassName());

		accounts("0", "1", true);
		// Accounts are written before the OK result arrives, so the screen reloads its slots on
		// return and shows slot 1.
		shadowOf(posting).receiveResult(settings, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, posting.findViewById(R.id.layout_sns_1).getVisibility());
		// Both slots start checked, as the first test posts to both without tapping. These taps
		// clear them, so posting stops at account_check_text and nothing is uploaded.
		posting.findViewById(R.id.check_sns_post_0).performClick();
		posting.findViewById(R.id.check_sns_post_1).performClick();
		posting.findViewById(R.id.btn_posting).performClick();
		assertEquals(posting.getString(R.string.account_check_text), alert());
		assertTrue(VoiceBlogServer.postings().isEmpty());
	}

	@Test
	public void postingADraftAgainReplacesItWithHistory() throws Exception {
		accounts("0", "1", true);
		File file = new File(VBConst.AUDIO_FILE_DIR_PATH, "voice_1.wav");
		byte[] audio = wav(file, 0.2);
		DraftDBAdapter drafts = new DraftDBAdapter(app).open();
		// insertDraft writes a history row, which is read back for the pid, content and stream URL
		// that the history's send button passes.
		drafts.insertDraft("kept for later", file.getPath(), "0.75");
		drafts.close();
		HashMap<String, Object> draft = history().get(0);

		// as the history's send button opens it
		Intent intent = new Intent(app, PostingActivity.class).setAction("draft")
				.putExtra("draft_pid", (String) draft.get("pid")).putExtra("draft_content", (String) draft.get("content"))
				.putExtra("draft_stream_url", (String) draft.get("stream_url")).putExtra("pitch", 0.75);
		PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, intent).setup().get();
		assertEquals("kept for later", ((EditText) posting.findViewById(R.id.edit_write)).getText().toString());
		post(posting, R.string.posting_success_msg);

		Posting sent = lastPosting();
		assertEquals("kept for later", sent.post.getString("content"));
		assertArrayEquals(audio, sent.audio);
		assertEquals("0.75", sent.fields.get("pitch"));
		// Posting the draft replaces it: there is still one row, now with status 0, and the
		// draft's audio file is deleted.
		assertEquals(1, history().size());
		assertEquals(0, history(sent.pid).get("status"));
		assertFalse(file.exists());
	}

	/** A draft posted again and refused stays one draft, edited, and stamped in GMT as drafts are. */
	@Test
	public void refusedDraftIsUpdatedInPlace() throws Exception {
		accounts("0", "1", true);
		TimeZone zone = TimeZone.getDefault();
		// Seoul is nine hours off GMT, so the regdate check at the end passes only if the updated
		// draft is stamped in GMT as drafts are. The default zone is restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
		try {
			File file = new File(VBConst.AUDIO_FILE_DIR_PATH, "voice_2.wav");
			file.getParentFile().mkdirs();
			// An empty file, which the server refuses, so the post ends as a draft.
			Files.write(file.toPath(), new byte[0]);
			DraftDBAdapter drafts = new DraftDBAdapter(app).open();
			drafts.insertDraft("first words", file.getPath(), "1.0");
			drafts.close();
			HashMap<String, Object> draft = history().get(0);
			Intent intent = new Intent(app, PostingActivity.class).setAction("draft")
					.putExtra("draft_pid", (String) draft.get("pid")).putExtra("draft_content", "first words")
					.putExtra("draft_stream_url", file.getPath()).putExtra("pitch", 1.0);
			PostingActivity posting = Robolectric.buildActivity(PostingActivity.class, intent).setup().get();
			((EditText) posting.findViewById(R.id.edit_write)).setText("second words");
			post(posting, R.string.posting_draft_msg);

			assertEquals(1, history().size());
			HashMap<String, Object> kept = history().get(0);
			assertEquals(draft.get("pid"), kept.get("pid"));
			assertEquals("second words", kept.get("content"));
			// A regdate of "N seconds ago" shows the draft was stamped again when it was updated.
			assertTrue((String) kept.get("regdate"), ((String) kept.get("regdate")).matches("\\d+ seconds ago"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void sharingBySmsOrMailUploadsForAShortUrlRecordsItAndOpensAChooser() throws Exception {
		accounts("0", "1", true);
		// Runs the same flow once for SMS and once for mail, writing a fresh recording each time
		// because every upload consumes it.
		for (boolean sms : new boolean[] { true, false }) {
			record();
			PostingActivity posting = posting();
			((EditText) posting.findViewById(R.id.edit_write)).setText("Listen");
			posting.findViewById(sms ? R.id.btn_recv_sms_list : R.id.btn_recv_email_list).performClick();
			// The screen finishes itself after the upload and the chooser, so finishing is the
			// signal to check.
			waitUntil(posting::isFinishing);

			Posting sent = lastPosting();
			assertEquals("Listen", sent.post.getString("content"));
			// Share uploads carry no public_yn at all.
			assertFalse(sent.post.has("public_yn"));
			HashMap<String, Object> row = history(sent.pid);
			// The tapped channel's flag is "T" and the other is "F".
			assertEquals(sms ? "T" : "F", row.get("recv_sms_list"));
			assertEquals(sms ? "F" : "T", row.get("recv_email_list"));

			// The chooser is started before OtherPostingActivity, and getNextStartedActivity pops
			// them in that order.
			Intent chooser = shadowOf(posting).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			if (sms) {
				assertEquals("Listen " + sent.shortUrl, share.getStringExtra("sms_body"));
			} else {
				assertEquals("text/plain", share.getType());
				assertEquals(posting.getString(R.string.email_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
				assertEquals("Listen\n" + sent.shortUrl + posting.getString(R.string.email_templet),
						share.getStringExtra(Intent.EXTRA_TEXT));
			}
			Intent other = shadowOf(posting).getNextStartedActivity();
			assertEquals(OtherPostingActivity.class.getName(), other.getComponent().getClassName());
			assertEquals(sent.shortUrl, other.getStringExtra("short_url"));
		}
	}
}
