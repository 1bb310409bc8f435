/*
 * Shows the stored posting history as a list, with an edit mode that reveals a delete-all header,
 * and reopens a row as a draft in PostingActivity. historyListView loads every history row into a
 * fresh HistoryAdapter. initView resets the header and edit button before calling it, and it runs
 * again after a draft posting returns and after delete-all. The edit button's tag, "edit" or
 * "done", holds the mode that initView and OnClickEdit share.
 */
package com.cynetix.vb.activity;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cynetix.vb.R;
import com.cynetix.vb.db.DraftDBAdapter;
import com.cynetix.vb.db.HistoryDBAdapter;
import com.cynetix.vb.dialog.CommonAlertDialog;
import com.cynetix.vb.list_adapter.HistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends ListActivity {
	
	/**
	 * Request code for the draft posting started from onSend; onActivityResult matches it to
	 * reload the list.
	 */
	public static int REQUEST_POSTING = 1;
	
	HistoryAdapter mHistoryAdapter = null;
	Button m_BtnDeleteAll = null;
	LinearLayout m_Header = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		
		getListView().setEmptyView(findViewById(R.id.empty));
		
		findViewById(R.id.btn_history_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_history_edit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnClickEdit(v);
			}
		});
		
		m_Header = (LinearLayout)findViewById(R.id.header);
		m_BtnDeleteAll = (Button)findViewById(R.id.Btn_deleteAll);
		
		initView();
	}
	/**
	 * Returns the screen to its non-editing state: header hidden, edit button tagged "edit" with
	 * its edit label, and the list reloaded from the database.
	 */
	private void initView()
	{
		m_Header.setVisibility(View.GONE);
		m_BtnDeleteAll.setOnClickListener(OnDeleteAll);
		
		Button editBtn = (Button)findViewById(R.id.btn_history_edit);
		editBtn.setTag("edit");
		editBtn.setText(getString(R.string.btn_history_edit));
		
		historyListView();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads on any result code for this request, not only on success.
		if(requestCode == REQUEST_POSTING){
			initView();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onPause() {
		mHistoryAdapter.MediaRelease();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		mHistoryAdapter.MediaRelease();
		super.onDestroy();
	}
	
	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        
		menu.add(Menu.NONE, 0,  Menu.NONE, "History" ).setIcon( R.xml.rollup_btn_history ).setEnabled(false);
		menu.add(Menu.NONE, 1,  Menu.NONE, "Main" ).setIcon( R.xml.rollup_btn_main );
		menu.add(Menu.NONE, 2,  Menu.NONE, "Setting" ).setIcon( R.xml.rollup_btn_setting );
        return true;
		
    }
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
 
        switch(item.getItemId()) {
		case 0 :	//	History
			break;
			
        case 1 :	//	Main
        	// Main and Setting both finish this screen after starting the target, so Back does not
        	// return here.
        	final Intent aIntent = new Intent(HistoryActivity.this, RecordingActivity.class);
			startActivity(aIntent);
			finish();
			break;
			
		case 2 :	//	Setting
			final Intent intent = new Intent(HistoryActivity.this, AccountSettingActivity.class);
			intent.setAction(AccountSettingActivity.ACTION_POSTING_CALL);
			startActivity(intent);
			finish();
			break;
			
		default : result = false;
        }
       
        return result;
    }
	
	
	/**
	 * Toggles edit mode by the button's tag: a null or "edit" tag enters it and any other tag
	 * leaves it. Entering needs at least one list row; with none the click does nothing and the
	 * tag stays.
	 */
	public void OnClickEdit(View v)
	{
		if( (v.getTag() == null) || "edit".equals(v.getTag())){
			if( getListView().getCount() > 0 ){
				mHistoryAdapter.setEditMode(true);
				mHistoryAdapter.notifyDataSetChanged();
				
				m_Header.setVisibility(View.VISIBLE);
				
				v.setTag("done");
				((Button)v).setText(getString(R.string.btn_history_done));
			}
		}
		else{
			mHistoryAdapter.setEditMode(false);
			mHistoryAdapter.notifyDataSetChanged();
			
			m_Header.setVisibility(View.GONE);
			
			v.setTag("edit");
			((Button)v).setText(getString(R.string.btn_history_edit));	
			
		}
	}
	
	
	/**
	 * Loads all history rows into a new HistoryAdapter in non-edit mode, with onSend as its send
	 * listener. Any failure is printed and swallowed; if it happens before the new adapter is
	 * made, the previous adapter stays. The finally block closes whatever was opened and ignores
	 * errors from closing.
	 */
	public void historyListView()
	{
		DraftDBAdapter draftDBAdapter = null;	
		HistoryDBAdapter historyDBAdapter = null;
		try
		{	
			draftDBAdapter = new DraftDBAdapter(this);	
			draftDBAdapter.open();
			
			historyDBAdapter = new HistoryDBAdapter(this);	
			historyDBAdapter.open();
			
			ArrayList<HashMap<String, Object>> rowItems = historyDBAdapter.fetchAllHistory();
			
			mHistoryAdapter = new HistoryAdapter(this, rowItems);
			mHistoryAdapter.setEditMode(false);	
			mHistoryAdapter.setOnSendListenr(onSend);
			
			setListAdapter(mHistoryAdapter);
			
			// An empty history makes the edit button invisible rather than gone, so it keeps its
			// space in the layout.
			if(getListView().getCount()==0){
				findViewById(R.id.btn_history_edit).setVisibility(View.INVISIBLE);
			}else{
				findViewById(R.id.btn_history_edit).setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(draftDBAdapter != null)try{draftDBAdapter.close();}catch(Exception e2){};
			if(historyDBAdapter != null)try{historyDBAdapter.close();}catch(Exception e2){};
		}
	}
	
	
	
	/**
	 * Asks for confirmation, and in the dialog's listener deletes every history row and every
	 * draft history row, then hides the header and reloads the list.
	 */
	View.OnClickListener OnDeleteAll = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			CommonAlertDialog.showYesNoDialog(HistoryActivity.this, getString(R.string.history_delete_all), null, new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DraftDBAdapter draftDBAdapter = null;
					HistoryDBAdapter historyDBAdapter = null;
					// Unlike historyListView, nothing is caught here: a database failure
					// propagates after the finally block closes both adapters, and the header and
					// list are then not updated.
					try{
						
						draftDBAdapter = new DraftDBAdapter(HistoryActivity.this);	
						draftDBAdapter.open();
						
						historyDBAdapter = new HistoryDBAdapter(HistoryActivity.this);	
						historyDBAdapter.open();

						historyDBAdapter.deleteAllHistory();
						draftDBAdapter.deleteAllDraftHistory();
						
						
					}finally{
						if(draftDBAdapter != null){draftDBAdapter.close();}
						if(historyDBAdapter != null){historyDBAdapter.close();}
					}	
					
					m_Header.setVisibility(View.GONE);
					
					historyListView();
				}
			});
		}
	};
	
	/**
	 * Reopens a history row as a draft. The row index comes from the clicked view's tag under
	 * R.id.position_key; the row's pitch must be a Float, which is widened to double for
	 * EXTRA_PITCH.
	 */
	View.OnClickListener onSend = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			Integer position = (Integer)v.getTag(R.id.position_key);
			HashMap<String, Object> rowItem = mHistoryAdapter.getmRowItems().get(position);
			
			final Bundle extra = new Bundle();
			extra.putString("draft_pid", (String)rowItem.get("pid"));
			extra.putString("draft_content", (String)rowItem.get("content"));
			extra.putString("draft_stream_url", (String)rowItem.get("stream_url"));
			extra.putDouble(PostingActivity.EXTRA_PITCH, ((Float)rowItem.get("pitch")).doubleValue());
			
			Intent intent = new Intent(HistoryActivity.this, PostingActivity.class);
			intent.setAction(PostingActivity.ACTION_DRAFT);
			intent.putExtras(extra);
			// Started for result so onActivityResult reloads the history when the posting screen
			// closes.
			startActivityForResult(intent, REQUEST_POSTING);
		}
	};
	
	
	public void showProgressLoadingBar(){
		findViewById(R.id.loading_prg_bar).setVisibility(View.VISIBLE);
	}

	public void hiddenProgressLoadingBar(){
		findViewById(R.id.loading_prg_bar).setVisibility(View.GONE);
	}
}
