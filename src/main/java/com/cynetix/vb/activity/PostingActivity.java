/*
 * A screen for composing a short text message to go with a recorded voice clip and sending it to
 * linked social accounts, or on by SMS or email. onCreate wires the views and reads the recording
 * or draft extras, and settingSharingBtn fills up to four account rows from the account database.
 * A posting or short-URL request then reports back through a RequestResultListener. Its
 * ExtraAction saves a history row on success or a draft on failure, and its Sucess then opens
 * OtherPostingActivity, with an SMS or email chooser for the SMS and email paths. Row index i ties
 * together the view arrays, mRecvNames, the account lists and the friend-picker request code.
 */
package com.cynetix.vb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.AccountInfo;
import com.cynetix.vb.data.HistoryAccountRel;
import com.cynetix.vb.data.ResPosting;
import com.cynetix.vb.db.AccountDBAdapter;
import com.cynetix.vb.db.DraftDBAdapter;
import com.cynetix.vb.db.HistoryDBAdapter;
import com.cynetix.vb.dialog.CommonAlertDialog;
import com.cynetix.vb.network.PostingRequest;
import com.cynetix.vb.network.RequestResultListener;
import com.cynetix.vb.network.ShortURLRequst;
import com.cynetix.vb.util.LocationUtil;
import com.cynetix.vb.util.Util;
import com.cynetix.vb.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds one shared set of state: four parallel row arrays, two account lists rebuilt from the
 * database, and the message, stream path and pitch read by every request path.
 */
public class PostingActivity extends Activity {

	private static final String TAG = PostingActivity.class.getSimpleName();
	
	/**
	 * Friend-picker request codes are this value plus the row index, so codes 0 to 3 map back to
	 * rows 0 to 3 in onActivityResult.
	 */
	public final static int REQUEST_FRIEND_LIST = 0;
	public final static int REQUEST_SETTING = 1000;
	
	/**
	 * Intent actions checked in onCreate and OnRequsetFail; any action other than ACTION_RECODING
	 * is treated as a possible draft launch.
	 */
	public static final String ACTION_RECODING = "Recoding";
	public static final String ACTION_DRAFT = "draft";
	
	public static final String EXTRA_PITCH = "pitch";
	
	public final static int CONTACT_TYPE_ALL = 100;
	public final static int CONTACT_TYPE_SMS_ONLY = 101;
	public final static int CONTACT_TYPE_EMAIL_ONLY = 102;
	
	/**
	 * Four fixed account rows, filled from a combined list of "T" accounts first and then "F"
	 * accounts; accounts past the fourth get no row.
	 */
	public LinearLayout[] mSNSAccontView = new LinearLayout[4];
	public CheckBox[] mSNSPostingCheck = new CheckBox[4];
	public CheckBox[] mSNSFriendCheck = new CheckBox[4];
	public ImageView[] mSNSIconImage = new ImageView[4];
	public TextView[] mSNSNameText = new TextView[4];
	public TextView[] mSNSFriendNum = new TextView[4];
	/**
	 * Comma-joined receiver ids per row, each followed by a trailing comma; settingSharingBtn
	 * resets every entry to "".
	 */
	public String[] mRecvNames = new String[4];
	/**
	 * Rebuilt by settingSharingBtn; the HistoryAccountRel objects here are the same ones later
	 * given post types and placed in m_validSNSAcountList.
	 */
	public ArrayList<HistoryAccountRel> mTwitterAccountList = null;
	public ArrayList<HistoryAccountRel> mFacebookAccountList = null;
	
	public CheckBox mGeoTaggingChk = null;
	public CheckBox mOpenToStreamChk = null;
	
	private String mPostingMsg = null;
	
	private String mDraftContent = null;
	private String mDraftPid 		= null;
	private String mDraftStream_Url = null;
	/**
	 * Starts as the working recording path and becomes the draft's stream path when a draft id is
	 * supplied; OnRequsetSuccess deletes the file it names after a draft is posted.
	 */
	private String mStream_Url = VBConst.WAV_FILE_FULL_PATH;

	/**
	 * Sent with every request and stored in history and drafts; if an extras Bundle exists without
	 * the pitch key, Bundle.getDouble turns it into 0.0.
	 */
	private Double m_nPitchValue = 1.0;
	/**
	 * Accounts chosen for the current send; the SMS and email paths clear it, so their history
	 * rows carry no social accounts.
	 */
	ArrayList<HistoryAccountRel> m_validSNSAcountList = null;
	
	private LoadingDialog loadingDialog = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.posting);
        
        // The limit comes from a string resource, so that resource must hold an integer or
        // parseInt throws here.
        final int limitCount = Integer.parseInt(getString(R.string.posting_limit_text));
        
        final TextView limitText = (TextView)findViewById(R.id.posting_limit_text);
    	final EditText editWrite = (EditText)findViewById(R.id.edit_write);
    	
    	// The counter starts at "100" no matter what limitCount is; the watcher overwrites it on
    	// the first edit.
    	limitText.setText("100");
    	editWrite.addTextChangedListener(new TextWatcher() {
    		public void afterTextChanged(Editable s)
    		{
    		}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// Shows the characters left; with a limit of 100, typing a 101st character briefly
				// shows -1.
				limitText.setText(String.valueOf(limitCount-s.length()));
				// Over the limit, the text is cut to limitCount and the cursor moved to the end.
				// The setText call re-enters this watcher with the shorter text, so the counter
				// ends at 0 and the cut is not repeated.
				if(s.length()>limitCount) {
					editWrite.setText(s.toString().substring(0, limitCount));
					editWrite.setSelection(limitCount);
					Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					vib.vibrate(100);
					CommonAlertDialog.showAlertDialog(PostingActivity.this, null, getString(R.string.limited_text_length));
				}
			}
        });
        
        findViewById(R.id.btn_posting_back).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				OnClickBack(v);
			}
        });

         // Row views are found by building ids from a name plus the index, such as
         // "check_sns_post_2", so the layout must define all four of every kind. Each check box is
         // tagged with its index so the shared listener can find its row.
         for(int i=0; i < 4; i++) {
        	int nTempID = Util.getResID(this, "layout_sns_"+ i, "id");
        	mSNSAccontView[i] = (LinearLayout)findViewById(nTempID);
        	nTempID = Util.getResID(this, "check_sns_post_"+ i, "id");
        	
        	mSNSPostingCheck[i] = (CheckBox)findViewById(nTempID);
        	mSNSPostingCheck[i].setTag(i);
        	nTempID = Util.getResID(this, "check_sns_friend_"+ i, "id");
        	mSNSFriendCheck[i] = (CheckBox)findViewById(nTempID);
        	mSNSFriendCheck[i].setTag(i);
        	mSNSFriendCheck[i].setOnCheckedChangeListener(checkFriend);
        	nTempID = Util.getResID(this, "img_sns_icon_"+ i, "id");
        	mSNSIconImage[i] = (ImageView)findViewById(nTempID);
        	nTempID = Util.getResID(this, "txt_sns_name_"+ i, "id");
        	mSNSNameText[i] = (TextView)findViewById(nTempID);
        	nTempID = Util.getResID(this, "txt_sns_friend_num_"+ i, "id");
        	mSNSFriendNum[i] = (TextView)findViewById(nTempID);
        }
         findViewById(R.id.btn_setting).setOnClickListener(new OnClickListener()
         {
			@Override
			public void onClick(View v)
			{
				OnClickSetting();
			}
        });
        findViewById(R.id.btn_recv_sms_list).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				OnClickRecvSmsList(v);
			}
        });
        findViewById(R.id.btn_recv_email_list).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				OnClickRecvEmailList(v);
			}
        });
        
        mOpenToStreamChk	= (CheckBox)findViewById(R.id.chk_setting_open_stream);
        mGeoTaggingChk	= (CheckBox)findViewById(R.id.chk_setting_geo_tagging);
        // The box only mirrors the state; every change goes through the confirmation dialog set up
        // on the surrounding layout.
        mGeoTaggingChk.setClickable(false);
        
        findViewById(R.id.layout_setting_geo).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {

				String msg = "";
				if(mGeoTaggingChk.isChecked()) msg = getString(R.string.str_service_geo_tagging);
				else msg = getString(R.string.setting_gps_msg);
				
				// Flips the box only when Yes is pressed; the message asks either to turn geo
				// tagging off or to turn GPS-based tagging on, depending on the current state.
				DialogInterface.OnClickListener PlusClick = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mGeoTaggingChk.setChecked(!mGeoTaggingChk.isChecked());
					}};
				CommonAlertDialog.showYesNoDialog(PostingActivity.this, msg, null, PlusClick);
			}
        });
        
        findViewById(R.id.layout_setting_open_stream).setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View view)
			{
				mOpenToStreamChk.setChecked(!mOpenToStreamChk.isChecked());
			}
        });
        
        findViewById(R.id.btn_posting).setOnClickListener(OnPosting);
        // A recording launch supplies only the pitch. Any other launch with extras may be a draft,
        // and it counts as one only when draft_pid is non-empty.
        if ( ACTION_RECODING.equals(getIntent().getAction()))
        {
        	Bundle bundle = this.getIntent().getExtras();
    		if (bundle != null)
    		{
    			m_nPitchValue = this.getIntent().getExtras().getDouble(EXTRA_PITCH);
    		}
        }
        else
        {
        	Bundle bundle = this.getIntent().getExtras();
        	if (bundle != null)
        	{
        		mDraftPid 			= bundle.getString("draft_pid");
        		mDraftContent 		= bundle.getString("draft_content");
        		mDraftStream_Url 	= bundle.getString("draft_stream_url");
        		m_nPitchValue = bundle.getDouble(EXTRA_PITCH);
        		// Only a real draft refills the text and swaps the stream path; with an empty id
        		// the default recording path is kept.
        		if (mDraftPid != null && mDraftPid.length() > 0)
        		{
        			editWrite.setText(mDraftContent);
        			mStream_Url = mDraftStream_Url;
        		}
        	}
        }
        
        // Keeps the keyboard closed when the screen opens, so the account rows stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Must run after the row arrays are filled, since it sets every row's visibility and check
        // state.
        settingSharingBtn();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    }
	
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(Menu.NONE, 0, Menu.NONE, "History").setIcon(R.xml.rollup_btn_history);
   	    menu.add(Menu.NONE, 1, Menu.NONE, "Main").setIcon(R.xml.rollup_btn_main);
   	    menu.add(Menu.NONE, 2, Menu.NONE, "Setting").setIcon(R.xml.rollup_btn_setting);
		 
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) { 
		
	    boolean menuChk = false;
	    Intent intent;
	 
	    // Each item opens another screen and closes this one, so leaving through the menu drops
	    // the typed message. The ids match those given in onCreateOptionsMenu.
	    switch (item.getItemId()) { 
	        case 0: 
	        	intent = new Intent(PostingActivity.this, HistoryActivity.class);
				startActivity(intent);
				finish();
				menuChk = true;
	        break; 
	 
	        case 1: 
	        	intent = new Intent(PostingActivity.this, RecordingActivity.class);
				startActivity(intent);
				finish();
				menuChk = true;
	        break;
	 
	        case 2: 	        	
	        	intent = new Intent(PostingActivity.this, AccountSettingActivity.class);
	        	intent.setAction(AccountSettingActivity.ACTION_POSTING_CALL);
	        	startActivity(intent);
				finish();
				menuChk = true;
	        break; 
	    } 

	    return menuChk; 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The four friend-picker codes share one branch, and requestCode - REQUEST_FRIEND_LIST
		// gives the row.
		switch (requestCode) {
			case REQUEST_FRIEND_LIST:
			case REQUEST_FRIEND_LIST + 1:
			case REQUEST_FRIEND_LIST + 2:
			case REQUEST_FRIEND_LIST + 3:
				if (resultCode == RESULT_OK) {
					ArrayList<String> ids = data.getExtras().getStringArrayList("recv_id_list");
					// Ids are joined with a trailing comma, so ["a","b"] becomes "a,b," and the
					// count label shows 2.
					StringBuffer sbIds = new StringBuffer();
					for (int i = 0; i < ids.size(); i++)
						sbIds.append(ids.get(i)).append(",");
					mRecvNames[requestCode - REQUEST_FRIEND_LIST] = new String(sbIds);
					mSNSFriendNum[requestCode - REQUEST_FRIEND_LIST].setText(String.format("%d", ids.size()));
				}
				// This runs for a cancelled picker too, so a row keeps any earlier choice and
				// stays checked only while its stored list is non-empty.
				boolean bFriendSelected = (mRecvNames[requestCode - REQUEST_FRIEND_LIST] != null && !"".equals(mRecvNames[requestCode - REQUEST_FRIEND_LIST]));
				mSNSFriendNum[requestCode - REQUEST_FRIEND_LIST].setVisibility(bFriendSelected ? View.VISIBLE : View.INVISIBLE);
				// The listener is detached while the state is set in code, because checkFriend
				// would otherwise open the picker again.
				mSNSFriendCheck[requestCode - REQUEST_FRIEND_LIST].setOnCheckedChangeListener(null);
				mSNSFriendCheck[requestCode - REQUEST_FRIEND_LIST].setChecked(bFriendSelected);
				mSNSFriendCheck[requestCode - REQUEST_FRIEND_LIST].setOnCheckedChangeListener(checkFriend);
			break;
			case REQUEST_SETTING:
				if (resultCode == RESULT_OK)
				{
					settingSharingBtn();
				}
			break;
		}
	}
	
	/**
	 * Sends the message to the chosen accounts. There must be at least one linked account and at
	 * least one visible row with either box checked; otherwise a dialog is shown and nothing is
	 * sent.
	 */
	View.OnClickListener OnPosting = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Both lists are created in settingSharingBtn during onCreate, so they are non-null by
			// the time the button can be pressed.
			if (mTwitterAccountList.size() == 0 && mFacebookAccountList.size() == 0)
			{
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						OnClickSetting();
					}};
				CommonAlertDialog.showYesNoDialog(PostingActivity.this, null,
						getString(R.string.str_service_account_add), getString(R.string.btn_confirm), null,
						OkClick, null);
			}
			else
			{
				boolean bSharingCheck = false;	
				// Looks only at visible rows; hidden rows may still hold stale check states.
				for(int i=0; i<4; i++ )
				{
					if(mSNSAccontView[i].getVisibility() == View.VISIBLE)
					{
						if(mSNSPostingCheck[i].isChecked())
						{
							bSharingCheck = true;
							break;
						}
						if(mSNSFriendCheck[i].isChecked())
						{
							bSharingCheck = true;
							break;
						}
					}
				}
				if(!bSharingCheck){
					CommonAlertDialog.showAlertDialog(PostingActivity.this, null, getString(R.string.account_check_text));
					return;
				}
				
				EditText nPostingEditText = (EditText)findViewById(R.id.edit_write);
				mPostingMsg = nPostingEditText.getText().toString();
				//원래 포스팅값이 없으면 default포스팅 내용을 디폴트로 세팅
				if(mPostingMsg.length() == 0){
					mPostingMsg = (String) nPostingEditText.getHint();
				}
				
				int i;
				// The list is reused across presses, so it is cleared first to avoid sending
				// accounts from an earlier attempt.
				if (m_validSNSAcountList != null)
					m_validSNSAcountList.clear();
				else
					m_validSNSAcountList = new ArrayList<HistoryAccountRel>();
				// Row i maps to a "T" account when i is below nTwitterCount and to "F" account i -
				// nTwitterCount otherwise; with 1 "T" and 2 "F" accounts, row 2 is "F" account 1.
				int nTwitterCount = mTwitterAccountList.size();
				for(i = 0; i < 4; i++ ) 
				{
					if(mSNSAccontView[i].getVisibility() == View.VISIBLE)
					{
						// Post type "3" means both boxes are checked, "1" means posting only and
						// "2" means friends only; a row with neither box checked is left out.
						if(mSNSPostingCheck[i].isChecked() && mSNSFriendCheck[i].isChecked())
						{
							HistoryAccountRel data =  null;
							if (i < nTwitterCount) data = mTwitterAccountList.get(i);
							else data = mFacebookAccountList.get(i - nTwitterCount);
							data.setPostType("3");
							data.setRecvDmList(mRecvNames[i]);
							m_validSNSAcountList.add(data);
						}
						else if(mSNSPostingCheck[i].isChecked() && !mSNSFriendCheck[i].isChecked()) 
						{
							HistoryAccountRel data =  null;
							if (i < nTwitterCount) data = mTwitterAccountList.get(i);
							else data = mFacebookAccountList.get(i - nTwitterCount);
							data.setPostType("1");
							data.setRecvDmList(mRecvNames[i]);
							m_validSNSAcountList.add(data);
						}
						else if(!mSNSPostingCheck[i].isChecked() && mSNSFriendCheck[i].isChecked())
						{
							HistoryAccountRel data =  null;
							if (i < nTwitterCount) data = mTwitterAccountList.get(i);
							else data = mFacebookAccountList.get(i - nTwitterCount);
							data.setPostType("2");
							data.setRecvDmList(mRecvNames[i]);
							m_validSNSAcountList.add(data);
						}
					}
				}
				
				// The request carries the current location from LocationUtil, both sharing flags
				// and the pitch. The loading dialog is closed by Sucess or Error.
				PostingRequest postingRequst = new PostingRequest();
				postingRequst.setRequestResultListener(OnPostingListener);
				postingRequst.sendRequset(mPostingMsg, mStream_Url, String.valueOf(LocationUtil.mLocationX), String.valueOf(LocationUtil.mLocationY), m_validSNSAcountList,
						mGeoTaggingChk.isChecked(), mOpenToStreamChk.isChecked(), false, false, m_nPitchValue);
				loadingDialog = new LoadingDialog(PostingActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
				loadingDialog.ShowProgress();
			}
		}
	};
	
	/**
	 * Handles the social posting result. ExtraAction does the database work and stores whether it
	 * worked, and Sucess uses that flag to choose between the failure alert and the success
	 * prompt.
	 */
	RequestResultListener OnPostingListener = new RequestResultListener() {
		
		// Each listener instance keeps its own flag; it stays false until ExtraAction sets it.
		boolean bDBInsertRes = false;
		@Override
		public void Sucess(Object returnValue) {
			
			loadingDialog.StopProgress();
			
			// A false flag shows the failure alert even when the request itself succeeded.
			if(!bDBInsertRes){
				CommonAlertDialog.showAlertDialog(PostingActivity.this, null, "DB Insert Fail!", true);
			}else{
				final ResPosting response = (ResPosting)returnValue;
				DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						goOtherPosting(response);
					}};
				CommonAlertDialog.showYesNoDialog(PostingActivity.this, null, 
						getString(R.string.posting_success_msg), getString(R.string.btn_ok), null,
						OkClick, null);
			}
		}

		@Override
		public void ExtraAction(String strCode, Object returnVlue) {

			// A non-success code saves the message as a draft, while a success code with a
			// response writes history; a success code with a null response leaves the flag
			// unchanged.
			if(!VBConst.RESULT_SUCCESS.equals(strCode)){
				bDBInsertRes = OnRequsetFail();
			}else if(returnVlue!=null){
				ResPosting response = (ResPosting)returnVlue;
				bDBInsertRes = OnRequsetSuccess(response, false, false);
			}
		}

		@Override
		public void Error(String strCode, Object returnValue) {
			
			loadingDialog.StopProgress();
			
			CommonAlertDialog.showAlertDialog(PostingActivity.this, null, 
					getString(R.string.posting_draft_msg), true);
		}
	};
	
	/**
	 * Passes the post id, short URL and message text on to OtherPostingActivity. finish() only
	 * marks this screen for closing, so the code after it still runs and the new screen still
	 * starts.
	 */
	private void goOtherPosting(ResPosting data){
		
		PostingActivity.this.finish();

		Bundle extra = new Bundle();
		extra.putString(OtherPostingActivity.EXTRA_PID, 			data.getPid());
		extra.putString(OtherPostingActivity.EXTRA_SHORT_URL, 	data.getShortUrl());
		extra.putString(OtherPostingActivity.EXTRA_CONTENT, 		mPostingMsg);

		Intent intent = new Intent(PostingActivity.this, OtherPostingActivity.class);
		intent.putExtras(extra);
		startActivity(intent);
	}
	
	public void OnClickBack(View v){
		PostingActivity.this.finish();
	}
	
	/**
	 * Opened for a result so onActivityResult can rebuild the account rows after settings change.
	 */
	public void OnClickSetting() {
		Intent intent = new Intent(PostingActivity.this, AccountSettingActivity.class);
	  	intent.setAction(AccountSettingActivity.ACTION_POSTING_CALL);
	  	PostingActivity.this.startActivityForResult(intent, REQUEST_SETTING);
	}
	/**
	 * Builds the same message as a social post, with the hint as fallback, but asks only for a
	 * short URL; the SMS is composed once the result arrives.
	 */
	public void OnClickRecvSmsList(View v) {
		final EditText nPostingEditText = (EditText)findViewById(R.id.edit_write);
		mPostingMsg = nPostingEditText.getText().toString();
		if(mPostingMsg.length() == 0){
			mPostingMsg = (String) nPostingEditText.getHint();
		}
		
		// Goes through the short-URL request, so no social accounts are involved; the pitch and
		// location are still sent.
		ShortURLRequst urlRequset = new ShortURLRequst();
		urlRequset.setRequestResultListener(OnPostingSMSListener);
		urlRequset.sendRequset(mPostingMsg, mStream_Url, String.valueOf(LocationUtil.mLocationX), String.valueOf(LocationUtil.mLocationY), m_nPitchValue);
		loadingDialog = new LoadingDialog(PostingActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		loadingDialog.ShowProgress();
	}
	
	/**
	 * Same flag scheme as OnPostingListener, but on success it also offers an SMS app with the
	 * message and short URL.
	 */
	RequestResultListener OnPostingSMSListener = new RequestResultListener() {

		boolean bDBInsertRes = false;
		
		@Override
		public void Sucess(Object returnValue) {
			
			loadingDialog.StopProgress();
			
			if(!bDBInsertRes){
				CommonAlertDialog.showAlertDialog(PostingActivity.this, null, "DB Insert Fail!", true);
			}else{
				final ResPosting response = (ResPosting)returnValue;
				
				goOtherPosting(response);
				// The sms_body extra and the mms-sms type target the platform's messaging apps;
				// the short URL is added after a single space.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", mPostingMsg+" "+response.getShortUrl());
				sendIntent.setType("vnd.android-dir/mms-sms");
				startActivity(Intent.createChooser(sendIntent, "VocalPost posting"));
			}
		}

		@Override
		public void ExtraAction(String strCode, Object returnVlue) {
			if(!VBConst.RESULT_SUCCESS.equals(strCode)){
				bDBInsertRes = OnRequsetFail();
			}else if(returnVlue!=null){
				// Clears any accounts left from an earlier social attempt so the history row
				// records an SMS-only send.
				if (m_validSNSAcountList == null) m_validSNSAcountList = new ArrayList<HistoryAccountRel>();
				m_validSNSAcountList.clear();
				ResPosting response = (ResPosting)returnVlue;
				bDBInsertRes = OnRequsetSuccess(response, true, false);
			}
		}

		@Override
		public void Error(String strCode, Object returnValue) {
			
			loadingDialog.StopProgress();
			
			CommonAlertDialog.showAlertDialog(PostingActivity.this, null, 
					getString(R.string.posting_draft_msg), true);
		}
	};
	public void OnClickRecvEmailList(View v) {
		final EditText nPostingEditText = (EditText)findViewById(R.id.edit_write);
		mPostingMsg = nPostingEditText.getText().toString();
		if(mPostingMsg.length() == 0){
			mPostingMsg = (String) nPostingEditText.getHint();
		}
		
		ShortURLRequst urlRequset = new ShortURLRequst();
		urlRequset.setRequestResultListener(OnPostingMailListener);
		urlRequset.sendRequset(mPostingMsg, mStream_Url, String.valueOf(LocationUtil.mLocationX), String.valueOf(LocationUtil.mLocationY), m_nPitchValue);
		loadingDialog = new LoadingDialog(PostingActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
		loadingDialog.ShowProgress();
	}
	/**
	 * Email version of the SMS listener; the history row is written with the mail flag set instead
	 * of the SMS flag.
	 */
	RequestResultListener OnPostingMailListener = new RequestResultListener() {
		
		boolean bDBInsertRes = false;
		@Override
		public void Sucess(Object returnValue) {
			
			loadingDialog.StopProgress();
			
			if(!bDBInsertRes){
				CommonAlertDialog.showAlertDialog(PostingActivity.this, null, "DB Insert Fail!", true);
			}else{
				final ResPosting response = (ResPosting)returnValue;
				goOtherPosting(response);
				// The body is the message, a line break, the short URL and then the email template
				// string from resources.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
				i.putExtra(Intent.EXTRA_TEXT, mPostingMsg+"\n"+response.getShortUrl()+getString(R.string.email_templet));
				startActivity(Intent.createChooser(i, "VocalPost posting"));
			}
		}
		
		@Override
		public void ExtraAction(String strCode, Object returnVlue) {
			if(!VBConst.RESULT_SUCCESS.equals(strCode)){
				bDBInsertRes = OnRequsetFail();
			}else if(returnVlue!=null){
				if (m_validSNSAcountList == null) m_validSNSAcountList = new ArrayList<HistoryAccountRel>();
				m_validSNSAcountList.clear();
				ResPosting response = (ResPosting)returnVlue;
				bDBInsertRes = OnRequsetSuccess(response, false, true);
			}
		}

		@Override
		public void Error(String strCode, Object returnValue) {
			
			loadingDialog.StopProgress();
			
			CommonAlertDialog.showAlertDialog(PostingActivity.this, null, 
					getString(R.string.posting_draft_msg), true);
		}
	};
	
	/**
	 * Reloads the linked accounts from the database and resets all four rows to match. Posting
	 * boxes end checked, friend boxes unchecked and receiver lists empty, so any friend choices
	 * made earlier are dropped.
	 */
	public void settingSharingBtn(){
		
		if(mTwitterAccountList == null)
			mTwitterAccountList = new ArrayList<HistoryAccountRel>();
		if(mFacebookAccountList == null)
			mFacebookAccountList = new ArrayList<HistoryAccountRel>();
		
		ArrayList<AccountInfo> twitterAccountList = new ArrayList<AccountInfo>();
		ArrayList<AccountInfo> facebookAccountList = new ArrayList<AccountInfo>();
		String gSharing = null, pSharing = null;
		
		// The lists are cleared in place rather than replaced, so other code holding them sees the
		// new contents.
		mTwitterAccountList.clear();
		mFacebookAccountList.clear();
		
		AccountDBAdapter accountDBAdapter = null;
		try
		{
			accountDBAdapter = new AccountDBAdapter(PostingActivity.this);
			accountDBAdapter.open();
			ArrayList<AccountInfo> accountList = accountDBAdapter.getAccountList();
			AccountInfo account = null;
			for (Iterator<AccountInfo> it = accountList.iterator(); it.hasNext(); )
			{
				account = it.next();
				// "T" and "F" entries become rows. "G" and "P" entries carry the geo tagging and
				// open stream settings in their sharing field, and if several exist the last one
				// wins.
				if ("T".equals(account.sns_type))
				{
					twitterAccountList.add(account);
					HistoryAccountRel har = new HistoryAccountRel();
					har.setUserid(account.userid);
					har.setUsername(account.username);
					har.setSnsType("T");
					har.setToken(account.token);
					har.setSecret(account.secret);
					mTwitterAccountList.add(har);
				}
				else if ("F".equals(account.sns_type))
				{
					facebookAccountList.add(account);
					HistoryAccountRel har = new HistoryAccountRel();
					har.setUserid(account.userid);
					har.setUsername(account.username);
					har.setSnsType("F");
					har.setToken(account.token);
					mFacebookAccountList.add(har);
				}
				else if("G".equals(account.sns_type))
				{
					gSharing = account.sharing;
				}
				else if("P".equals(account.sns_type))
				{
					pSharing = account.sharing;
				}
			}
		}
		catch (Exception e)
		{
			// On a database error the rows are still laid out from whatever accounts were read
			// before the failure.
			Log.e(TAG, e.getMessage());
		}
		finally
		{
			if(accountDBAdapter != null)
			{
				try{ accountDBAdapter.close(); }catch(Exception e){}
			}
		}
		// With no accounts, every row is GONE and only the receiver lists and friend-count labels
		// are reset.
		int i;
		for (i = 0; i < 4; i++)
		{
			mRecvNames[i] = "";
			int nTwitterCount = twitterAccountList.size();
			int nTotalCount = twitterAccountList.size() + facebookAccountList.size();
			// Rows beyond the account count are hidden; with 3 accounts, row 3 is GONE.
			mSNSAccontView[i].setVisibility(nTotalCount > i ? View.VISIBLE : View.GONE);
			mSNSFriendNum[i].setVisibility(View.INVISIBLE);
			if (i < nTotalCount)
			{
				// Posting is checked by default for every shown account; unchecking is left to the
				// user.
				mSNSPostingCheck[i].setChecked(true);
				// Unchecked with its listener detached, so the reset opens no friend picker.
				mSNSFriendCheck[i].setOnCheckedChangeListener(null);
				mSNSFriendCheck[i].setChecked(false);
				mSNSFriendCheck[i].setOnCheckedChangeListener(checkFriend);
				// The button images differ by account type, which is how the row shows whether it
				// is a "T" or "F" account.
				if (i < nTwitterCount)
				{
					AccountInfo twitAccount = twitterAccountList.get(i);
					mSNSPostingCheck[i].setButtonDrawable(R.xml.post_btn_t);
					mSNSIconImage[i].setImageResource(R.drawable.history_icon_t1);
					mSNSNameText[i].setText(twitAccount.username);
					mSNSFriendCheck[i].setButtonDrawable(R.xml.post_btn_e);
				}
				else
				{
					AccountInfo faceAccount = facebookAccountList.get(i - nTwitterCount);
					mSNSPostingCheck[i].setButtonDrawable(R.xml.post_btn_f);
					mSNSIconImage[i].setImageResource(R.drawable.history_icon_f1);
					mSNSNameText[i].setText(faceAccount.username);
					mSNSFriendCheck[i].setButtonDrawable(R.xml.post_btn_m);
				}
			}
		}
		// A flag is applied only when its entry exists and checks the box only when it equals "1";
		// without an entry the box keeps its state.
		if (gSharing != null) mGeoTaggingChk.setChecked("1".equals(gSharing));
		if (pSharing != null) mOpenToStreamChk.setChecked("1".equals(pSharing));
	}
	
	/**
	 * Any change to a friend box opens the friend picker for that row with the row's current
	 * receiver list. The final check state is set later in onActivityResult from what was picked.
	 */
	CompoundButton.OnCheckedChangeListener checkFriend = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			Integer index = (Integer)buttonView.getTag();
			int nTwitterCount = mTwitterAccountList.size();
			// The box is held checked while the picker is open; onActivityResult unchecks it if
			// the list comes back empty.
			buttonView.setChecked(true);
			if (index < nTwitterCount)
			{
				HistoryAccountRel twitAccount = mTwitterAccountList.get(index);
				Intent friendIntent = new Intent(PostingActivity.this, SnsFriendActivity.class);
				friendIntent.putExtra(SnsFriendActivity.EXTRA_SNS_TYPE, twitAccount.getSnsType());
				friendIntent.putExtra(SnsFriendActivity.EXTRA_TOKEN, twitAccount.getToken());
				friendIntent.putExtra(SnsFriendActivity.EXTRA_TOKEN_SECRET, twitAccount.getSecret());
				friendIntent.putExtra(SnsFriendActivity.EXTRA_SUBJECT, "Follower");
				friendIntent.putExtra(SnsFriendActivity.EXTRA_FRIEND_LIST, mRecvNames[index]);
				// The "T" request also sends the token secret and uses the "Follower" subject,
				// while the "F" request below sends only the token and uses "Friends".
				PostingActivity.this.startActivityForResult(friendIntent, REQUEST_FRIEND_LIST + index);
			}
			else
			{
				HistoryAccountRel faceAccount = mFacebookAccountList.get(index - nTwitterCount);
				Intent friendIntent = new Intent(PostingActivity.this, SnsFriendActivity.class);
				friendIntent.putExtra(SnsFriendActivity.EXTRA_SNS_TYPE, faceAccount.getSnsType());
				friendIntent.putExtra(SnsFriendActivity.EXTRA_TOKEN, faceAccount.getToken());
				friendIntent.putExtra(SnsFriendActivity.EXTRA_SUBJECT, "Friends");
				friendIntent.putExtra(SnsFriendActivity.EXTRA_FRIEND_LIST, mRecvNames[index]);
				PostingActivity.this.startActivityForResult(friendIntent, REQUEST_FRIEND_LIST + index);
			}
		}
	};
	
	/**
	 * Called from ExtraAction when a request fails, to keep the work as a draft. It returns
	 * whether a new draft row was inserted, so only the non-draft branch can return true.
	 */
	public boolean OnRequsetFail(){

		boolean bDBInsertRes = false;
		
		
		DraftDBAdapter draftDBAdapter = null;
		// getAction() is compared directly here, so the launching intent is expected to carry an
		// action.
		if( getIntent().getAction().equals(PostingActivity.ACTION_DRAFT) )
		{
			EditText nPostingEditText = (EditText)findViewById(R.id.edit_write);
			try
			{
				draftDBAdapter = new DraftDBAdapter(this);
				draftDBAdapter.open();
				// Updates the existing draft with the current text and pitch; the stored stream
				// file is left as it is.
				draftDBAdapter.updateDraftHistory(mDraftPid, nPostingEditText.getEditableText().toString(), m_nPitchValue.toString());
			}
			finally
			{
				if(draftDBAdapter != null)
					draftDBAdapter.close();
			}
		}
		else
		{
			// The working recording is renamed with a time suffix so the next recording cannot
			// overwrite the draft's audio.
			long ntime = System.currentTimeMillis();
			String waveFileFullPath = VBConst.WAV_FILE_FULL_PATH;
			String prefix 	= waveFileFullPath.substring(0, waveFileFullPath.lastIndexOf("."));
			String surffix 	= waveFileFullPath.substring(waveFileFullPath.lastIndexOf("."), waveFileFullPath.length());
			// For a path "x/voice.wav" at 12345 ms, prefix is "x/voice" and surffix ".wav", giving
			// "x/voice_12345.wav"; the path must contain a dot.
			waveFileFullPath= prefix + "_" + ntime + surffix;
			Util.renameFile(VBConst.WAV_FILE_FULL_PATH,waveFileFullPath);
			try
			{
				draftDBAdapter = new DraftDBAdapter(this);
				draftDBAdapter.open();
				bDBInsertRes = draftDBAdapter.insertDraft(mPostingMsg, waveFileFullPath, m_nPitchValue.toString());
				
			}
			finally
			{
				if(draftDBAdapter != null)
					draftDBAdapter.close();
			}
		}
		return bDBInsertRes;
	}
	/**
	 * Called from ExtraAction after a successful request. It writes the history row with the
	 * current account list and the SMS and email flags, then clears out the draft and the
	 * recording files.
	 */
	public boolean OnRequsetSuccess(ResPosting data, boolean bSendSMS, boolean bSendMail){

		boolean bDBInsertRes = false;
		HistoryDBAdapter historyDBAdapter = null;
		DraftDBAdapter draftDBAdapter = null;
		
		try 
		{
			historyDBAdapter = new HistoryDBAdapter(this);
			historyDBAdapter.open();
			// Stores the server's post id, short URL, stream URL and registration date together
			// with the local message, location and pitch.
			bDBInsertRes = historyDBAdapter.createHistory(data.getPid(), m_validSNSAcountList, bSendSMS, bSendMail, mPostingMsg, data.getShortUrl(), 
					data.getStreamUrl(), data.getRegDate(), String.valueOf(LocationUtil.mLocationX), String.valueOf(LocationUtil.mLocationY), m_nPitchValue.toString());
			if (bDBInsertRes)
			{
				// When posting from a draft, the result becomes the draft delete result. The
				// draft's audio file, which mStream_Url names, is removed only if that delete
				// succeeds.
				if(mDraftPid != null && mDraftPid.length() > 0)
				{
					draftDBAdapter = new DraftDBAdapter(this);
					draftDBAdapter.open();
					bDBInsertRes = draftDBAdapter.deleteDraftHistory(mDraftPid);
					File draftFile = new File(mStream_Url);
					if( bDBInsertRes && draftFile != null ) draftFile.delete();
				}
				
				// The working recording is deleted after any successful history write, whether or
				// not a draft was involved.
				File file = new File(VBConst.WAV_FILE_FULL_PATH);
				if (file.exists())
					file.delete();
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			if(historyDBAdapter != null)
				historyDBAdapter.close();
			if(draftDBAdapter != null)
				draftDBAdapter.close();
		}
		return bDBInsertRes;
	}
}
