/*
 * Signs the user in through Facebook's OAuth dialog, then calls Graph over HTTP with the token it
 * captured. The sign-in instance takes an OauthListener; its WebViewClient watches for the
 * redirect, stores the token in mAccessToken and reports the redirect's parameters. The token-only
 * instance has no listener and serves the Graph calls setUserid and getFacebookFriendList, which
 * both go through graphGet.
 */
package com.cynetix.vb.sns;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynetix.vb.common.VBConst;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Facebook through its Graph API over HTTP. Sign-in runs the OAuth dialog in a WebView, which
 * comes back to REDIRECT_URI with the access token in the fragment (or an error).
 */
public class LinkedFacebook extends LinkedSNS {
	private static final String TAG = LinkedFacebook.class.getSimpleName();

	private static final String GRAPH_URL = "http://graph.facebook.com";
	private static final String APP_ID = "136582319712345";			// the app's client id at Facebook
	private static final String REDIRECT_URI = "fbconnect://success";	// where the dialog sends the user back
	private static final String SCOPE = "publish_stream,offline_access";

	private String mAccessToken = null;
	private String mUserid = null;
	private String mUsername = null;

	/**
	 * Sign-in form: there is no token yet, and the WebView client fills it in at the redirect.
	 */
	public LinkedFacebook(OauthListener listener) {
		mListener = listener;
	}

	/**
	 * For a linked account: mListener stays null, so this instance is for Graph calls, not for a
	 * sign-in.
	 */
	public LinkedFacebook(String accessToken) {
		mAccessToken = accessToken;
	}

	@Override
	public WebViewClient getWebClientListner() {
		return new FacebookWebViewClient();
	}

	@Override
	public String GetLoginUri() {
		// The redirect URI and the scope are percent-encoded, so the comma in the scope becomes
		// %2C; response_type=token asks for the token in the redirect itself, with no code
		// exchange.
		return GRAPH_URL + "/dialog/oauth?client_id=" + APP_ID
				+ "&redirect_uri=" + URLEncoder.encode(REDIRECT_URI)
				+ "&response_type=token&display=touch&scope=" + URLEncoder.encode(SCOPE);
	}

	/** Facebook's dialog needs no request token. */
	@Override
	public boolean getRequestToken() {
		return true;
	}

	@Override
	public Object getAccessToken() {
		return mAccessToken;
	}

	/** Reads /me; on failure the id and name stay null. */
	@Override
	public void setUserid() {
		try {
			// Needs mAccessToken; a Graph error, a network failure or a missing id or name field
			// all end in the catch below.
			JSONObject me = new JSONObject(graphGet("/me?access_token=" + URLEncoder.encode(mAccessToken)));
			mUserid = me.getString("id");
			mUsername = me.getString("name");
		} catch (Exception e) {
			Log.e(TAG, "setUserid failed: " + e.getMessage());
		}
	}

	@Override
	public String getUserid() {
		return mUserid;
	}

	@Override
	public String getUsername() {
		return mUsername;
	}

	/**
	 * The /me/friends body for the 1-based page of FACEBOOK_FRIEND_LIST_PAGE_SIZE friends, or null
	 * on failure.
	 */
	public String getFacebookFriendList(int page) {
		int limit = VBConst.FACEBOOK_FRIEND_LIST_PAGE_SIZE;
		try {
			// Graph pages by offset: with a page size of 25, page 1 asks offset=0&limit=25 and
			// page 3 asks offset=50&limit=25.
			return graphGet("/me/friends?access_token=" + URLEncoder.encode(mAccessToken)
					+ "&offset=" + (page - 1) * limit + "&limit=" + limit);
		} catch (Exception e) {
			Log.e(TAG, "getFacebookFriendList failed: " + e.getMessage());
			return null;
		}
	}

	/** GETs a Graph path; a reply other than 200 throws FacebookError with Graph's body. */
	private String graphGet(String path) throws Exception {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(new HttpGet(GRAPH_URL + path));
			// The body is read before the status check, so a failed call's FacebookError carries
			// Graph's error text.
			String body = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new FacebookError(body);
			return body;
		} finally {
			// Every call makes its own client, so shutting its connection manager here frees the
			// connection on success and on failure alike.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reports page loads, and at the redirect the token (onComplete, with the redirect's
	 * parameters) or the error (onError).
	 */
	private class FacebookWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any other address loads normally in the WebView.
			if (!url.startsWith(REDIRECT_URI))
				return false;
			Bundle values = new Bundle();
			// the token comes in the fragment, an error in the query
			for (String pair : url.substring(REDIRECT_URI.length()).split("[?#&]")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.putString(URLDecoder.decode(pair.substring(0, eq)), URLDecoder.decode(pair.substring(eq + 1)));
			}
			String error = values.getString("error");
			// A redirect with neither an error nor a token still counts as a failure, and reaches
			// onError with a null message.
			if (error == null && values.getString("access_token") != null) {
				mAccessToken = values.getString("access_token");
				mListener.onComplete(values);
			} else {
				mListener.onError(new OauthError(error));
			}
			// Returning true keeps the WebView from trying to load the redirect address itself.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mListener.onError(new OauthError(description));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			mListener.onLoadingStart();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mListener.onLoadingFinish();
		}
	}
}
