/*
 * Base for the services a user links from the sign-in screens. The calls go in this order:
 * getRequestToken, then GetLoginUri, then the WebView with getWebClientListner's client, then the
 * listener's onComplete, and last getAccessToken, setUserid, getUserid and getUsername. mListener
 * is set by those subclass constructors that take a listener.
 */
package com.cynetix.vb.sns;

import android.webkit.WebViewClient;

/**
 * A service that the user links by signing in on its web pages. The sign-in screens drive it:
 * they load GetLoginUri() in a WebView whose client is getWebClientListner(), which reports to
 * the OauthListener; on completion they read the access token and the user.
 */
public abstract class LinkedSNS {
	protected OauthListener mListener;

	public abstract WebViewClient getWebClientListner();

	public abstract String GetLoginUri();

	/** Asks for the token that the login page needs; false when that failed. */
	public abstract boolean getRequestToken();

	/** The access token once the user signed in, or null on failure. */
	public abstract Object getAccessToken();

	/** Reads the signed-in user, for getUserid and getUsername. */
	public abstract void setUserid();

	public abstract String getUserid();

	public abstract String getUsername();
}
