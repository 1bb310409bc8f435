/*
 * Stand-in for the parts of the phone that Robolectric does not play as an Android device would
 * for this app. Tests and the start set it up before the app runs.
 */
package standin;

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
	}
}
