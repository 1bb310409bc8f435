/*
 * Shows the intro layout for two seconds and then opens the next screen. On the first run it
 * creates two default account rows and picks the account-selection screen. Otherwise it picks the
 * recording screen. The database is opened and closed within onCreate, and a Handler posts the
 * delayed switch that onDestroy cancels.
 */
package com.cynetix.vb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.db.AccountDBAdapter;

public class introActivity extends Activity {	
	Handler mHandler = null;
	AccountDBAdapter mDBAdapter = null;
	
	Intent mNextIntent = null;
	
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {			
			// mNextIntent stays null when the account database could not be read; the intro then only
			// closes.
			if(mNextIntent != null) startActivity(mNextIntent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		
		// Turns off HTTP keep-alive for HttpURLConnection across the whole process.
		System.setProperty("http.keepAlive", "false");
		
		mDBAdapter = new AccountDBAdapter(this);
		try {
			mDBAdapter.open();
			// On the first run two account rows are created, types "G" and "P" with order "0" and
			// "1", before account setup.
			if(mDBAdapter.isInitAccountStatus()) {
				mDBAdapter.createAccount("", "", "G", "", "", "0");
				mDBAdapter.createAccount("", "", "P", "", "", "1");
				
				mNextIntent = new Intent(this, AccountSelectActivity.class);
				mNextIntent.putExtra(VBConst.SETTING_TYPE, VBConst.SETTING_TYPE_VALUE_INTRO);
				mNextIntent.putExtra(VBConst.SETTING_DEPTH, 1);
			} else
				mNextIntent = new Intent(this, RecordingActivity.class);
		} catch (Exception e) { e.printStackTrace(); }
		finally {
			// Closes the database whether the lookup succeeded or threw.
			if(mDBAdapter != null) {
				mDBAdapter.close();
				mDBAdapter = null;
			}
		}
		//인트로 화면을 2초 보여준 뒤 다음 화면으로 이동
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 2000);
	}
	
	@Override
	protected void onDestroy() {
		// Leaving the intro early cancels the next screen.
		mHandler.removeCallbacks(mRunnable);
		mHandler = null;
		super.onDestroy();
	}
}
