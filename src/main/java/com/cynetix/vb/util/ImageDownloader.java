package com.cynetix.vb.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows a friend's picture in an ImageView, fetched through the ImageFileCache.
 */
public class ImageDownloader {

	public ImageDownloader(Context context) {
	}

	public void download(String url, ImageView imageView) {
	}
}
