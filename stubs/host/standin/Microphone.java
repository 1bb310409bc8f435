/*
 * Stand-in for the phone's microphone: the native side of android.media.AudioRecord, as a
 * Robolectric shadow (robolectric.properties names it; it takes the place of Robolectric's own
 * AudioRecord shadow, which keeps no notification period and sends no notifications). A recording
 * hears the samples of the WAV file that the run names (hear(), or the system property
 * standin.mic), from its start, then silence; with none, silence. Reads block until a real
 * microphone would have captured the samples, and every period the app set a position
 * notification goes to the AudioRecord's handler, as the device's does.
 */
package standin;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(AudioRecord.class)
public class Microphone {
	private static volatile File heard;

	@RealObject
	private AudioRecord record;
	private int period;
	private byte[] sound;
	private long frames;
	private long started;

	/** The WAV file (16-bit PCM at the recording's rate and channels) that recordings hear; null for silence. */
	public static void hear(File wav) {
		heard = wav;
	}

	/** A quarter second of frames. */
	@Implementation
	protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
		return sampleRate / 4 * channelCount * AudioFormat.getBytesPerSample(audioFormat);
	}

	@Implementation
	protected int native_start(int syncEvent, int sessionId) {
		try {
			sound = heard == null ? new byte[0] : Wav.data(Files.readAllBytes(heard.toPath()));
		} catch (IOException e) {
			throw new IllegalStateException("microphone: " + heard, e);
		}
		frames = 0;
		started = System.nanoTime();
		return AudioRecord.SUCCESS;
	}

	/**
	 * Stopping does nothing here, so reads made after it still return samples timed from the last
	 * start, whereas a device's recorder stops capturing.
	 */
	@Implementation
	protected void native_stop() {
	}

	@Implementation
	protected int native_set_pos_update_period(int updatePeriod) {
		period = updatePeriod;
		return AudioRecord.SUCCESS;
	}

	@Implementation
	protected int native_get_pos_update_period() {
		return period;
	}

	/** Blocks until size bytes are captured, notifying at each period on the way. */
	@Implementation
	protected int native_read_in_byte_array(byte[] data, int offset, int size, boolean blocking) {
		int frameSize = record.getChannelCount() * AudioFormat.getBytesPerSample(record.getAudioFormat());
		int want = size / frameSize;
		int done = 0;
		// The blocking flag is ignored: every read here waits for the full size. On a device, a
		// read in non-blocking mode returns at once with what has been captured.
		while (done < want) {
			long chunk = want - done;
			if (period > 0)
				chunk = Math.min(chunk, period - frames % period);
			long due = started + (frames + chunk) * 1000000000L / record.getSampleRate();
			for (long wait; (wait = due - System.nanoTime()) > 0;) {
				try {
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (InterruptedException e) {
					return done * frameSize;
				}
			}
			for (int i = 0; i < chunk * frameSize; i++) {
				long at = frames * frameSize + i;
				data[offset + done * frameSize + i] = at < sound.length ? sound[(int) at] : 0;
			}
			frames += chunk;
			done += chunk;
			if (period > 0 && frames % period == 0)
				ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
						ClassParameter.from(Object.class, new WeakReference<>(record)),
						ClassParameter.from(int.class, 3 /* NATIVE_EVENT_NEW_POS */),
						ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
						ClassParameter.from(Object.class, null));
		}
		return done * frameSize;
	}
}
