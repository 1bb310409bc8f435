/*
 * download runs on the UI thread for each row and first marks the ImageView as waiting for the
 * URL. It then shows a cached file at once, or shows the progress bar and starts a DownloadTask
 * unless one is already running for that URL. When a task ends, every view still waiting for its
 * URL is shown and released from mWaiting, so views sharing a URL are served by one download.
 */
package com.cynetix.vb.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Shows a friend's picture in an ImageView, fetched through the ImageFileCache. The ImageView's
 * tag is its row's ProgressBar, shown while the picture is on its way. A picture already cached
 * or already being fetched is not fetched again.
 */
public class ImageDownloader {
	private static final String TAG = ImageDownloader.class.getSimpleName();

	private ImageFileCache mFileCache = null;
	// The URL each ImageView waits for. A recycled row waits only for its latest one.
	private WeakHashMap<ImageView, String> mWaiting = new WeakHashMap<ImageView, String>();

	public ImageDownloader(Context context) {
		mFileCache = new ImageFileCache(context);
	}

	public void download(String url, ImageView imageView) {
		// Put first, so that a task already running for this URL finds the view when it ends, and
		// a recycled view forgets its older URL.
		mWaiting.put(imageView, url);
		if (mFileCache.IsItemCacheExist(url)) {
			show(url, imageView, true);
			return;
		}
		((ProgressBar) imageView.getTag()).setVisibility(View.VISIBLE);
		// If a task is already fetching this URL, the view just waits in mWaiting for that task.
		if (!mFileCache.IsDowloading(url)) {
			mFileCache.addDowloading(url);
			new DownloadTask().execute(url);
		}
	}

	/** Shows the cached picture (when there is one) and hides the row's progress bar. */
	private void show(String url, ImageView imageView, boolean cached) {
		mWaiting.remove(imageView);
		// The bitmap is sized by the view's layout width; after a failed download the view keeps
		// its previous picture.
		if (cached)
			imageView.setImageBitmap(mFileCache.getCacheImage(url, imageView.getLayoutParams().width));
		((ProgressBar) imageView.getTag()).setVisibility(View.GONE);
	}

	/**
	 * Fetches one picture into its cache file, off the UI thread. The result is whether the file
	 * was written.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Boolean> {
		private String mUrl = null;

		@Override
		protected Boolean doInBackground(String... params) {
			mUrl = params[0];
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpResponse response = httpClient.execute(new HttpGet(mUrl));
				// A non-200 reply or an unwritable cache returns false, and then the waiting views
				// only lose their progress bars.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || !mFileCache.isCacheMemoryWriteable())
					return false;
				// Written aside first, so that a half-written file never counts as cached.
				String path = mFileCache.getItemCachePath(mUrl);
				FileOutputStream out = new FileOutputStream(path + ".part");
				try {
					response.getEntity().writeTo(out);
				} finally {
					out.close();
				}
				// The file takes its cache name only after the whole body is written and closed.
				Util.renameFile(path + ".part", path);
				return true;
			} catch (Exception e) {
				Log.e(TAG, "download failed: " + mUrl + ", " + e.getMessage());
				return false;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(Boolean written) {
			mFileCache.removeDowloading(mUrl);
			// The matching views are collected first because show removes entries from mWaiting,
			// which would break iterating it.
			ArrayList<ImageView> views = new ArrayList<ImageView>();
			for (Map.Entry<ImageView, String> waiting : mWaiting.entrySet()) {
				if (mUrl.equals(waiting.getValue()))
					views.add(waiting.getKey());
			}
			for (ImageView view : views)
				show(mUrl, view, written);
		}
	}
}
