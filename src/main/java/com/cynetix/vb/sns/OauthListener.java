/*
 * Implemented by the sign-in screen; the WebView clients call these on the UI thread as pages
 * load, fail, finish or reach the redirect.
 */
package com.cynetix.vb.sns;

import android.os.Bundle;

/**
 * Events of a web sign-in, reported by a LinkedSNS's WebViewClient.
 */
public interface OauthListener {
	/** The sign-in reached its redirect; values holds the redirect's parameters. */
	public void onComplete(Bundle values);

	public void onFacebookError(FacebookError e);

	public void onError(OauthError e);

	public void onCancel();

	public void onLoadingStart();

	public void onLoadingFinish();
}
