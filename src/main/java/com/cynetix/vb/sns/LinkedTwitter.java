package com.cynetix.vb.sns;

import android.webkit.WebViewClient;

import twitter4j.PagableResponseList;
import twitter4j.User;
import twitter4j.http.AccessToken;

/**
 * Twitter through twitter4j (OAuth 1.0a).
 */
public class LinkedTwitter extends LinkedSNS {

	public LinkedTwitter(OauthListener listener) {
		mListener = listener;
	}

	public LinkedTwitter(AccessToken accessToken) {
	}

	@Override
	public WebViewClient getWebClientListner() {
		return new WebViewClient();
	}

	@Override
	public String GetLoginUri() {
		return null;
	}

	@Override
	public boolean getRequestToken() {
		return false;
	}

	@Override
	public Object getAccessToken() {
		return null;
	}

	@Override
	public void setUserid() {
	}

	@Override
	public String getUserid() {
		return null;
	}

	@Override
	public String getUsername() {
		return null;
	}

	public PagableResponseList<User> getTwitterFriendList(int cursor) {
		return null;
	}
}
