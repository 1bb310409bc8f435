/*
 * Runs the Twitter OAuth sign-in inside a WebView and stores the resulting account. After a short
 * delay setScreen fetches a request token and loads the login page. If that fails, a network error
 * dialog appears. LinkedTwitter reports progress and completion through TwitterGetToken. On
 * completion a worker thread fetches the access token, writes a "T" account row, sets
 * m_bDataChanged and finishes, so the caller sees RESULT_OK.
 */
package com.cynetix.vb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.db.AccountDBAdapter;
import com.cynetix.vb.dialog.CommonAlertDialog;
import com.cynetix.vb.sns.FacebookError;
import com.cynetix.vb.sns.LinkedSNS;
import com.cynetix.vb.sns.LinkedTwitter;
import com.cynetix.vb.sns.OauthError;
import com.cynetix.vb.sns.OauthListener;
import com.cynetix.vb.sns.SnsUtil;

import twitter4j.http.AccessToken;

public class AccountTwitterActivity extends Activity {
	private ProgressDialog mDialog;
	private WebView webview = null;
	private LinkedSNS mLinkedSNS = null;
	private Handler mHandler = null;
	private String settingType = null;
	
	private boolean m_bDataChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_twitter);
		
		Bundle extras = getIntent().getExtras();
		
		// Without extras, settingType stays null; the equals check in goToBack is then false and
		// the screen simply finishes.
		if(extras != null) {
			
			if (extras.getString(VBConst.SETTING_TYPE) != null)
				settingType = extras.getString(VBConst.SETTING_TYPE);
			else
				settingType = "";
		
		}
		
		SnsUtil.clearCookies(this);
		
		mHandler = new Handler();		
		// Callbacks from LinkedTwitter's web client, which is installed on the WebView below,
		// arrive in TwitterGetToken.
		mLinkedSNS = new LinkedTwitter(new TwitterGetToken());
		
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("Loading...");
		mDialog.show();
		
		findViewById(R.id.btn_ac_twitter_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToBack(0);
			}
		});

		webview = (WebView) findViewById(R.id.webview_twitter);
		
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setWebViewClient(mLinkedSNS.getWebClientListner());
		webview.getSettings().setJavaScriptEnabled(true);
		
		setScreen();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onDestroy() {
		// The delayed request-token task reads the fields below, so it goes before they are
		// cleared; so does a loading dialog still showing.
		mHandler.removeCallbacksAndMessages(null);
		mDialog.dismiss();
		mLinkedSNS = null;
		mHandler = null;
		
		super.onDestroy();
	}

	private void setScreen(){
		webview.setVisibility(View.VISIBLE);
		// The request token is fetched 500 ms after start. On failure a second delay of 600 ms
		// precedes the error dialog.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(mLinkedSNS.getRequestToken()) {
					webview.loadUrl(mLinkedSNS.GetLoginUri());
				}else {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							goToBack(1);
						}
					}, 600);
				}
			} 
		}, 500);
	}
	
	/**
	 * nCode 1 shows the network error first; any other value finishes right away.
	 */
	private void goToBack(int nCode){
		if(nCode == 1) {
			String msg = getString(R.string.common_error) + "(Network)";
							
			CommonAlertDialog.showYesNoDialog(
					AccountTwitterActivity.this,
					null, 
					msg, 
					getString(R.string.btn_confirm),
					null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// When opened from the intro flow, dismissing the error moves on to
							// recording instead of going back.
							if ( VBConst.SETTING_TYPE_VALUE_INTRO.equals(settingType) )
								goToRecord();
							else
								finish();
						}
					}, null);
		}else {
			finish();
		}
	}
	
	@Override
	public void finish() {
		setResult(m_bDataChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		
		super.finish();
	}
	
	private void goToRecord(){
		Intent intent = new Intent(this, RecordingActivity.class);
		startActivity(intent);
		finish();
	}
	
	public class TwitterGetToken implements OauthListener {
		@Override
		public void onComplete(Bundle values) {
			if(mLinkedSNS != null) {
				// The worker keeps this sign-in's LinkedSNS, since onDestroy clears the field
				// meanwhile, and opens its own adapter.
				final LinkedSNS linkedSNS = mLinkedSNS;
				new Thread(new Runnable() {
					@Override
					public void run() {
						AccessToken token = (AccessToken) linkedSNS.getAccessToken();
						// If no token comes back, nothing is stored and the screen stays open.
						if (token != null) {
							AccountDBAdapter dbAdapter = new AccountDBAdapter(AccountTwitterActivity.this);
							
							try {
								dbAdapter.open();
								// The screen name serves as both the user id and the username, and
								// sharing starts at "1".
								dbAdapter.createAccount(token.getScreenName(), token.getScreenName(),"T", token.getToken(), token.getTokenSecret(), "1");
								m_bDataChanged = true;
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								dbAdapter.close();
							}							
							
							// m_bDataChanged is already set at this point, so finish reports
							// RESULT_OK.
							goToBack(0);							
						}
					}
				}).start();
				
				
			}
		}
		@Override
		public void onFacebookError(FacebookError e) {}
		@Override
		public void onError(OauthError e) {}
		@Override
		public void onCancel() {}
		@Override
		public void onLoadingStart() {
			// A new dialog is built whenever the old one is not showing, rather than reshowing it.
			if(!mDialog.isShowing()){
				mDialog = new ProgressDialog(AccountTwitterActivity.this);
				mDialog.setMessage("Loading...");
				mDialog.show();
			}
		}
		@Override
		public void onLoadingFinish() {
			if(mDialog.isShowing())
				mDialog.dismiss();
		}
	};
}
