/*
 * Shows a paged list of public postings fetched from the network, with a footer row that loads the
 * next page. PublicListView requests page 1 and sets the adapter's data; addPublicListView
 * requests the page after the rows already held and appends. Both show the loading bar before the
 * request and hide it in the success and error callbacks. Only the first load shows the failure
 * text, and the adapter's media is released on pause and destroy.
 */
package com.cynetix.vb.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cynetix.vb.R;
import com.cynetix.vb.common.VBConst;
import com.cynetix.vb.data.ResPosting;
import com.cynetix.vb.list_adapter.PublicVerticalListAdapter;
import com.cynetix.vb.network.PublicListRequest;
import com.cynetix.vb.network.RequestResultListener;

import java.util.ArrayList;

public class PublicListActivity extends ListActivity {
	public static final String TAG = PublicListActivity.class.getSimpleName();

	private PublicVerticalListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_list);
		
		getListView().setEmptyView(findViewById(R.id.empty));
		
		findViewById(R.id.txt_loading_fail).setVisibility(View.GONE);
		
		findViewById(R.id.btn_public_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// The footer is added before setListAdapter, which older Android versions require for
		// footer views; clicking it is what requests more rows.
		View footer = getLayoutInflater().inflate(R.layout.list_footer, null);
		getListView().addFooterView(footer);
		footer.setOnClickListener(onMore);
			
		
		mAdapter = new PublicVerticalListAdapter(this);
		setListAdapter(mAdapter);
		
		
		PublicListView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	@Override
	protected void onPause() {
		mAdapter.MediaRelease();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		mAdapter.MediaRelease();
		super.onDestroy();
	}

	@Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        
		menu.add(Menu.NONE, 0,  Menu.NONE, "History" ).setIcon( R.xml.rollup_btn_history );
		menu.add(Menu.NONE, 1,  Menu.NONE, "Main" ).setIcon( R.xml.rollup_btn_main );
		menu.add(Menu.NONE, 2,  Menu.NONE, "Setting" ).setIcon( R.xml.rollup_btn_setting );
        return true;
		
    }
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
 
        switch(item.getItemId()) {
		case 0 :	//	History
			final Intent aIntent = new Intent(PublicListActivity.this, HistoryActivity.class);
			startActivity(aIntent);
			finish();
			break;
			
        // Main only finishes, returning to whatever screen started this one; History and Setting
        // start their screen first.
        case 1 :	//	Main
        	finish();
			break;
			
		case 2 :	//	Setting
			// Unlike HistoryActivity, Setting opens here without an action.
			final Intent intent = new Intent(PublicListActivity.this, AccountSettingActivity.class);
			startActivity(intent);
			finish();
			break;
			
		default : result = false;
        }
       
        return result;
    }
	
	View.OnClickListener onMore = new View.OnClickListener() {
		public void onClick(View v) {
			addPublicListView();
		}
	};
	
	public void PublicListView()
	{
		showProgressLoadingBar();
		
		PublicListRequest publicListRequest = new PublicListRequest();
		publicListRequest.setListener( new RequestResultListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void Sucess(Object returnValue) {
				
				// Success delivers the rows as an untyped object, cast here to a list of
				// ResPosting.
				ArrayList<ResPosting> mArrayList = (ArrayList <ResPosting>)returnValue;
						
				mAdapter.setData(mArrayList);
				mAdapter.notifyDataSetChanged();
			
				hiddenProgressLoadingBar();
			}
			
			@Override
			public void ExtraAction(String strCode, Object obj) {
				
			}
			
			@Override
			public void Error(String strCode, Object obj) {
				// On error the bar is hidden and the failure text shown; no retry is made.
				hiddenProgressLoadingBar();
				findViewById(R.id.txt_loading_fail).setVisibility(View.VISIBLE);
			}
		} );
		
		publicListRequest.getPublicVPList(1, VBConst.PUBLIC_LIST_COUNT);
	}
	
	/**
	 * Loads the next page of 20 and appends it. The 1-based page number comes from the rows
	 * already held, a short last page counting as whole: 40 rows gives page 3, 45 rows page 4.
	 */
	public void addPublicListView(){
		// Each footer click starts its own request; a second click before the first returns
		// computes the same page from the unchanged row count.
		showProgressLoadingBar();
		
		PublicListRequest publicListRequest = new PublicListRequest();
		publicListRequest.setListener( new RequestResultListener() {
					
			@SuppressWarnings("unchecked")
			@Override
			public void Sucess(Object returnValue) {
				
				ArrayList<ResPosting> mArrayList = (ArrayList <ResPosting>)returnValue;
						
				mAdapter.addData(mArrayList);
				mAdapter.notifyDataSetChanged();
			
				hiddenProgressLoadingBar();
			}
			
			@Override
			public void ExtraAction(String strCode, Object obj) {
						
			}
			
			@Override
			public void Error(String strCode, Object obj) {
				// A failed page load only hides the bar; the rows already shown stay, and the next
				// footer click retries the same page because the row count has not changed.
				hiddenProgressLoadingBar();
			}
		} );
		
		// next page of 20 items after those already loaded
		publicListRequest.getPublicVPList(((this.getListAdapter().getCount() + VBConst.PUBLIC_LIST_COUNT - 1) / VBConst.PUBLIC_LIST_COUNT)+1, VBConst.PUBLIC_LIST_COUNT);
	}
	
	public void showProgressLoadingBar(){
		findViewById(R.id.loading_prg_bar).setVisibility(View.VISIBLE);
	}
	
	public void hiddenProgressLoadingBar(){
		findViewById(R.id.loading_prg_bar).setVisibility(View.GONE);
	}
}
