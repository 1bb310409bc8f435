/*
 * Tests recording and playback by feeding the microphone a generated WAV tone. It then reads back
 * the timer text, the level bars, the output WAV's header and samples, and the pitch popup. The
 * tone and wav helpers build 16-bit mono 22050 Hz PCM and its 44-byte header. recording starts the
 * screen and waits until stop is usable, and stop waits for the popup, so tests chain them as
 * stop(recording(...)). Playback checks run on real wall-clock time through waitUntil, so lengths
 * and pitches are compared with tolerances.
 */
package com.cynetix.vb.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import com.cynetix.vb.AppTest;
import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.db.DraftDBAdapter;
import com.cynetix.vb.view.SoundEffectView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Microphone;

public class AudioTest extends AppTest {

	/** 16-bit mono PCM at 22050 Hz: a 440 Hz tone. */
	static byte[] tone(double seconds) {
		// Two bytes per sample: 1.5 s gives (int)(1.5 × 22050) = 33075 samples, so 66150 bytes,
		// and the loop writes until the buffer is full.
		ByteBuffer pcm = ByteBuffer.allocate((int) (seconds * 22050) * 2).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; pcm.hasRemaining(); i++)
			pcm.putShort((short) (12000 * Math.sin(2 * Math.PI * 440 * i / 22050)));
		return pcm.array();
	}

	static File wav(File file, byte[] pcm) throws Exception {
		// Canonical RIFF header: the RIFF size is 36 plus the data length, followed by a 16-byte
		// fmt chunk. That chunk holds PCM format 1, one channel, 22050 Hz, byte rate 44100 (22050
		// × 2), block align 2 and 16 bits. The data chunk size comes last.
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(22050).putInt(44100).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(pcm.length);
		// Parent directories are created so the helper also works under the cache or audio
		// directory before they exist.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), h.array());
		// The samples are appended after the header write, which created or replaced the file.
		Files.write(file.toPath(), pcm, java.nio.file.StandardOpenOption.APPEND);
		return file;
	}

	/** The timer in ms; its last field is the hundredths of a second. */
	private static int timerMs(RecordingActivity a) {
		// Fields are minutes, seconds and hundredths: 01:02:34 gives 60000 + 2000 + 340 = 62340
		// ms.
		String[] f = timer(a).split(":");
		return Integer.parseInt(f[0]) * 60000 + Integer.parseInt(f[1]) * 1000 + Integer.parseInt(f[2]) * 10;
	}

	private static String timer(RecordingActivity a) {
		return ((TextView) a.findViewById(R.id.txt_timer_min)).getText() + ":"
				+ ((TextView) a.findViewById(R.id.txt_timer_sec)).getText() + ":"
				+ ((TextView) a.findViewById(R.id.txt_timer_msec)).getText();
	}

	/** Starts recording what the microphone hears; returns once the stop button may be pressed (2 s). */
	private RecordingActivity recording(byte[] heard) throws Exception {
		// The microphone is given the file before the activity is built, so the recording hears
		// the tone from its first sample.
		Microphone.hear(wav(new File(RuntimeEnvironment.getApplication().getCacheDir(), "heard.wav"), heard));
		RecordingActivity a = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		View stop = a.findViewById(R.id.btn_rec_stop);
		a.findViewById(R.id.btn_rec_start).performClick();
		waitUntil(() -> stop.isShown() && stop.isEnabled());
		return a;
	}

	/** Stops the recording; returns at the pitch popup. */
	private static RecordingActivity stop(RecordingActivity a) {
		a.findViewById(R.id.btn_rec_stop).performClick();
		waitUntil(() -> a.findViewById(R.id.pop_play_1).isShown());
		return a;
	}

	@Test
	public void recordingSavesTheMicrophoneToTheWavWithTimerAndLevelBarsThenOffersThePitches() throws Exception {
		byte[] heard = tone(1.5);
		RecordingActivity a = recording(heard);

		// The timer counts the time recorded (2 s until stop is enabled); the bars moved with the tone.
		int recorded = Integer.parseInt(((TextView) a.findViewById(R.id.txt_timer_sec)).getText().toString());
		assertTrue("recorded " + recorded, recorded >= 1 && recorded <= 5);
		int highest = 0;
		// The highest position among the three SoundEffectView bars must exceed 400, showing the
		// bars moved with the loud tone instead of staying at rest.
		for (int id : new int[] { R.id.img_sound_effect_1, R.id.img_sound_effect_2, R.id.img_sound_effect_3 })
			highest = Math.max(highest, ((SoundEffectView) a.findViewById(id)).getPos());
		assertTrue("bars " + highest, highest > 400);

		stop(a);
		byte[] file = Files.readAllBytes(new File(VBConst.WAV_FILE_FULL_PATH).toPath());
		// Header fields sit at canonical offsets: RIFF size at 4, format code at 22, sample rate
		// at 24, block align at 32 and data size at 40.
		ByteBuffer h = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(file, 0, 4));
		assertEquals(file.length - 8, h.getInt(4));
		assertEquals("WAVEfmt ", new String(file, 8, 8));
		assertEquals(1, h.getShort(22));
		assertEquals(22050, h.getInt(24));
		assertEquals(2, h.getShort(32));
		assertEquals(file.length - 44, h.getInt(40));
		// The 2 s before stop was enabled: the tone, then the silence after it.
		assertTrue(file.length - 44 > heard.length);
		// The data starts with the exact bytes heard, so nothing is resampled or shifted, and
		// every byte after the tone must be zero.
		assertArrayEquals(heard, Arrays.copyOfRange(file, 44, 44 + heard.length));
		assertArrayEquals(new byte[file.length - 44 - heard.length], Arrays.copyOfRange(file, 44 + heard.length, file.length));
	}

	@Test
	public void aRecordingThatCannotBeWrittenEndsAtThePopupWhichFindsTheFileEmpty() {
		RecordingActivity a = Robolectric.buildActivity(RecordingActivity.class).setup().get();
		// a folder in the raw file's place, so the recording cannot write it
		File raw = new File(VBConst.RAW_FILE_FULL_PATH);
		File taken = new File(raw, "taken");
		// Deleting the raw file first lets mkdirs turn its path into a directory with a child, so
		// it cannot be opened as a file.
		raw.delete();
		taken.mkdirs();
		try {
			a.findViewById(R.id.btn_rec_start).performClick();
			// Even with nothing written, the screen still reaches the pitch popup, and Next then
			// reports record_file_empty.
			waitUntil(() -> a.findViewById(R.id.pop_play_1).isShown());
			a.findViewById(R.id.pop_next).performClick();
			assertEquals(a.getString(R.string.record_file_empty),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		} finally {
			// The child is deleted before its directory because File.delete does not remove a
			// non-empty directory; this restores the raw path for later tests.
			taken.delete();
			raw.delete();
		}
	}

	@Test
	public void pitchButtonsAndPlayButtonPlayTheRecordingAndPauseStopsIt() throws Exception {
		RecordingActivity a = stop(recording(tone(2)));
		View popup = a.findViewById(R.id.pop_play_1);
		View play = a.findViewById(R.id.btn_play_start);
		// Milliseconds of data at normal pitch: data bytes divided by 44.1 bytes per ms (22050
		// samples/s × 2 bytes), so 88200 data bytes give 2000 ms.
		double length = (new File(VBConst.WAV_FILE_FULL_PATH).length() - 44) / 44.1;

		// 1.35, 1.0 and 0.75: the timer counts up the time played at the pitch, hundredths included,
		// to the file's length over the pitch; the popup comes back at the end; slower pitches play longer.
		long[] took = new long[3];
		int[] buttons = { R.id.pop_play_1, R.id.pop_play_2, R.id.pop_play_3 };
		double[] pitches = { VBConst.PITCH_FAST, VBConst.PITCH_NOMAL, VBConst.PITCH_SLOW };
		for (int i = 0; i < 3; i++) {
			// the timer before the first update (the recording's length after a recording), the highest since
			int[] shown = { timerMs(a), 0 };
			long start = System.currentTimeMillis();
			a.findViewById(buttons[i]).performClick();
			// Play is hidden while a pitch plays; it returns together with the popup when playback
			// ends, and that ends the wait.
			assertFalse(play.isShown());
			waitUntil(() -> {
				if (play.isShown())
					return popup.isShown();
				int ms = timerMs(a);
				// While the timer still shows its starting value and no progress has been seen,
				// playback has not updated it yet, so the value is not counted.
				if (ms == shown[0] && shown[1] == 0)
					return false;
				// 0 only when the source has just stopped, before the end is reported
				assertTrue(ms + " after " + shown[1], ms == 0 || ms >= shown[1]);
				shown[1] = Math.max(shown[1], ms);
				return false;
			});
			took[i] = System.currentTimeMillis() - start;
			// Expected play time is the length over the pitch, so 2000 ms at 0.75 gives about 2667
			// ms. The highest timer value must be within 300 ms below that and 10 ms above.
			double played = length / pitches[i];
			assertTrue(shown[1] + " of " + played, shown[1] > played - 300 && shown[1] <= played + 10);
		}
		// Wall-clock durations must grow from the fast pitch to the slow one.
		assertTrue(Arrays.toString(took), took[0] < took[1] && took[1] < took[2]);

		// The play button plays again; pause stops the playback.
		play.performClick();
		// Waiting until the timer leaves zero makes sure the source is playing before isPlaying is
		// asserted.
		waitUntil(() -> !timer(a).equals("00:00:00"));
		assertTrue(a.openAL.isPlaying());
		a.findViewById(R.id.btn_play_pause).performClick();
		assertFalse(a.openAL.isPlaying());
		assertTrue(play.isShown() && popup.isShown());

		// With the music volume off, the volume alert shows.
		((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		a.findViewById(R.id.pop_play_2).performClick();
		assertEquals(a.getString(R.string.recording_play_volume_check),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void historyDraftRowPlaysItsFileAtItsPitch() throws Exception {
		File draft = wav(new File(VBConst.AUDIO_FILE_DIR_PATH, "draft.wav"), tone(3));
		DraftDBAdapter db = new DraftDBAdapter(RuntimeEnvironment.getApplication()).open();
		// The draft row points at a 3 s tone stored with pitch 0.75.
		db.insertDraft("said", draft.getPath(), "0.75");
		db.close();
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();

		// The row shows the time the file plays at its pitch: 3 s at pitch 0.75 plays for 4 s, and
		// its counter ends on it.
		long start = System.currentTimeMillis();
		// StreamTest.playRow plays row 0 until its counter reads 00:04 (3 s / 0.75 = 4 s). At
		// least 3700 ms of wall time must pass, so the counter follows real playback instead of
		// jumping to the end.
		assertEquals("00:04", StreamTest.playRow(h.getListView(), 0, "00:04", null).getText().toString());
		assertTrue(System.currentTimeMillis() - start >= 3700);
	}
}
