/*
 * Plays a 2 s public posting through three players: the recording screen's strip, a
 * PublicListActivity row and a posted HistoryActivity row. The strip test times a play to its
 * natural end, then stops a second play early and checks that its java.util.Timer thread ends.
 * playRow drives a list row's inline player, watching the total time, the mm:ss counter, the
 * progress bar and the play/pause drawable until playback completes.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;
import com.cynetix.vb.db.HistoryDBAdapter;
import com.cynetix.vb.list_adapter.PublicHorizontalListAdapter;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.VoiceBlogServer;

/** The stream players: the public strip, the public list's rows, a posted history row. */
public class StreamTest extends AppTest {

	/** Someone's public posting of a 2 s recording on the server. */
	static VoiceBlogServer.Posting publish() throws Exception {
		// The WAV is written under the cache dir and its bytes become the posting's audio; 2 s
		// makes the total read "00:02".
		File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "posted.wav");
		return PublicPostingsTest.publish("mina", "hello", PostingTest.wav(wav, 2));
	}

	@Test
	public void stripPlaysAPostingToTheEndAndStopsIt() throws Exception {
		VoiceBlogServer.reset();
		publish();
		RecordingActivity rec = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		Gallery gallery = rec.findViewById(R.id.public_list);
		waitUntil(() -> gallery.getVisibility() == View.VISIBLE);
		PublicHorizontalListAdapter strip = (PublicHorizontalListAdapter) gallery.getAdapter();

		// Play shows stop in its slot while the stream plays, for the file's 2 s.
		long start = SystemClock.uptimeMillis();
		strip.getView(0, null, gallery).findViewById(R.id.public_play_0).performClick();
		// Binding the row again shows stop in the playing slot.
		assertEquals(View.VISIBLE, strip.getView(0, null, gallery).findViewById(R.id.public_stop_0).getVisibility());
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// A play position of -1 means nothing is playing, which is reached when the stream ends.
		waitUntil(() -> strip.getPlayPosition() == -1);
		long took = SystemClock.uptimeMillis() - start;
		assertTrue("took " + took, took >= 2000 && took < 3000);

		// Stop ends it at once (once loaded: the loading dialog holds the screen until then), and
		// its progress timer with it.
		Set<Thread> timers = timers();
		strip.getView(0, null, gallery).findViewById(R.id.public_play_0).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, strip.getPlayPosition());
		Set<Thread> started = timers();
		started.removeAll(timers);
		// Exactly one new Timer thread drives this play's progress.
		assertEquals(1, started.size());
		strip.getView(0, null, gallery).findViewById(R.id.public_stop_0).performClick();
		// Stop clears the play position before returning, without waiting for the loop.
		assertEquals(-1, strip.getPlayPosition());
		waitUntil(() -> !started.iterator().next().isAlive());
		assertEquals(View.VISIBLE, strip.getView(0, null, gallery).findViewById(R.id.public_play_0).getVisibility());
	}

	/** The live threads of java.util.Timer. */
	private static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
		// java.util.Timer names its threads "Timer-" followed by a number by default.
		timers.removeIf(t -> !t.getName().startsWith("Timer-"));
		return timers;
	}

	/**
	 * Opens the row's player, plays its sound and checks total time, progress and completion: the
	 * counter never passes the total and the bar reaches the end. whilePlaying, if any, runs at
	 * 00:01, and the row still shows its stream playing after it. Returns the counter.
	 */
	static TextView playRow(ListView list, int position, String totalTime, Runnable whilePlaying) {
		// Clicking the row opens its player; the row is then fetched from the list's children,
		// since getView's return value is not the attached row.
		list.getAdapter().getView(position, null, list).performClick();
		waitUntil(() -> list.getChildAt(position).findViewById(R.id.player_layout).getVisibility() == View.VISIBLE);
		View row = list.getChildAt(position);
		View play = row.findViewById(R.id.btn_play);
		TextView total = row.findViewById(R.id.total_play_time);
		TextView time = row.findViewById(R.id.play_time);
		ProgressBar bar = row.findViewById(R.id.play_bar);
		play.performClick();
		// Play switches to the pause drawable at once.
		assertEquals(R.drawable.btn_pause_n, shadowOf(play.getBackground()).getCreatedFromResId());
		waitUntil(() -> totalTime.equals(total.getText().toString()));
		if (whilePlaying != null) {
			waitUntil(() -> "00:01".equals(time.getText().toString()));
			whilePlaying.run();
			// Idles 50 ms so rebinding work posted by whilePlaying runs; the same row view must
			// still show pause and the total.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			assertEquals(row, list.getChildAt(position));
			assertEquals(R.drawable.btn_pause_n, shadowOf(play.getBackground()).getCreatedFromResId());
			assertEquals(totalTime, total.getText().toString());
		}
		boolean[] advanced = new boolean[1];
		waitUntil(() -> {
			// Records whether the counter read "00:01" at some poll while the bar was strictly
			// between 0 and 100, which shows progress mid-play and not only at the end.
			advanced[0] |= "00:01".equals(time.getText().toString()) && bar.getProgress() > 0 && bar.getProgress() < 100;
			// A string comparison is enough because both are zero-padded mm:ss, e.g. "00:01" sorts
			// before "00:02".
			assertTrue(time.getText() + " of " + totalTime, time.getText().toString().compareTo(totalTime) <= 0);
			// The play drawable coming back marks the end of playback.
			return shadowOf(play.getBackground()).getCreatedFromResId() == R.drawable.btn_play_n;
		});
		assertTrue(advanced[0]);
		assertEquals(100, bar.getProgress());
		return time;
	}

	@Test
	public void publicListRowPlaysItsStream() throws Exception {
		VoiceBlogServer.reset();
		publish();
		PublicListActivity screen = Robolectric.buildActivity(PublicListActivity.class).setup().get();
		waitUntil(() -> screen.getListAdapter().getCount() == 1);
		// a load from the footer while the row plays binds the row again
		ListView list = screen.getListView();
		View loading = screen.findViewById(R.id.loading_prg_bar);
		playRow(list, 0, "00:02", () -> {
			// With one posting, adapter position 1 is the footer row.
			list.getAdapter().getView(1, null, list).performClick();
			waitUntil(() -> loading.getVisibility() == View.GONE);
		});
	}

	@Test
	public void postedHistoryRowPlaysItsStream() throws Exception {
		VoiceBlogServer.Posting posted = publish();
		HistoryDBAdapter history = new HistoryDBAdapter(RuntimeEnvironment.getApplication()).open();
		// The history row reuses the server posting's pid, URLs and date, so its player streams
		// the stored audio; no account list is given.
		history.createHistory(posted.pid, null, false, false, "hello", posted.shortUrl, posted.streamUrl, posted.regDate, "0", "0", "1.0");
		history.close();
		HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		playRow(screen.getListView(), 0, "00:02", null);
	}
}
