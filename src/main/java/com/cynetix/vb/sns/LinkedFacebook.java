package com.cynetix.vb.sns;

import android.webkit.WebViewClient;

/**
 * Facebook through its Graph API over HTTP.
 */
public class LinkedFacebook extends LinkedSNS {

	public LinkedFacebook(OauthListener listener) {
		mListener = listener;
	}

	public LinkedFacebook(String accessToken) {
	}

	@Override
	public WebViewClient getWebClientListner() {
		return new WebViewClient();
	}

	@Override
	public String GetLoginUri() {
		return "about:blank";
	}

	@Override
	public boolean getRequestToken() {
		return true;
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

	public String getFacebookFriendList(int page) {
		return null;
	}
}
