/*
 * Stand-in for the parts of the phone that Robolectric does not play as an Android device would
 * for this app. Tests and the start set it up before the app runs. The speaker behind OpenAL is
 * OpenAL Soft's null output (ALSOFT_DRIVERS=null, set by the build for the tests and the start);
 * the microphone is Microphone, the media player's sources are read by MediaFiles.
 */
package standin;

import android.content.Context;
import android.media.AudioManager;
import android.os.AsyncTask;

import java.io.File;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class Device {

	public static void setUp() {
		// Android runs the AsyncTasks of an app that targets 3.1 or older (this one targets 2.2)
		// on its thread pool, not one after another; Robolectric does not.
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Robolectric's StatFs reports no space at all; the phone's storage reports the disk's.
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		int block = ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(cache, (int) (cache.getTotalSpace() / block), (int) (cache.getFreeSpace() / block),
				(int) (cache.getUsableSpace() / block));
		// The microphone hears the WAV file that the run names, or silence.
		String mic = System.getProperty("standin.mic");
		Microphone.hear(mic == null ? null : new File(mic));
		MediaFiles.setUp();
		// A phone's media volume is up; Robolectric's starts at 0.
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
				.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
	}
}
