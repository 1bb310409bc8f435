/*
 * Offers to share a posting by e-mail or SMS, building the message from the content and short URL
 * in the starting intent. The chosen channel is recorded against the posting's pid in the history
 * database.
 */
package com.cynetix.vb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cynetix.vb.R;
import com.cynetix.vb.db.HistoryDBAdapter;

public class OtherPostingActivity  extends Activity {
	
	public static final String EXTRA_PID 		= "pid";
	public static final String EXTRA_CONTENT 	= "content";
	public static final String EXTRA_SHORT_URL 	= "short_url";
	
	/**
	 * Both flags only ever go from false to true, and updateHistory writes both, so after mail and
	 * then SMS the record gets true for each.
	 */
	private boolean m_bSendSMS = false;
	private boolean m_bSendMail = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_posting);
		
		findViewById(R.id.btn_posting_back).setOnClickListener(OnBack);
		
		findViewById(R.id.send_mail).setOnClickListener(OnSendMail);
		findViewById(R.id.send_sms).setOnClickListener(OnSendSMS);
		findViewById(R.id.back).setOnClickListener(OnBack);
	}
	
	View.OnClickListener OnSendMail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			// email
			String mail_text = getIntent().getStringExtra(EXTRA_CONTENT)
								+"\n"+getIntent().getStringExtra(EXTRA_SHORT_URL) 
								+ getString(R.string.email_templet);

			// mail_text joins content, a newline, the short URL and the template; a missing extra
			// appears as the text "null".
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("text/plain");
			email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
			email.putExtra(Intent.EXTRA_TEXT, mail_text);
			
			// The history is written before the chooser opens, so the channel is recorded even if
			// nothing is then sent.
			m_bSendMail = true;
			updateHistory();
			
			startActivity(Intent.createChooser(email, "VocalPost posting"));	
		}
	};
	
	View.OnClickListener OnSendSMS = new View.OnClickListener() {
		@Override
		public void onClick(View v) {	
			// sms
			String sms_text = getIntent().getStringExtra(EXTRA_CONTENT)
								+" "+getIntent().getStringExtra(EXTRA_SHORT_URL);

			Intent sms = new Intent(Intent.ACTION_VIEW);
			sms.putExtra("sms_body", sms_text); 
			sms.setType("vnd.android-dir/mms-sms");	
			
			m_bSendSMS = true;
			updateHistory();
			
			startActivity(Intent.createChooser(sms, "VocalPost posting"));
		}
	};
	
	View.OnClickListener OnBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Opens HistoryDBAdapter for one update of the posting named by the EXTRA_PID extra and closes
	 * it in finally; a database error still propagates to the click handler.
	 */
	private void updateHistory()
	{
		HistoryDBAdapter historyDBAdapter = null;
		try
		{
			final Bundle extras = getIntent().getExtras();
			String pid = extras.getString(EXTRA_PID);
			
			historyDBAdapter = new HistoryDBAdapter(this);
			historyDBAdapter.open();

			historyDBAdapter.updateHistory(pid, m_bSendSMS, m_bSendMail);
		}
		finally{
			if(historyDBAdapter != null){historyDBAdapter.close();}
		}
	}

}
