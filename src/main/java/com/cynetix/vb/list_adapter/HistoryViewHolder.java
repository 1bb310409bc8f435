/*
 * Finds and caches the child views of one inflated history row, so each view is looked up once per
 * row view however often the row is rebound. Each getter calls findViewById on its first use and
 * returns the cached reference after that. The four account icon and name slots are found through
 * resource names built from the slot index.
 */
package com.cynetix.vb.list_adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetix.vb.R;
import com.cynetix.vb.util.Util;

public class HistoryViewHolder {
	private LinearLayout 			listRow = null;
	private LinearLayout			playerLayout = null;
	/**
	 * Four slots, matching indexes 0 to 3 read by the adapter's loop; a larger index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private ImageView[] 			snsImg = new ImageView[4];
	private TextView[] 				snsname = new TextView[4];
	private TextView 				regdate = null;
	private TextView 				content = null;
	private ImageView 				dm = null;
	private ImageView 				sms = null;
	private ImageView 				mail = null;
	private Button						btnDelete = null;
	private Button						btnPlay = null;
	private TextView					playTime = null;
	private TextView					totalPlayTime = null;
	private ProgressBar             	playBar = null;
	private TextView					streamUrl = null;
	private TextView					shortUrl = null;
	private Button						btnSend = null;
	
	/**
	 * The inflated row view that every lookup searches.
	 */
	private View 					row = null;
	public HistoryViewHolder(View row) {
		this.row = row;
	}
	
	public LinearLayout getListRow() {
		// If the lookup returns null, nothing is cached and the search is repeated on the next
		// call.
		if( listRow==null ) listRow = (LinearLayout)row.findViewById(R.id.list_row);
		return listRow;
	}
	
	public LinearLayout getPlayerLayout() {
		if( playerLayout==null ) playerLayout = (LinearLayout)row.findViewById(R.id.player_layout);
		return playerLayout;
	}
	
	/**
	 * The id is resolved by Util.getResID from a built name, e.g. slot 2 asks for "icon_sns_2".
	 */
	public ImageView getSNSImg(int nIndex) {
		if( snsImg[nIndex]==null ) {
			int nResID = Util.getResID( row.getContext(), "icon_sns_" + nIndex, "id" );
			snsImg[nIndex] = (ImageView)row.findViewById(nResID);
		}
		return snsImg[nIndex];
	}
	
	public TextView getSNSName( int nIndex ) {
		if( snsname[nIndex]==null ) {
			// The same scheme as the icons, e.g. slot 1 asks for "txt_sns_1".
			int nResId = Util.getResID( row.getContext(), "txt_sns_" + nIndex, "id" );
			snsname[nIndex] = (TextView)row.findViewById(nResId);
		}
		return snsname[nIndex];
	}
	
	public ImageView getDM() {
		if(dm == null)
			dm = (ImageView)row.findViewById(R.id.dm);
		return dm;
	}
	
	public ImageView getSMS() {
		if(sms == null)
			sms = (ImageView)row.findViewById(R.id.sms);
		return sms;
	}
	
	public ImageView getMail() {
		if(mail == null)
			mail = (ImageView)row.findViewById(R.id.mail);
		return mail;
	}

	public TextView getRegdate() {
		if(regdate == null)
			regdate = (TextView)row.findViewById(R.id.regdate);
		return regdate;
	}
	
	public TextView getContent() {
		if(content == null)
			content = (TextView)row.findViewById(R.id.content);
		return content;
	}
	
	public Button getBtnDelete() {
		if(btnDelete == null)
			btnDelete = (Button)row.findViewById(R.id.btn_delete);
		return btnDelete;
	}
	
	public Button getBtnPlay() {
		if(btnPlay == null)
			btnPlay = (Button)row.findViewById(R.id.btn_play);
		return btnPlay;
	}
	
	public TextView getPlayTime() {
		if( playTime==null ) playTime = (TextView)row.findViewById(R.id.play_time);
		return playTime;
	}
	
	public TextView getTotalPlayTime() {
		if( totalPlayTime==null ) totalPlayTime = (TextView)row.findViewById(R.id.total_play_time);
		return totalPlayTime;
	}
	
	public ProgressBar getPlayBar() {
		if(playBar == null)
			playBar = (ProgressBar)row.findViewById(R.id.play_bar);
		return playBar;
	}

	public TextView getStreamUrl() {
		if( streamUrl==null ) streamUrl = (TextView)row.findViewById(R.id.stream_url);
		return streamUrl;
	}

	public TextView getShortUrl() {
		if( shortUrl==null ) shortUrl = (TextView)row.findViewById(R.id.short_url);
		return shortUrl;
	}
	
	public Button getBtnSend() {
		if( btnSend == null ) btnSend = (Button)row.findViewById(R.id.btn_send);
		return btnSend;
	}
}
