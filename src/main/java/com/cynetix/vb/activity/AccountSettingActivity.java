/*
 * Lists the signed-in Twitter and Facebook accounts in two fixed slots each and holds the
 * geo-tagging and open-to-stream toggles, all stored through AccountDBAdapter. setView reads the
 * "T", "F", "G" and "P" account rows and redraws the slots; it runs in onCreate and again in every
 * onResume. Empty slots launch the sign-in activities for a result, and filled slots ask for
 * confirmation before logging the account out. Toggle state is written back in onPause.
 * m_bDataChanged collects every change so that finish can report RESULT_OK to the caller.
 */
package com.cynetix.vb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetix.vb.R;
import com.cynetix.vb.data.AccountInfo;
import com.cynetix.vb.db.AccountDBAdapter;
import com.cynetix.vb.dialog.CommonAlertDialog;
import com.cynetix.vb.util.Util;

import java.util.ArrayList;

public class AccountSettingActivity extends Activity {
	/**
	 * Used for both the Twitter and Facebook sign-in launches; onActivityResult only checks
	 * whether the result was RESULT_OK.
	 */
	public static final int REQUEST_GET_TOKEN	= 1;
	public static final String ACTION_NOMAL		= "posting_call";
	public static final String ACTION_POSTING_CALL = "posting_call";
	
	private AccountDBAdapter mDBAdapter;
	private ArrayList<AccountInfo> mTwitterAccountList;
	private ArrayList<AccountInfo> mFacebookAccountList;
	
	/**
	 * Two slots per service; index i matches the "_0" or "_1" suffix of the view ids looked up in
	 * onCreate.
	 */
	private LinearLayout[] mTwitterLayout = new LinearLayout[2];
	private ImageView[] mTwitterIcon = new ImageView[2];
	private TextView[] mTwitterUserName = new TextView[2];
	private Button[] mTwitterAction = new Button[2];
	
	private LinearLayout[] mFacebookLayout = new LinearLayout[2];
	private ImageView[] mFacebookIcon = new ImageView[2];
	private TextView[] mFacebookUserName = new TextView[2];
	private Button[] mFacebookAction = new Button[2];
	
	private CheckBox mGeoTaggingChk	;
	/**
	 * Stored "G" row whose sharing field ("1" or "0") seeds the checkbox and is compared against
	 * it in onPause.
	 */
	private AccountInfo mGeoAccount;
	private CheckBox mOpenToStreamChk;
	private AccountInfo mOpenToStreamAccount;
	
	/**
	 * Set by toggles, logouts, successful sign-ins and onPause differences; never reset while the
	 * screen lives.
	 */
	private boolean m_bDataChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ac_setting);
		
		findViewById(R.id.btn_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		int resId;
		// Ids are resolved by name, so the layout must define ids such as layout_twitter_0 through
		// btn_facebook_1.
		for (int i = 0; i < 2; i++) {
			resId = Util.getResID(this, "layout_twitter_" + i, "id");
			mTwitterLayout[i] = (LinearLayout) findViewById(resId);
			resId = Util.getResID(this, "icon_twitter_icon_" + i, "id");
			mTwitterIcon[i] = (ImageView) findViewById(resId);
			resId = Util.getResID(this, "txt_twitter_username_" + i, "id");
			mTwitterUserName[i] = (TextView) findViewById(resId);
			resId = Util.getResID(this, "btn_twitter_" + i, "id");
			mTwitterAction[i] = (Button) findViewById(resId);

			resId = Util.getResID(this, "layout_facebook_" + i, "id");
			mFacebookLayout[i] = (LinearLayout) findViewById(resId);
			resId = Util.getResID(this, "icon_facebook_icon_" + i, "id");
			mFacebookIcon[i] = (ImageView) findViewById(resId);
			resId = Util.getResID(this, "txt_facebook_username_" + i, "id");
			mFacebookUserName[i] = (TextView) findViewById(resId);
			resId = Util.getResID(this, "btn_facebook_" + i, "id");
			mFacebookAction[i] = (Button) findViewById(resId);
		}
		
		mGeoTaggingChk = (CheckBox) findViewById(R.id.chk_setting_geo_tagging);
		mOpenToStreamChk = (CheckBox) findViewById(R.id.chk_setting_open_stream);
		
		findViewById(R.id.txt_setting_about).setOnClickListener(aboutListener);
		
		// The first setView may have to create the "G" and "P" rows; the call in onResume that
		// follows can then load them into mGeoAccount and mOpenToStreamAccount.
		setView();
		
		// The box itself ignores taps, so they reach the surrounding row. That row shows a
		// confirmation whose message depends on the current state, and it flips the box only from
		// the dialog listener.
		mGeoTaggingChk.setClickable(false);
		findViewById(R.id.layout_setting_geo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String msg;
				
				if(mGeoTaggingChk.isChecked()) {
					msg = getString(R.string.str_service_geo_tagging);
				}else {
					msg = getString(R.string.setting_gps_msg);
				}
				
				CommonAlertDialog.showYesNoDialog(
						AccountSettingActivity.this, 
						msg, 
						null, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which){
								m_bDataChanged = true;
								mGeoTaggingChk.setChecked(!mGeoTaggingChk.isChecked());
							}
						});
			}
		});
		findViewById(R.id.layout_setting_open_stream).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unlike geo tagging, open-to-stream flips at once with no confirmation.
				m_bDataChanged = true;
				mOpenToStreamChk.setChecked(!mOpenToStreamChk.isChecked());
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The toggles are saved on every pause. Writes happen only once the "G" and "P" rows were
	 * loaded by setView, and a write marks the data as changed where it differs from the row.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		try {
			// setView and the logout handlers close the adapter and null the field, so a fresh
			// adapter is normally created here.
			if(mDBAdapter == null) {
				mDBAdapter = new AccountDBAdapter(this);
			}
			
			mDBAdapter.open();
			
			if(mGeoAccount != null) {
				mDBAdapter.updateAccount("", "G", (mGeoTaggingChk.isChecked() ? "1" : "0"));
				if(!(mGeoTaggingChk.isChecked() ? "1" : "0").equals(mGeoAccount.sharing)) m_bDataChanged = true;
			}
			if(mOpenToStreamAccount != null) {
				mDBAdapter.updateAccount("", "P", (mOpenToStreamChk.isChecked() ? "1" : "0"));
				if(!(mOpenToStreamChk.isChecked() ? "1" : "0").equals(mOpenToStreamAccount.sharing)) m_bDataChanged = true;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Closing and nulling keeps the same rule as the other users of mDBAdapter: each one
			// opens its own adapter and leaves the field null afterwards.
			if(mDBAdapter != null) {
				mDBAdapter.close();
				mDBAdapter = null;
			}
		}
	}
	

	@Override
	public void onDestroy() {
		// Every other use already closes and nulls the field, so this only acts if one was left
		// set.
		if (mDBAdapter != null) {
			mDBAdapter.close();
			mDBAdapter = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Reloading here makes an account stored by a sign-in activity appear as soon as this
		// screen returns.
		setView();
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_GET_TOKEN:
			if(resultCode == Activity.RESULT_OK) {
				m_bDataChanged = true;
			}
			break;

		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void finish() {
		// The caller gets RESULT_OK if anything was changed during this visit, otherwise
		// RESULT_CANCELED.
		setResult(m_bDataChanged ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 are the ones matched in onOptionsItemSelected; "Setting" is disabled
		// because it is this screen.
		menu.add(0, 0, 0, "History").setIcon(R.xml.rollup_btn_history);
		menu.add(0, 1, 0, "Main").setIcon(R.xml.rollup_btn_main);
		menu.add(0, 2, 0, "Setting").setIcon(R.xml.rollup_btn_setting).setEnabled(false);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Intent intent;
		
		switch(item.getItemId()){
		case 0:
			// The new screen is started before finish, so this one leaves the stack and still
			// reports its result.
			intent = new Intent(this, HistoryActivity.class);
			startActivity(intent);
			finish();
			return true;
		case 1:
			intent = new Intent(this, RecordingActivity.class);
			startActivity(intent);
			finish();
			return true;
		case 2:
			return true;
		}
		
		return false;
	}
	
	/**
	 * Attached to both the row and the button of an empty Twitter slot.
	 */
	View.OnClickListener twitterSignListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(AccountSettingActivity.this, AccountTwitterActivity.class);
			startActivityForResult(intent, REQUEST_GET_TOKEN);
		}
	};

	View.OnClickListener twitterLogoutListener = new View.OnClickListener() {
		public void onClick(View v) {
			// setView sets this tag as "userid;username". It is shown as the dialog's third
			// argument.
			String str = (String)v.getTag(); 
			
			CommonAlertDialog.showYesNoDialog(
					AccountSettingActivity.this, 
					getString(R.string.delete_account), 
					str, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog instanceof AlertDialog) {
								Button btn = ((AlertDialog) dialog).getButton(which);
								
								// tag holds "userid;username"
								String str = (String)btn.getTag();
								
								if(mDBAdapter == null) {
									mDBAdapter = new AccountDBAdapter(AccountSettingActivity.this);
								}
								
								try {
									mDBAdapter.open();
									
									// With a tag like "42;alice", the logout receives "42" and
									// "alice". "T" limits it to Twitter rows, while the Facebook
									// listener passes "F".
									String[] strUserId = str.split(";");
									mDBAdapter.accountLogout(strUserId[0], strUserId[1], "T");
									m_bDataChanged = true;
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (mDBAdapter != null) {
										mDBAdapter.close();
									}
									mDBAdapter = null;
								}
	
								// The redraw returns the slot to its "Add Twitter" state, or hides
								// it, once the list is shorter.
								setView();
							}
						}
					});
		}
	};


	View.OnClickListener facebookSignListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(AccountSettingActivity.this, AccountFacebookActivity.class);
			startActivityForResult(intent, REQUEST_GET_TOKEN);
		}
	};

	View.OnClickListener facebookLogoutListener = new View.OnClickListener() {
		public void onClick(View v) {
			String str = (String)v.getTag(); 
			
			CommonAlertDialog.showYesNoDialog(
					AccountSettingActivity.this, 
					getString(R.string.delete_account), 
					str, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog instanceof AlertDialog) {
								Button btn = ((AlertDialog) dialog).getButton(which);
								// tag holds "userid;username"
								String str = (String)btn.getTag();
								
								if(mDBAdapter == null) {
									mDBAdapter = new AccountDBAdapter(AccountSettingActivity.this);
								}
								
								try {
									mDBAdapter.open();
									
									String[] strUserId = str.split(";");
									// Same flow as the Twitter logout, but with account type "F".
									mDBAdapter.accountLogout(strUserId[0], strUserId[1], "F");
									m_bDataChanged = true;
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (mDBAdapter != null) {
										mDBAdapter.close();
									}
									mDBAdapter = null;
								}
	
								setView();
							}
						}
					});
		}
	};

  	View.OnClickListener aboutListener = new View.OnClickListener() {
  		public void onClick(View view) {
  			Intent intent = new Intent(AccountSettingActivity.this, AboutActivity.class);
  			startActivity(intent);
  		}
  	};	
	
	private void setView() {
		try {
			if(mDBAdapter == null) {
				mDBAdapter = new AccountDBAdapter(this);
			}
			
			mDBAdapter.open();

			// Account rows are grouped by type. "T" and "F" hold signed-in accounts, and "G" and
			// "P" each hold one settings row.
			mTwitterAccountList = mDBAdapter.getAccountList("T");
			mFacebookAccountList = mDBAdapter.getAccountList("F");
			ArrayList<AccountInfo> lstAccount = mDBAdapter.getAccountList("G");
				
			if(lstAccount != null) {
				// A row is taken only when exactly one exists. With zero or several rows, the
				// field keeps its earlier value.
				if(lstAccount.size() == 1) {
					mGeoAccount = lstAccount.get(0);
				}
			}
			
			if(mGeoAccount == null) {
				// The default "G" row has sharing "0", so geo tagging starts off. It is not
				// assigned to mGeoAccount here, so nothing is saved for it until a later setView
				// loads it.
				mDBAdapter.createAccount("", "", "G", "", "", "0");
			}

			lstAccount = mDBAdapter.getAccountList("P");
				
			if(lstAccount != null) {
				if(lstAccount.size() == 1) {
					mOpenToStreamAccount = lstAccount.get(0);
				}
			}
			
			if(mOpenToStreamAccount == null) {
				// The default "P" row has sharing "1", so open-to-stream starts on.
				mDBAdapter.createAccount("", "", "P", "", "", "1");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mDBAdapter != null) {
				mDBAdapter.close();
				mDBAdapter = null;
			}
		}
		
		
		// First every slot is reset to its "Add" state, then the loops below overwrite the filled
		// ones. Visibility compares the list size with i. With no accounts only slot 0 shows; with
		// one or more accounts both slots show.
		for (int i = 0; i < 2; i++) {
			mTwitterLayout[i].setVisibility(mTwitterAccountList.size() >= i ? LinearLayout.VISIBLE : LinearLayout.GONE);
			mTwitterIcon[i].setImageResource(R.drawable.history_icon_t2);
			mTwitterAction[i].setBackgroundResource(R.xml.btn_plus);
			mTwitterUserName[i].setText("Add Twitter");
			mTwitterLayout[i].setOnClickListener(twitterSignListener);
			mTwitterUserName[i].setTextColor(getResources().getColor(R.color.sns_logoff));
			mTwitterAction[i].setOnClickListener(twitterSignListener);
			
			mFacebookLayout[i].setVisibility(mFacebookAccountList.size() >= i ? LinearLayout.VISIBLE : LinearLayout.GONE);
			mFacebookIcon[i].setImageResource(R.drawable.history_icon_f2);
			mFacebookAction[i].setBackgroundResource(R.xml.btn_plus);
			mFacebookUserName[i].setText("Add Facebook");
			mFacebookLayout[i].setOnClickListener(facebookSignListener);
			mFacebookUserName[i].setTextColor(getResources().getColor(R.color.sns_logoff));
			mFacebookAction[i].setOnClickListener(facebookSignListener);
		}

		// Filled slots switch both listeners to logout and store "userid;username" in the tags
		// that the logout dialog reads.
		for (int i = 0; i < mTwitterAccountList.size(); i++) {
			AccountInfo account = mTwitterAccountList.get(i);

			mTwitterIcon[i].setImageResource(R.drawable.history_icon_t1);
			mTwitterAction[i].setBackgroundResource(R.xml.btn_minus);
			mTwitterUserName[i].setText(account.username);
			mTwitterLayout[i].setOnClickListener(twitterLogoutListener);
			mTwitterLayout[i].setTag(account.userid + ";" + account.username);
			mTwitterUserName[i].setTextColor(getResources().getColor(R.color.sns_login));
			mTwitterAction[i].setOnClickListener(twitterLogoutListener);
			mTwitterAction[i].setTag(account.userid + ";" + account.username);
		}
		
		for (int i = 0; i < mFacebookAccountList.size(); i++) {
			AccountInfo account = mFacebookAccountList.get(i);

			mFacebookIcon[i].setImageResource(R.drawable.history_icon_f1);
			mFacebookAction[i].setBackgroundResource(R.xml.btn_minus);
			mFacebookUserName[i].setText(account.username);
			mFacebookLayout[i].setOnClickListener(facebookLogoutListener);
			mFacebookLayout[i].setTag(account.userid + ";" + account.username);
			mFacebookUserName[i].setTextColor(getResources().getColor(R.color.sns_login));
			mFacebookAction[i].setOnClickListener(facebookLogoutListener);
			mFacebookAction[i].setTag(account.userid + ";" + account.username);
		}
		
		if(mGeoAccount != null) {
			// The box is only ever checked here; a "0" value leaves its current state untouched.
			if("1".equals(mGeoAccount.sharing)) {
				mGeoTaggingChk.setChecked(true);
			}
		}
		if(mOpenToStreamAccount != null) {
			if("1".equals(mOpenToStreamAccount.sharing)) {
				mOpenToStreamChk.setChecked(true);
			}
		}
	}
}
