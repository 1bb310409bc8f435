/*
 * Links a Twitter account through twitter4j's OAuth 1.0a flow and later acts for it. The listener
 * constructor starts without a token. getRequestToken must run before GetLoginUri. The WebView
 * client stores the verifier from the callback URL, and getAccessToken then trades it, with the
 * request token, for the access token. The token constructor builds an authorised client at once,
 * for getTwitterFriendList and the user accessors.
 */
package com.cynetix.vb.sns;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynetix.vb.common.VBConst;

import twitter4j.PagableResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.http.AccessToken;
import twitter4j.http.RequestToken;

/**
 * Twitter through twitter4j (OAuth 1.0a).
 */
public class LinkedTwitter extends LinkedSNS {
	private static final String CONSUMER_KEY = "Vb7mQ2xKp9LzR4tN8wYc";
	private static final String CONSUMER_SECRET = "efaaac1227ee7e44366ff4279d18a4a918d89d1e";
	/**
	 * Where Twitter sends the login page when the user is done. The WebView never loads it: the
	 * client below takes the verifier from it.
	 */
	private static final String CALLBACK_URL = "http://" + VBConst.VOICE_BLOG_SERVER_DOMAIN + "/twitter_callback";

	private Twitter mTwitter = null;
	private RequestToken mRequestToken = null;
	private String mVerifier = null;
	private AccessToken mAccessToken = null;

	/** For sign-in: the listener hears how the login pages go. */
	public LinkedTwitter(OauthListener listener) {
		mListener = listener;
		// No access token yet: this client serves only the request token and access token calls.
		mTwitter = new TwitterFactory().getOAuthAuthorizedInstance(CONSUMER_KEY, CONSUMER_SECRET);
	}

	/** For calls on behalf of a linked account. */
	public LinkedTwitter(AccessToken accessToken) {
		mAccessToken = accessToken;
		mTwitter = new TwitterFactory().getOAuthAuthorizedInstance(CONSUMER_KEY, CONSUMER_SECRET, accessToken);
	}

	@Override
	public WebViewClient getWebClientListner() {
		return new TwitterWebViewClient();
	}

	@Override
	public String GetLoginUri() {
		// Needs a request token from a successful getRequestToken; mRequestToken is null before
		// that.
		return mRequestToken.getAuthorizationURL();
	}

	@Override
	public boolean getRequestToken() {
		try {
			// The callback URL is registered with the request token, so Twitter sends the browser
			// there with the verifier.
			mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
			return true;
		} catch (TwitterException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Trades the request token and the verifier from the callback; null on failure. */
	@Override
	public Object getAccessToken() {
		try {
			// Needs mVerifier, which only the WebView client sets; on failure mAccessToken becomes
			// null rather than keeping an older token.
			mAccessToken = mTwitter.getOAuthAccessToken(mRequestToken, mVerifier);
		} catch (TwitterException e) {
			e.printStackTrace();
			mAccessToken = null;
		}
		return mAccessToken;
	}

	// The access token carries the user; nothing more to read.
	@Override
	public void setUserid() {
	}

	@Override
	public String getUserid() {
		// The numeric user id from the access token, as decimal text; it needs a token from
		// getAccessToken or from the second constructor.
		return String.valueOf(mAccessToken.getUserId());
	}

	@Override
	public String getUsername() {
		return mAccessToken.getScreenName();
	}

	/** The signed-in user's followers from cursor on (-1: the first page), or null on failure. */
	public PagableResponseList<User> getTwitterFriendList(int cursor) {
		try {
			// long: the int overload takes a user id
			return mTwitter.getFollowersStatuses((long) cursor);
		} catch (TwitterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reports the login pages' loading to the listener, and completes the sign-in when the pages
	 * send the WebView to the callback URL.
	 */
	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.startsWith(CALLBACK_URL)) {
				// Stops the load, so the callback page is never shown and no loading events reach
				// the listener for it.
				view.stopLoading();
				Uri uri = Uri.parse(url);
				// Cancel on the login page comes back with denied instead of a verifier.
				if (uri.getQueryParameter("denied") != null) {
					mListener.onCancel();
					return;
				}
				// The verifier is kept for getAccessToken, and both values go to the listener
				// under their query parameter names.
				mVerifier = uri.getQueryParameter("oauth_verifier");
				Bundle values = new Bundle();
				values.putString("oauth_token", uri.getQueryParameter("oauth_token"));
				values.putString("oauth_verifier", mVerifier);
				mListener.onComplete(values);
			} else {
				// Any other page loads normally and counts as loading for the listener's progress
				// display.
				super.onPageStarted(view, url, favicon);
				mListener.onLoadingStart();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mListener.onLoadingFinish();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			mListener.onError(new OauthError(description));
		}
	}
}
